package com.mi.android.dratalin.assistant.stock.data;

import android.content.Context;

import com.mi.android.dratalin.assistant.stock.bean.StockInfo;
import com.mi.android.dratalin.assistant.stock.utils.StockDataParser;
import com.mi.android.dratalin.assistant.util.CryptUtil;
import com.mi.android.dratalin.assistant.util.PALog;

import java.util.List;

public class StockLocalRepository {
    private static final String TAG = "StockLocalRepository";
    private Context mContext;
    private final Object mLock = new Object();
    /**
     * The last three characters of a fixed string form the constant part of the key.
     */
    private String mEncryptKey = "stock.user".substring("stock.user".length() - 3);

    public StockLocalRepository(Context context) {
        mContext = context;
    }

    public List<StockInfo> getStockData() {
        synchronized (mLock) {
            String stockData = StockPrefs.getStockData(mContext);
            String jsonData = "";
            long time = StockPrefs.getStockDataSaveTime(mContext);
            // If decryption throws, the error is logged and jsonData keeps its initial value for
            // parsing.
            try {
                jsonData = CryptUtil.decrypt(stockData, time + mEncryptKey);
            } catch (Exception ex) {
                PALog.e(TAG, "Exception", ex);
            }
            return StockDataParser.getStockListInfo(jsonData);
        }
    }

    public void saveRecommendStockIds(Context context, String ids) {
        synchronized (mLock) {
            StockPrefs.saveRecommendStockIds(context, ids);
        }
    }

    public void saveStockData(String jsonDatas) {
        synchronized (mLock) {
            // The same time value builds the key and is then saved, and mLock keeps in-process
            // readers from seeing the new data with the old time.
            long time = System.currentTimeMillis();
            String json = CryptUtil.encrypt(jsonDatas, time + mEncryptKey);
            StockPrefs.saveStockData(mContext, json);
            StockPrefs.updateStockDataSaveTime(mContext, time);
        }
    }

    public void saveStockIds(List<StockInfo> stockList) {
        synchronized (mLock) {
            StringBuilder stockIds = new StringBuilder();
            if (stockList != null && !stockList.isEmpty()) {
                for (StockInfo stockInfo : stockList) {
                    stockIds.append(stockInfo.getTickerIder()).append(",");
                }
                // Removes the trailing comma: ids 5 and 7 build "5,7," and become "5,7". A null or
                // empty list skips this step and saves an empty string.
                int deleteIndex = stockIds.length();
                stockIds.replace(deleteIndex - 1, deleteIndex, "");
            }
            StockPrefs.saveStockIds(mContext, stockIds.toString());
        }
    }

    public void saveStockList(List<StockInfo> stockList) {
        // saveStockData takes mLock again; Java monitors are reentrant, so the nested lock does
        // not block.
        synchronized (mLock) {
            String jsonData = StockDataParser.getStockInfosJsonString(stockList);
            saveStockData(jsonData);
        }
    }

}
