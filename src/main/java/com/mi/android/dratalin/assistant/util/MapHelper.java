/*
 * Contract for the map service: the async lookups deliver results through the two nested callback
 * interfaces, their synchronous twins return them directly, and setHandler supplies the Handler
 * that sendQuiteMsg posts to.
 */
package com.mi.android.dratalin.assistant.util;

import android.os.Handler;

import com.mi.android.dratalin.assistant.cards.ola.bean.AddressInfo;

import java.util.List;

public interface MapHelper {
    interface AutoCompleteCallback {
        void getAutoCompletePlace(boolean success, List<AddressInfo> addressList);
    }

    interface GeocodingCallBack {
        /**
         * In GoogleMapUtil, lat and lng carry LATLNG_ERROR when success is false.
         */
        void getLatLng(boolean success, double lat, double lng);
    }

    void asynQueryAutoComplete(String place, AutoCompleteCallback callback);

    void asynQueryLocationByPlaceID(String placeID, GeocodingCallBack callBack);

    void getEtaLineInfo(String originLng, String originLat, String address,
            String destLng, String destLat, String mode, String type);

    List<AddressInfo> queryAutoComplete(String place);

    double[] queryLocationByPlaceID(String placeID);

    void sendQuiteMsg();

    void setHandler(Handler handler);
}
