/*
 * Fetches Ola fare estimates for trips to home and to company from the current position and
 * reports each one as a local broadcast. The constructor reads the coordinates and category from
 * the base Uri parsing, then renames two categories. Each getGoing*Price method builds pickup and
 * drop parameters and, when the destination coordinates exist, sends an asynchronous Retrofit
 * call. The callback turns the first estimate into a rupee range or "-" and sends it through the
 * base sendBroadcast. In the EU region no request is made and nothing is broadcast.
 */
package com.mi.android.dratalin.assistant.cards.ola;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.DrataLin.moe.commonlib.util.RegionUtils;
import com.mi.android.dratalin.assistant.cards.ola.bean.PojoEstimate;
import com.mi.android.dratalin.assistant.cards.ola.request.OlaHttpRequest;
import com.mi.android.dratalin.assistant.util.PALog;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OlaRideEstimateStrategy extends RideEstimateBaseStrategy {

    private static final String STATUS_CODE = "status_code";
    /**
     * Action stamped on every price broadcast; a receiver must filter on this exact string to get
     * Ola prices.
     */
    private static final String OLA_ACTION = "miui.home.launcher.assistant.ola.CALLAPI";
    private static final String MINI = "mini";
    private static final String PRIME = "prime";
    private static final String TAG = OlaRideEstimateStrategy.class.getName();
    private static final String COMPACT = "compact";
    private static final String LUXURY = "luxury_sedan";

    public OlaRideEstimateStrategy(Context context, Uri url) {
        super(context, url);
        PALog.d(TAG, "URI = " + url.toString());
        // Renames categories before any request: "compact" is sent as "mini" and "luxury_sedan" as
        // "prime"; any other value passes through unchanged.
        if (COMPACT.equals(mProductType)) {
            mProductType = MINI;
        } else if (LUXURY.equals(mProductType)) {
            mProductType = PRIME;
        }

    }

    /**
     * True only for HTTP 200 with a body holding a non-empty ride_estimate list, which is what
     * makes the get(0) calls below succeed.
     */
    private boolean canRequestPriceParams(final Response<PojoEstimate> response) {
        return (response != null && response.body() != null && response.code() == 200 && response.body().ride_estimate != null && !response.body().ride_estimate.isEmpty());
    }

    @Override
    protected String getBroadcastAction() {
        return OLA_ACTION;
    }

    @Override
    public void getGoingCompanyPrice() {

        HashMap<String, String> params = new HashMap<>();
        params.put("pickup_lat", currentLat);
        params.put("pickup_lng", currentLng);
        params.put("drop_lat", companyLat);
        params.put("drop_lng", companyLng);
        params.put("category", mProductType);

        // When company latitude or longitude is missing, no request or broadcast happens, so the
        // receiver keeps whatever company price it had.
        if (!TextUtils.isEmpty(companyLat) && !TextUtils.isEmpty(companyLng)) {
            requestPriceAndUpdateByBroadcast(DESTINATION_COMPANY, params);

        }

    }

    @Override
    public void getGoingHomePrice() {

        HashMap<String, String> params = new HashMap<>();
        params.put("pickup_lat", currentLat);
        params.put("pickup_lng", currentLng);
        params.put("drop_lat", homeLat);
        params.put("drop_lng", homeLng);
        params.put("category", mProductType);

        // The same rule applies to home: without both home coordinates nothing is requested or
        // broadcast.
        if (!TextUtils.isEmpty(homeLat) && !TextUtils.isEmpty(homeLng)) {
            requestPriceAndUpdateByBroadcast(DESTINATION_HOME, params);

        }

    }

    /**
     * Returns before building the call in the EU region, so listeners get no update for that
     * destination. Otherwise the call is queued asynchronously and the result arrives through the
     * callback.
     */
    private void requestPriceAndUpdateByBroadcast(final String place, final HashMap<String, String> params) {

        PALog.d(TAG, "request price place = " + place);
        if (RegionUtils.isInEURegion(mContext)) {
            return;
        }
        Call<PojoEstimate> call = OlaHttpRequest.getOlaRequestService()
            .getEstimatePrice(params);

        call.enqueue(new Callback<PojoEstimate>() {
            @Override
            public void onResponse(Call<PojoEstimate> call, Response<PojoEstimate> response) {
                if (canRequestPriceParams(response)) {
                    // Only the first estimate is used. Example: amount_min 120 and amount_max 150
                    // give "₹120-150"; both 0 give "-".
                    String amountMin = String.valueOf(response.body().ride_estimate.get(0).amount_min);
                    String amountMax = String.valueOf(response.body().ride_estimate.get(0).amount_max);
                    PALog.d(TAG, "PRICE = \u20B9" + amountMin + "-" + amountMax);
                    if ("0".equals(amountMax) && "0".equals(amountMin)) {
                        sendBroadcast(place, "-");
                    } else {
                        sendBroadcast(place, "\u20B9" + amountMin + "-" + amountMax);
                    }
                } else {
                    // Covers non-200 codes, an empty body and an empty list; all of them broadcast
                    // "-" so the card shows a placeholder rather than an old price.
                    PALog.d(TAG, "response == null");
                    sendBroadcast(place, "-");
                }
            }

            @Override
            public void onFailure(Call<PojoEstimate> call, Throwable t) {
                // Network or conversion failures also broadcast "-", so each request made ends in
                // exactly one broadcast.
                sendBroadcast(place, "-");
                PALog.d(TAG, "response onFailure =  " + t.toString());
            }
        });
    }

}
