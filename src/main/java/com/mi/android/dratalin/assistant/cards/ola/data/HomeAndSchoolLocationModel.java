/*
 * Builds a read-only snapshot of the saved home and school locations and of the ride product type
 * chosen for one card. The constructor reads everything once from CabPreference and, for Uber,
 * from Preference, so an existing instance does not see later changes to those stores. Callers
 * check canRequestingPrice before using the coordinates, then read each place through the home and
 * school getters and the product type through getSettingProductType.
 */
package com.mi.android.dratalin.assistant.cards.ola.data;

import android.content.Context;
import android.text.TextUtils;

import com.mi.android.dratalin.assistant.util.PALog;
import com.mi.android.dratalin.assistant.util.Preference;

public class HomeAndSchoolLocationModel {

    private static String TAG = HomeAndSchoolLocationModel.class.getSimpleName();

    /**
     * Integer preference key for the chosen Uber product; it is read through Preference, not
     * through CabPreference.
     */
    private static final String UBER_BIZ_KEY = "uber_biz_key";

    private static final String UBER_URI_POOL = "uberPOOL";
    private static final String UBER_URI_GO = "GO";
    private static final String UBER_URI_X = "uberX";

    private static final int UBER_BIZ_POOL = 1;
    private static final int UBER_BIZ_GO = 2;
    private static final int UBER_BIZ_X = 3;

    private static final String OLA_BIZ_MICRO = "micro";

    private LocationInfo mHomeLocationInfo;
    private LocationInfo mSchoolLocationInfo;
    private final String mProductType;
    private final String mCardKey;
    private Context mContext;

    /**
     * mContext is assigned first because both load methods and initSettingProductType read
     * preferences through it; cardKey decides which provider's product type gets resolved.
     */
    public HomeAndSchoolLocationModel(Context context, String cardKey) {
        mContext = context;
        loadHomeData();
        loadSchoolData();

        mCardKey = cardKey;
        mProductType = initSettingProductType(mCardKey);
    }


    private void loadHomeData() {
        mHomeLocationInfo = new LocationInfo();
        mHomeLocationInfo.nickName = CabPreference.getPickedWordHome(mContext);
        mHomeLocationInfo.latitude = CabPreference.getHomeAddressLat(mContext);
        mHomeLocationInfo.longitude = CabPreference.getHomeAddressLng(mContext);
        mHomeLocationInfo.address = CabPreference.getHomeAddress(mContext);
    }

    private void loadSchoolData() {
        mSchoolLocationInfo = new LocationInfo();
        mSchoolLocationInfo.nickName = CabPreference.getPickedWordSchool(mContext);
        mSchoolLocationInfo.latitude = CabPreference.getSchoolAddressLat(mContext);
        mSchoolLocationInfo.longitude = CabPreference.getSchoolAddressLng(mContext);
        mSchoolLocationInfo.address = CabPreference.getSchoolAddress(mContext);
    }

    /**
     * Maps the card key to a product type string. For the Uber key, a stored 1, 2 or 3 becomes
     * uberPOOL, GO or uberX, and a missing or unknown value falls back to uberPOOL: a stored 2
     * gives GO, and a stored 7 gives uberPOOL. For the Ola key the saved cab type is used, or
     * micro when it is empty. Any other key, including null, returns an empty string.
     */
    private String initSettingProductType(String cardKey) {
        String productType = "";

        PALog.d(TAG, "cardType = " + cardKey);
        if (CabPreference.KEY_UBER_TRIP.equals(cardKey)) {
            switch (Preference.getInt(mContext, UBER_BIZ_KEY, UBER_BIZ_POOL)) {
                case UBER_BIZ_POOL:
                    productType = UBER_URI_POOL;
                    break;
                case UBER_BIZ_GO:
                    productType = UBER_URI_GO;
                    break;
                case UBER_BIZ_X:
                    productType = UBER_URI_X;
                    break;
                default:
                    productType = UBER_URI_POOL;
                    break;
            }
            PALog.d(TAG, "productType = " + productType);
        } else if (CabPreference.KEY_OLA_TRIP.equals(cardKey)) {
            productType = CabPreference.getOlaCabType(mContext);
            if (TextUtils.isEmpty(productType)) {
                productType = OLA_BIZ_MICRO;
            }
            PALog.d(TAG, "productType = " + productType);
        }
        return productType;
    }


    private String getNickName(LocationInfo locationInfo) {
        return locationInfo.nickName;
    }

    private String getAddress(LocationInfo locationInfo) {
        return locationInfo.address;
    }

    private String getLatitude(LocationInfo locationInfo) {
        return locationInfo.latitude;
    }

    private String getLongitude(LocationInfo locationInfo) {
        return locationInfo.longitude;
    }

    /**
     * A location counts only when both its latitude and longitude are non-empty, and one usable
     * location is enough: if home has only a latitude but school has both coordinates, this still
     * returns true.
     */
    public boolean canRequestingPrice() {
        boolean HomeValid = !TextUtils.isEmpty(mHomeLocationInfo.latitude) && !TextUtils.isEmpty(mHomeLocationInfo.longitude);
        boolean SchoolValid = !TextUtils.isEmpty(mSchoolLocationInfo.latitude) && !TextUtils.isEmpty(mSchoolLocationInfo.longitude);

        PALog.d(TAG, "canRequestingPrice = " + (HomeValid || SchoolValid));

        return HomeValid || SchoolValid;
    }

    public String getHomeNickName() {
        return getNickName(mHomeLocationInfo);
    }

    public String getHomeAddress() {
        return getAddress(mHomeLocationInfo);
    }

    public String getHomeLatitude() {
        return getLatitude(mHomeLocationInfo);
    }

    public String getHomeLongitude() {
        return getLongitude(mHomeLocationInfo);
    }

    public String getSchoolNickName() {
        return getNickName(mSchoolLocationInfo);
    }

    public String getSchoolAddress() {
        return getAddress(mSchoolLocationInfo);
    }

    public String getSchoolLatitude() {
        return getLatitude(mSchoolLocationInfo);
    }

    public String getSchoolLongitude() {
        return getLongitude(mSchoolLocationInfo);
    }

    public String getSettingProductType() {
        return mProductType;
    }

    /**
     * Mutable holder for one place's strings; each field is an empty string when nothing was
     * saved, because CabPreference.getString defaults to empty.
     */
    private static class LocationInfo {
        String latitude;
        String longitude;
        String nickName;
        String address;

        public LocationInfo() {
        }

        /**
         * Formats all four fields as name = value pairs, each followed by a comma and a space,
         * including the last one.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("latitude = " + latitude).append(", ")
                    .append("longitude = " + longitude).append(", ")
                    .append("nickName = " + nickName).append(", ")
                    .append("address = " + address).append(", ");
            return sb.toString();
        }
    }
}
