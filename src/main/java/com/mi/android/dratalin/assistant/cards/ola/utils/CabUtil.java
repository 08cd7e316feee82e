/*
 * Launches a cab booking from a trip card. openCabApp picks Uber or Ola by card key. The Ola path
 * builds query parameters from the route, then opens the Ola app scheme if that package is
 * installed, or the Ola booking website if not. The Uber path only sends the user to the store
 * listing when Uber is missing.
 */
package com.mi.android.dratalin.assistant.cards.ola.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.DrataLin.moe.commonlib.util.JumpRouter;
import com.mi.android.dratalin.assistant.cards.ola.bean.UberRoute;
import com.mi.android.dratalin.assistant.cards.ola.request.OlaHttpRequest;
import com.mi.android.dratalin.assistant.util.PALog;
import com.mi.android.dratalin.assistant.util.Util;

import java.util.HashMap;

public class CabUtil {

    private static final String OLA_PACKAGE_NAME = "com.olacabs.customer";
    private static final String UBER_PACKAGE_NAME = "com.ubercab";
    private static final String OLA_CAB_BASE_URL = "olacabs://app/launch";
    private static final String OLA_WEB_BASE_URL = "https://book.olacabs.com/";
    private static final String TAG = "CabUtil";

    private static final String CARD_KEY = "card_key";

    /**
     * Appends each map entry as key=value, the first prefixed by ? and the rest by &. Values are
     * not URL-encoded, and their order follows HashMap iteration. For example, a base plus
     * {lat=12} gives base?lat=12.
     */
    public static String getUrl(String baseUrl, HashMap<String, String> params) {
        String url = baseUrl;
        if (params != null) {
            StringBuffer sb = null;
            for (String key : params.keySet()) {
                String value = params.get(key);
                if (sb == null) {
                    sb = new StringBuffer();
                    sb.append("?");
                } else {
                    sb.append("&");
                }
                sb.append(key);
                sb.append("=");
                sb.append(value);
            }
            // an empty map leaves the base url unchanged
            url = baseUrl + (sb == null ? "" : sb.toString());
        }
        return url;
    }

    /**
     * Any card key other than the Ola one, including null, takes the Uber path.
     */
    public static void openCabApp(Context context, UberRoute route, String cardKey) {
        if ("key_uber_trip".equals(cardKey)) {
            openUberApp(context);
        } else if ("key_ola_trip".equals(cardKey)) {
            openOlaApp(context, route);
        } else {
            openUberApp(context);
        }
    }

    private static void openOlaApp(Context context, UberRoute route) {
        HashMap<String, String> params = new HashMap<>();
        params.put("lat", route.pickUpLatitude);
        params.put("lng", route.pickUpLongitude);
        params.put("category", route.productType);
        params.put("utm_source", OlaHttpRequest.TOKEN);
        // Drop coordinates are added only when both are present, so a partial destination leaves
        // the booking pickup-only.
        if (!TextUtils.isEmpty(route.pickOffLatitude) && !TextUtils.isEmpty(route.pickOffLongitude)) {
            params.put("drop_lat", route.pickOffLatitude);
            params.put("drop_lng", route.pickOffLongitude);
        }
        params.put("landing_page", "bk");
        params.put("bk_act", "rn");
        String url;
        // The installed check picks the deep-link scheme over the web URL, and both receive the
        // same parameters.
        if (Util.isInstalled(context, OLA_PACKAGE_NAME)) {
            url = getUrl(OLA_CAB_BASE_URL, params);
            PALog.d(TAG, "OLA CAB URL = " + url);
        } else {
            url = getUrl(OLA_WEB_BASE_URL, params);
            PALog.d(TAG, "OLA web URL = " + url);
        }
        Util.startActivityByUri(context, url);
    }

    private static void openUberApp(Context context) {
        // When Uber is installed, nothing is launched here.
        if (!Util.isInstalled(context, UBER_PACKAGE_NAME)) {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse("market://details?id=" + UBER_PACKAGE_NAME));
            JumpRouter.startOutsideActivity(context, marketIntent);
        }
    }

}
