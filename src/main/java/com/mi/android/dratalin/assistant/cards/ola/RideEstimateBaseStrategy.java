/*
 * Base class for ride price strategies. The Uri constructor pulls the current, home and company
 * coordinates and the product type from query parameters. getRideEstimatePrice fires the home
 * request and then the company request. Subclasses provide the requests and the broadcast action,
 * and report each price through sendBroadcast, which packs destination and price into a local-only
 * Intent.
 */
package com.mi.android.dratalin.assistant.cards.ola;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

public abstract class RideEstimateBaseStrategy {
    protected static final String DESTINATION_HOME = "destination_home";
    protected static final String DESTINATION_COMPANY = "destination_company";
    private static final String ESTIMATE_PRICE = "estimate_price";
    private static final String DESTINATION_TYPE = "destination_type";
    protected String currentLng;
    protected String currentLat;
    protected String homeLng;
    protected String homeLat;
    protected String companyLng;
    protected String companyLat;
    protected String mProductType;
    protected Context mContext;

    /**
     * Leaves every field null, including mContext; a subclass using this constructor must set
     * mContext before calling sendBroadcast.
     */
    protected RideEstimateBaseStrategy() {

    }

    /**
     * Missing query parameters leave null fields. Example:
     * "?fromlat=12.9&fromlng=77.6&tolat=13.0&tolng=77.7" fills the current and home fields but
     * leaves the company fields null.
     */
    protected RideEstimateBaseStrategy(Context context, Uri uri) {
        mContext = context;
        currentLat = uri.getQueryParameter("fromlat");
        currentLng = uri.getQueryParameter("fromlng");
        homeLat = uri.getQueryParameter("tolat");
        homeLng = uri.getQueryParameter("tolng");
        companyLat = uri.getQueryParameter("tolatCompany");
        companyLng = uri.getQueryParameter("tolngCompany");
        mProductType = uri.getQueryParameter("biz");
    }

    protected abstract String getBroadcastAction();

    public abstract void getGoingCompanyPrice();

    public abstract void getGoingHomePrice();

    /**
     * Home is requested before company, but the requests are asynchronous, so the broadcasts can
     * arrive in either order.
     */
    public void getRideEstimatePrice() {

        getGoingHomePrice();
        getGoingCompanyPrice();

    }

    /**
     * LocalBroadcastManager delivers only inside this app's process; receivers read the
     * "destination_type" and "estimate_price" extras.
     */
    protected final void sendBroadcast(String destination, String price) {

        final Intent intent = new Intent();
        intent.setAction(getBroadcastAction());
        intent.putExtra(DESTINATION_TYPE, destination);
        intent.putExtra(ESTIMATE_PRICE, price);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

}
