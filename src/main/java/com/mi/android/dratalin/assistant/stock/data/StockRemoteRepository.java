/*
 * Wraps the blocking StockRequest calls in RxJava Observables, so the subscriber chooses the
 * thread the work runs on. Each Observable does its work when subscribed and emits exactly one
 * list or result on success. It emits an error when the call throws or when it returns null or an
 * empty list. The recommend and search calls first split the string from getNetworkOperator into
 * mcc and mnc.
 */
package com.mi.android.dratalin.assistant.stock.data;

import android.content.Context;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.htc.htc600.htc600for4pda.DeviceID;
import com.mi.android.dratalin.assistant.stock.bean.SearchStockResult;
import com.mi.android.dratalin.assistant.stock.bean.StockInfo;

import io.reactivex.Observable;

import java.util.List;

public class StockRemoteRepository {

    private static final String TAG = "StockRequestManager";

    private Context mContext;

    /**
     * Keeps the application context for system-service lookups, while StockRequest receives the
     * context that was passed in. The field's null initializer runs before this body, so the
     * assignment here is the value that remains.
     */
    StockRemoteRepository(Context context) {
        mContext = context.getApplicationContext();
        stockRequest = new StockRequest(context);
    }


    private StockRequest stockRequest = null;

    Observable<List<StockInfo>> getStockInfoForIds(String tickerIds) {
        // The onComplete in finally follows onNext on success; after onError the emitter has
        // already terminated, so that later onComplete is dropped. A null list, including the null
        // quoteSync returns on an IOException, becomes an error here.
        return Observable.create(e -> {
            try {
                List<StockInfo> stockInfoList = stockRequest.quoteSync(tickerIds);
                if (stockInfoList == null || stockInfoList.isEmpty()) {
                    throw new RuntimeException("stock list info is empty");
                }
                e.onNext(stockInfoList);
            } catch (Throwable throwable) {
                e.onError(throwable);
            } finally {
                e.onComplete();
            }
        });
    }

    Observable<List<Integer>> getRecommendStockIds() {
        return Observable.create(e -> {
            String mIMSI = getNetworkOperator();
            // The string is split after three characters: the fallback "40410" gives mcc "404" and
            // mnc "10". This step runs outside the try, but Observable.create still delivers any
            // exception thrown here as onError.
            String mcc = mIMSI.substring(0, 3);
            String mnc = mIMSI.substring(3, mIMSI.length());

            try {
                // Requests two recommended ids.
                List<Integer> recommendIds = stockRequest.getStockRecommend(mcc, mnc, 2);
                if (recommendIds == null || recommendIds.isEmpty()) {
                    throw new RuntimeException("recommend ids is empty");
                }
                e.onNext(recommendIds);
            } catch (Throwable throwable) {
                e.onError(throwable);
            } finally {
                e.onComplete();
            }
        });
    }

    @NonNull
    private String getNetworkOperator() {
        final TelephonyManager networkOperator = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Uses DeviceID.DevicecID() when the telephony service exists and that value is non-empty;
        // otherwise it falls back to "40410".
        return networkOperator != null && !TextUtils.isEmpty(DeviceID.DevicecID()) ? DeviceID.DevicecID() : "40410";
    }

    Observable<SearchStockResult> searchStocksCall(String key) {
        return Observable.create(e -> {
            // A null or empty key throws before any request is made, and Observable.create routes
            // that exception to onError.
            if (TextUtils.isEmpty(key)) {
                throw new RuntimeException("search key is null");
            }
            String mIMSI = getNetworkOperator();
            String mcc = mIMSI.substring(0, 3);
            String mnc = mIMSI.substring(3, mIMSI.length());
            try {
                SearchStockResult result = stockRequest.searchCall(mcc, mnc, key);
                if (result == null) {
                    throw new RuntimeException("result is empty");
                }
                e.onNext(result);
            } catch (Throwable throwable) {
                e.onError(throwable);
            } finally {
                e.onComplete();
            }
        });
    }

}
