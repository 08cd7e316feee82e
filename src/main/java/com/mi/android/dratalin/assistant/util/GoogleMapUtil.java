/*
 * Looks up places and routes through the Google Maps Services client for the MapHelper contract.
 * Place autocomplete and place-ID geocoding are blocking calls. Their async variants wrap them in
 * RxJava observables on the io scheduler and return results through callbacks. Route ETA queries
 * use the client's own asynchronous callback and report through a LocationUtil broadcast. One
 * GeoApiContext, built in the constructor, serves every request. The ETA path calls sendQuiteMsg
 * when it stops early and again when its request finishes, which re-arms a delayed message on the
 * handler given through setHandler.
 */
package com.mi.android.dratalin.assistant.util;

import android.content.Context;
import android.os.Handler;

import com.google.maps.DirectionsApi;
import com.google.maps.GeoApiContext;
import com.google.maps.GeocodingApi;
import com.google.maps.GeocodingApiRequest;
import com.google.maps.PendingResult;
import com.google.maps.PlaceAutocompleteRequest;
import com.google.maps.PlacesApi;
import com.google.maps.model.AutocompletePrediction;
import com.google.maps.model.DirectionsResult;
import com.google.maps.model.DirectionsRoute;
import com.google.maps.model.GeocodingResult;
import com.google.maps.model.LatLng;
import com.google.maps.model.TravelMode;
import com.mi.android.dratalin.assistant.cards.ola.bean.AddressInfo;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GoogleMapUtil implements MapHelper {
    private static final String TAG = "GeoLocationManager.GoogleMapUtil";

    // The client library refuses a key that does not start with "AIza".
    private static final String APIKEY = "AIzaYOUR_GOOGLE_MAPS_API_KEY";
    /**
     * Passed as both coordinates to GeocodingCallBack on failure; Integer.MIN_VALUE lies far
     * outside any latitude or longitude, so callers can tell it apart from a real fix.
     */
    public static final int LATLNG_ERROR = Integer.MIN_VALUE;
    /**
     * Values put in the "status" extra of the ETA broadcast sent by LocationUtil.sendEtaLineInfo.
     */
    public static final int REQ_STATUS_ERROR = -1;
    public static final int REQ_STATUS_SUCCESS = 0;

    /**
     * Built once with the API key and shared by the autocomplete, geocoding and directions
     * requests.
     */
    private GeoApiContext googleMapContext;
    private Context mContext;
    /**
     * Stays null until setHandler is called; sendQuiteMsg does nothing while it is null.
     */
    private Handler mGeoHandler;

    public GoogleMapUtil(Context context) {
        mContext = context;
        googleMapContext = new GeoApiContext.Builder().apiKey(APIKEY).build();
    }

    /**
     * All the work runs in subscribeActual, and subscribeOn(Schedulers.io()) moves it to an io
     * thread, so the callback fires there and not on the caller's thread. The observer is never
     * signalled; the observable only moves the work to another thread. With a null callback no
     * query is made. A null or empty result is reported as (false, null).
     */
    @Override
    public void asynQueryAutoComplete(final String place, final AutoCompleteCallback callback) {
        if (callback != null) {
            new Observable<Void>() {
                @Override
                protected void subscribeActual(Observer<? super Void> observer) {
                    List<AddressInfo> addressList = queryAutoComplete(place);

                    if ((addressList != null) && (addressList.size() > 0)) {
                        callback.getAutoCompletePlace(true, addressList);
                    } else {
                        callback.getAutoCompletePlace(false, null);
                    }
                }
            }.subscribeOn(Schedulers.io())
                    .subscribe();
        }
    }

    @Override
    public void asynQueryLocationByPlaceID(final String placeID, final GeocodingCallBack callBack) {
        // Same thread hop as asynQueryAutoComplete: callBack gets (true, lat, lng) on success or
        // (false, LATLNG_ERROR, LATLNG_ERROR) when queryLocationByPlaceID returns null.
        new Observable<Void>() {
            @Override
            protected void subscribeActual(Observer<? super Void> observer) {
                double[] latlon = queryLocationByPlaceID(placeID);
                if ((latlon != null) && (latlon.length == 2)) {
                    callBack.getLatLng(true, latlon[0], latlon[1]);
                } else {
                    callBack.getLatLng(false, LATLNG_ERROR, LATLNG_ERROR);
                }
            }
        }.subscribeOn(Schedulers.io())
                .subscribe();
    }

    @Override
    public void getEtaLineInfo(String originlng, final String originlat, final String address,
            String destlng, String destlat, String mode, final String type) {
        // Only the four coordinates and mode are checked; address and type may be empty.
        if (LocationUtil.isRequiredParamMissing(originlng, originlat, destlng, destlat, mode)) {
            PALog.d(TAG, "getEtaLineInfo paramMissing");
            sendQuiteMsg();
            return;
        }
        // Parameters come longitude first, but LatLng takes latitude first, so each pair is
        // swapped here. Double.valueOf runs on the caller's thread before the request is sent, so
        // non-numeric text throws NumberFormatException out of this method. setCallback sends the
        // request asynchronously, and one of the two callbacks runs later.
        DirectionsApi.newRequest(googleMapContext)
                .origin(new LatLng(Double.valueOf(originlat).doubleValue(),
                        Double.valueOf(originlng).doubleValue()))
                .destination(new LatLng(Double.valueOf(destlat).doubleValue(),
                        Double.valueOf(destlng).doubleValue()))
                .mode(toTravelMode(mode))
                .setCallback(new PendingResult.Callback<DirectionsResult>() {
                    @Override
                    public void onFailure(Throwable e) {
                        PALog.e(TAG, e.toString());
                        // On failure the receiver gets status -1 with an empty info string.
                        LocationUtil.sendEtaLineInfo(mContext,
                                GoogleMapUtil.REQ_STATUS_ERROR, "");
                        sendQuiteMsg();
                    }

                    @Override
                    public void onResult(DirectionsResult result) {
                        try {
                            DirectionsRoute[] routes = result.routes;
                            JSONObject jresult = new JSONObject();
                            jresult.put("type", type);
                            // Only the first route and its first leg are reported. With no routes,
                            // the JSON still carries type, address and pkgName but no "route" key,
                            // and the status is still success.
                            if (routes.length > 0) {
                                DirectionsRoute route = routes[0];
                                JSONObject json = new JSONObject();
                                json.put("distanceInMeter", route.legs[0].distance.inMeters);
                                json.put("distance", route.legs[0].distance.toString());
                                json.put("durationInSecond", route.legs[0].duration.inSeconds);
                                // Unlike distance, the Duration object is stored as is; it ends up
                                // as its readable text when jresult.toString() runs.
                                json.put("duration", route.legs[0].duration);
                                jresult.put("route", json);
                            }
                            jresult.put("address", address);
                            jresult.put("pkgName", "com.google.android.apps.maps");
                            LocationUtil.sendEtaLineInfo(mContext, REQ_STATUS_SUCCESS,
                                    jresult.toString());
                        } catch (Exception e) {
                            // Any exception while reading the result, for example a route with no
                            // legs, becomes an error broadcast; finally re-arms the quit message
                            // on every path.
                            e.printStackTrace();
                            LocationUtil.sendEtaLineInfo(mContext,
                                    GoogleMapUtil.REQ_STATUS_ERROR, "");
                        } finally {
                            sendQuiteMsg();
                        }
                    }
                });
    }

    /**
     * await() blocks the calling thread until the Places API answers. Each prediction maps to an
     * AddressInfo: mainText as name, secondaryText as address, and placeId. A null response or any
     * exception gives null. An empty prediction array gives an empty list, which
     * asynQueryAutoComplete reports as failure.
     */
    @Override
    public List<AddressInfo> queryAutoComplete(String place) {
        List<AddressInfo> addressList = null;
        PlaceAutocompleteRequest req = PlacesApi.placeAutocomplete(googleMapContext, place);
        try {
            AutocompletePrediction[] predications = req.await();
            if (predications == null) {
                return null;
            }
            addressList = new ArrayList<AddressInfo>();
            for (int i = 0; i < predications.length; i++) {
                AddressInfo address = new AddressInfo();
                address.setName(predications[i].structuredFormatting.mainText);
                address.setAddress(predications[i].structuredFormatting.secondaryText);
                address.setPlaceID(predications[i].placeId);

                addressList.add(address);
            }
        } catch (Exception e) {
            e.printStackTrace();
            addressList = null;
        }
        return addressList;
    }

    /**
     * Blocking geocode of a place ID. Only the first result is used, returned as {lat, lng}. An
     * empty result array throws inside the try and so also yields null.
     */
    @Override
    public double[] queryLocationByPlaceID(String placeID) {
        double[] latlon = null;

        GeocodingApiRequest req = GeocodingApi.newRequest(googleMapContext).place(placeID);

        try {
            GeocodingResult[] result = req.await();
            if (result == null) {
                return null;
            }

            latlon = new double[2];
            latlon[0] = result[0].geometry.location.lat;
            latlon[1] = result[0].geometry.location.lng;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return latlon;
    }

    @Override
    public void sendQuiteMsg() {
        // Removing pending messages before posting keeps one MSG_MAP_TASK_REMOVE queued, so
        // repeated calls push it to 10 seconds after the latest call.
        if (mGeoHandler != null) {
            mGeoHandler.removeMessages(GeoLocationManager.MSG_MAP_TASK_REMOVE);
            mGeoHandler.sendEmptyMessageDelayed(GeoLocationManager.MSG_MAP_TASK_REMOVE, 10 * 1000);
        }
    }

    @Override
    public void setHandler(Handler handler) {
        mGeoHandler = handler;
    }

    /**
     * Matches enum names case-insensitively, skipping UNKNOWN: "walking" gives WALKING, while
     * "bike" or null gives DRIVING.
     */
    private static TravelMode toTravelMode(String mode) {
        for (TravelMode travelMode : TravelMode.values()) {
            if (travelMode != TravelMode.UNKNOWN && travelMode.name().equalsIgnoreCase(mode)) {
                return travelMode;
            }
        }
        return TravelMode.DRIVING;
    }
}
