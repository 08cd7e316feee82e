/*
 * Column and key names for suggestion item data, plus a lookup of a single item by package name
 * and type.
 */
package com.mi.android.dratalin.assistant.model;

public interface BaseItem {
	String SUGGEST_COLUMN_TITLE = "title";
	String SUGGEST_COLUMN_CONTENT_MOREURI = "moreUri";
	String SUGGEST_COLUMN_CONTENT_ICON = "icon";
	String SUGGEST_COLUMN_CONTENT_DESC = "contentDescription";
	String SUGGEST_COLUMN_CONTENT_EXTRA_JSON = "extrasJson";
	String SUGGEST_COLUMN_GUIDE = "guide";
	String SUGGEST_COLUMN_TRAFFICREMIND = "trafficRemind";
	String SUGGEST_COLUMN_UPDATETIME = "updateTime";
	String SUGGEST_COLUMN_LASTMESSAGETIME = "lastMessageTime";
	String SUGGEST_COLUMN_TYPE = "type";
	String SUGGEST_COLUMN_CONTENT_TIMESTAMP = "timestamp";
	String SUGGEST_COLUMN_CONTENT_URI = "uri";
	String SUGGEST_COLUMN_CONTENT_URI2 = "uri2";
	String SUGGEST_COLUMN_CONTENT_TYPE = "contentType";
	String SUGGEST_COLUMN_CONTENT_JSON = "json";
	String SUGGEST_COLUMN_CONTENT_EXPIRATION_TIME = "expirationTime";
	/**
	 * Keys for recharge usage figures, kept apart from the SUGGEST_COLUMN names.
	 */
	String RECHARGE_DAY_USED = "dayUsed";
	String RECHARGE_MONTH_USED = "monthUsed";
	String RECHARGE_MONTH_LEFT = "monthLeft";

	/**
	 * Returns Object, so callers must cast the result to the concrete item type.
	 */
	Object queryItem(String packageName, int type);

}
