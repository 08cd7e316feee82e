/*
 * Holds the user's current position for a cab card and notifies observers when it changes.
 * queryItem builds the destination model for the given card key, returns it, and starts a location
 * request whose callback id depends on that key. When the callback delivers both coordinates, the
 * item stores them, notifies observers with the card key and, if the model allows it, starts a
 * price estimate through a content URI that carries the pickup, the home and company destinations
 * and the product type.
 */
package com.mi.android.dratalin.assistant.cards.ola;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.mi.android.dratalin.assistant.cards.ola.data.HomeAndSchoolLocationModel;
import com.mi.android.dratalin.assistant.cards.ola.receiver.LocationReceiver;
import com.mi.android.dratalin.assistant.interfaces.BaseItem;
import com.mi.android.dratalin.assistant.util.PALog;

import java.util.Observable;

public class CabItem extends Observable implements BaseItem {

    private static final String TAG = CabItem.class.getName();
    private static final String PERSONAL_ASSISTANT_PROVIDER_URI = "miui.home.launcher.assistant.didi";
    private static final String PERSONAL_ASSISTANT_PROVIDER_AUTHORITY = "";

    private String currentLat;
    private String currentLng;
    private String mCardKey;
    public Context mContext;
    private HomeAndSchoolLocationModel mLocationModel;
    private OlaRideEstimateStrategy mPriceStrategy;

    public CabItem(Context context) {
        mContext = context.getApplicationContext();
    }

    private LocationReceiver.LoadCallBack mCallBack = new LocationReceiver.LoadCallBack() {
        @Override
        public void getCurrentLocation(String currentLat, String currentLng) {
            PALog.d(TAG,"current:  lat:%s  long:%s  ",currentLat,currentLng);
            // A position missing either coordinate is dropped without notifying observers or
            // requesting a price.
            if (!TextUtils.isEmpty(currentLat) && !TextUtils.isEmpty(currentLng)) {
                updateCurrentLocation(currentLat, currentLng);
                if (mLocationModel.canRequestingPrice()) {
                    requestPrice(currentLat, currentLng);
                }
            }
        }

        @Override
        public void getEtaInfo(String responseBody) {
        }
    };

    private String getAuthorityUri(String currentLat, String currentLng) {
        // Coordinates are inserted as given while names and addresses are URI-encoded; company
        // values come from the model's school fields and the biz parameter carries the setting
        // product type.
        String authorityStr = "content://" + PERSONAL_ASSISTANT_PROVIDER_AUTHORITY + "/" + PERSONAL_ASSISTANT_PROVIDER_URI + "?"
                + "fromlat" + "=" + currentLat + "&" + "fromlng" + "=" + currentLng
                + "&" + "tolat" + "=" + mLocationModel.getHomeLatitude() + "&" + "tolng" + "=" + mLocationModel.getHomeLongitude()
                + "&" + "toname" + "=" + Uri.encode(mLocationModel.getHomeNickName()) + "&" + "toaddress" + "=" + Uri.encode(mLocationModel.getHomeAddress())
                + "&" + "tolatCompany" + "=" + mLocationModel.getSchoolLatitude() + "&" + "tolngCompany" + "=" + mLocationModel.getSchoolLongitude()
                + "&" + "tonameCompany" + "=" + Uri.encode(mLocationModel.getSchoolNickName()) + "&" + "toaddressCompany" + "=" + Uri.encode(mLocationModel.getSchoolAddress())
                + "&" + "biz" + "=" + mLocationModel.getSettingProductType();
        PALog.d(TAG, "authorityUri = " + authorityStr);
        return authorityStr;
    }

    private void getCurrAddress() {
        // Only the uber and ola card keys start a location request; any other key gets no position
        // update.
        if ("key_uber_trip".equals(mCardKey)) {
            LocationReceiver.getCurrentLocation(this.mContext, this.mCallBack, LocationReceiver.LC_CB_ID_UBER);
        } else if ("key_ola_trip".equals(mCardKey)) {
            LocationReceiver.getCurrentLocation(this.mContext, this.mCallBack, LocationReceiver.LC_CB_ID_OLA);
        }
    }

    private void requestPrice(String currentLat, String currentLng) {
        Uri uri = Uri.parse(getAuthorityUri(currentLat, currentLng));
        // Each position update builds a new estimate strategy in place of the previous one.
        mPriceStrategy = new OlaRideEstimateStrategy(mContext, uri);
        mPriceStrategy.getRideEstimatePrice();
    }

    private void setCurrentLat(String currentLat) {
        this.currentLat = currentLat;
        // setChanged is needed because Observable.notifyObservers does nothing unless the changed
        // flag is set; the flag is cleared again when observers are notified.
        setChanged();
    }

    private void setCurrentLng(String currentLng) {
        this.currentLng = currentLng;
        setChanged();
    }

    private void updateCurrentLocation(String currentLat, String currentLng) {
        this.setCurrentLat(currentLat);
        this.setCurrentLng(currentLng);
        // The card key is the notification argument that CabCardView.update compares with its cab
        // type.
        this.notifyObservers(this.mCardKey);
    }

    public String getCurrentLat() {
        return this.currentLat;
    }

    public String getCurrentLng() {
        return this.currentLng;
    }

    @Override
    public HomeAndSchoolLocationModel queryItem(String searchKey, int limit) {
        PALog.d(TAG, "queryItem searchKey = " + searchKey);
        // The model is built before the location request starts, so the callback, which
        // dereferences it, finds it set.
        mLocationModel = new HomeAndSchoolLocationModel(mContext, searchKey);
        PALog.d(TAG, "queryItem mLocationModel = " + mLocationModel.getSettingProductType());
        this.mCardKey = searchKey;
        getCurrAddress();
        return mLocationModel;
    }

}
