/*
 * Converts stock lists between StockInfo objects and JSON array text, and decrypts a data column
 * read from a cursor. getStockInfosJsonString serializes each item through Gson. getStockListInfo
 * reads the array back one field at a time through parseStockInfo.
 */
package com.mi.android.dratalin.assistant.stock.utils;

import android.database.Cursor;
import android.text.TextUtils;

import com.DrataLin.moe.commonlib.util.GsonUtil;
import com.mi.android.dratalin.assistant.stock.bean.StockInfo;
import com.mi.android.dratalin.assistant.util.CryptUtil;
import com.mi.android.dratalin.assistant.util.PALog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockDataParser {
    private static final String TAG = "StockDataParser";

    public static String fromCursor(Cursor cursor) {
        // Only the first row is read. A null or empty cursor, or an empty data column, gives an
        // empty string.
        if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst()) {
            String dataStr = cursor.getString(cursor.getColumnIndex("data"));
            if (!TextUtils.isEmpty(dataStr)) {
                // The key is the row's timestamp in decimal followed by the last three characters
                // of StockUtils.STOCK_USER, so the data decrypts only with the timestamp stored
                // beside it.
                String key = StockUtils.STOCK_USER.substring(StockUtils.STOCK_USER.length() - 3);
                long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                String encryptKey = timestamp + key;
                return CryptUtil.decrypt(dataStr, encryptKey);
            }
        }
        return "";
    }

    public static String getStockInfosJsonString(List<StockInfo> stockInfoList) {
        if (stockInfoList != null && stockInfoList.size() != 0) {
            JSONArray array = new JSONArray();
            try {
                for (int i = 0; i < stockInfoList.size(); i++) {

                    StockInfo info = stockInfoList.get(i);
                    // The Gson output is parsed again so the array holds JSON objects rather than
                    // strings.
                    JSONObject object = new JSONObject(GsonUtil.GsonString(info));
                    array.put(object);
                }
            } catch (JSONException e) {
                PALog.e(TAG, "getStocksJsonString()", e);
            }
            return array.toString();
        }

        return "";
    }

    public static ArrayList<StockInfo> getStockListInfo(String stockListInfoStr) {
        ArrayList<StockInfo> stockInfoList = new ArrayList<>();
        if (stockListInfoStr != null && !TextUtils.isEmpty(stockListInfoStr)) {
            try {
                JSONArray array = new JSONArray(stockListInfoStr);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    StockInfo tempInfo = parseStockInfo(object);
                    stockInfoList.add(tempInfo);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        return stockInfoList;
    }

    private static StockInfo parseStockInfo(JSONObject object) {
        StockInfo stockInfo = new StockInfo();
        // The opt getters do not throw on missing keys: a missing tickerId becomes 0 and a missing
        // text field becomes an empty string.
        stockInfo.setTickerIder(object.optInt("tickerId"));
        stockInfo.setTickerSymbol(object.optString("tickerSymbol"));
        stockInfo.setTickerName(object.optString("tickerName"));
        stockInfo.setCurrency(object.optString("currency"));
        stockInfo.setExchangeCode(object.optString("exchangeCode"));
        stockInfo.setExchangeName(object.optString("exchangeName"));
        stockInfo.setChange(object.optString("change"));
        stockInfo.setChangeRatio(object.optString("changeRatio"));
        stockInfo.setClose(object.optString("close"));
        stockInfo.setpChRatio(object.optString("pChRatio"));
        stockInfo.setpChange(object.optString("pChange"));
        stockInfo.setpPrice(object.optString("pPrice"));
        return stockInfo;
    }


}
