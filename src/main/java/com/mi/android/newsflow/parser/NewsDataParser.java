/*
 * Maps one feed document's JSON text to a NewsFlowItem. Scalar fields are copied with opt defaults
 * (empty string or 0, and 1 for playModel). The width, height and tag arrays contribute only their
 * first element, and five fields come from the nested "extra" JSON through the base-class helpers.
 * The item is kept only if its style is a news or video type, and a video item must also pass
 * canPlay() after matchPlayTypeAndModel().
 */
package com.mi.android.newsflow.parser;

import android.text.TextUtils;

import com.mi.android.newsflow.bean.BaseFlowItem;
import com.mi.android.newsflow.bean.NewsFlowItem;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDataParser extends BaseDataParser<NewsFlowItem> {
    private static final String IMAGE_HEIGHTS = "heights";
    private static final String IMAGE_WIDTHS = "widths";
    private static final String TAGS = "tags";

    @Override
    NewsFlowItem parseDataItem(String traceId, String content) {
        // This stays null unless every check below passes, and a null result tells parseData to
        // skip the document.
        NewsFlowItem flowItem = null;

        if(!TextUtils.isEmpty(content)) {
            try {
                NewsFlowItem parsedItem = new NewsFlowItem();
                JSONObject jsonObject = new JSONObject(content);
                // Every item from one response gets the same response-level trace id.
                parsedItem.traceId = traceId;

                parsedItem.docId = jsonObject.optString("docId");
                parsedItem.title = jsonObject.optString("title");
                parsedItem.imgs = jsonObject.optString("imgs");
                parsedItem.url = jsonObject.optString("url");
                parsedItem.playUrl = jsonObject.optString("playUrl");
                parsedItem.shareUrl = jsonObject.optString("shareUrl");
                parsedItem.source = jsonObject.optString("source");
                parsedItem.sourceId = jsonObject.optString("sourceId");
                parsedItem.sourceIcon = jsonObject.optString("sourceIcon");
                // The JSON key "style" fills layout, which decides the news/video routing below.
                parsedItem.layout = jsonObject.optInt("style");
                parsedItem.publishTime = jsonObject.optString("publishTime");
                parsedItem.duration = jsonObject.optLong("duration");
                parsedItem.likeCount = jsonObject.optInt("likes");
                parsedItem.viewCount = jsonObject.optInt("views");
                parsedItem.timestamp = jsonObject.optLong("timestamp");
                parsedItem.trendId = jsonObject.optLong("trendId");
                // Without these keys a document starts with playType 0 and playModel 1, and a
                // video item keeps them until matchPlayTypeAndModel runs.
                parsedItem.playType = jsonObject.optInt("playType", 0);
                parsedItem.playModel = jsonObject.optInt("playModel", 1);
                parsedItem.shareCount = jsonObject.optInt("shares");

                // Only index 0 is read, so "widths":[640,480] sets imgWidth to 640; a missing or
                // empty array leaves imgWidth as the new NewsFlowItem has it.
                if(jsonObject.optJSONArray(IMAGE_WIDTHS) != null && jsonObject.optJSONArray(IMAGE_WIDTHS).length()> 0) {
                    parsedItem.imgWidth = jsonObject.optJSONArray(IMAGE_WIDTHS).optInt(0);
                }

                if(jsonObject.optJSONArray(IMAGE_HEIGHTS) != null && jsonObject.optJSONArray(IMAGE_HEIGHTS).length()> 0) {
                    parsedItem.imgHeight = jsonObject.optJSONArray(IMAGE_HEIGHTS).optInt(0);
                }

                if(jsonObject.optJSONArray(TAGS) != null && jsonObject.optJSONArray(TAGS).length()> 0) {
                    parsedItem.videoTag = jsonObject.optJSONArray(TAGS).optString(0);
                }

                parsedItem.extra = jsonObject.optString("extra");
                // Each helper call parses the extra text again; an empty or invalid extra leaves
                // these fields as "" or 0.
                parsedItem.eid = this.getStringExtraValue(parsedItem.extra, "eid");
                parsedItem.stockId = this.getStringExtraValue(parsedItem.extra, "stockId");
                parsedItem.cpId = this.getStringExtraValue(parsedItem.extra, "cpId");
                parsedItem.recType = this.getStringExtraValue(parsedItem.extra, "recType");
                parsedItem.recTime = this.getLongExtraValue(parsedItem.extra, "recTime");
                // Layouts the view factory can't build drop the whole item, even if every other
                // field parsed.
                if(!BaseFlowItem.FlowItemType.isNewsType(parsedItem.layout) && !BaseFlowItem.FlowItemType.isVideoType(parsedItem.layout)) {
                    return null;
                }

                if(BaseFlowItem.FlowItemType.isVideoType(parsedItem.layout)) {
                    parsedItem.matchPlayTypeAndModel();
                    // A video document that fails canPlay() is dropped, and null is returned.
                    if(parsedItem.canPlay()) {
                        flowItem = parsedItem;
                    }
                } else {
                    // -1 marks a news item as having no play type or model, replacing the defaults
                    // set above.
                    parsedItem.playType = -1;
                    parsedItem.playModel = -1;
                    flowItem = parsedItem;
                }
            } catch (JSONException jsonException) {
                // Malformed document JSON yields null, so one bad entry is skipped and the other
                // entries are still parsed.
                jsonException.printStackTrace();
            }
        }
        return flowItem;
    }
}
