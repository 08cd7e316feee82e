/*
 * Reads the active network from ConnectivityManager and reports its type or connection state. Each
 * method swaps an Activity context for its Application before fetching the service. Only
 * isNetWorkConnected accepts a null context.
 */
package com.DrataLin.moe.commonlib.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * Returns a ConnectivityManager TYPE_ constant, or -1 when no network is active.
     */
    public static int getActiveNetworkType(Context context) {
        if (context instanceof Activity) {
            context = ((Activity) context).getApplication();
        }
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            return activeNetworkInfo.getType();
        }
        return -1;
    }

    public static boolean isMobileConnected(Context context) {
        if (context instanceof Activity) {
            context = ((Activity) context).getApplication();
        }
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // True only when an active network exists and is cellular; whether it is connected is not
        // checked.
        if (activeNetworkInfo == null || activeNetworkInfo.getType() != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        return true;
    }

    public static boolean isNetWorkConnected(Context context) {
        if (context != null) {
            if (context instanceof Activity) {
                context = ((Activity) context).getApplication();
            }
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // A network that is still connecting already counts as connected.
            if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isWifiConnected(Context context) {
        if (context instanceof Activity) {
            context = ((Activity) context).getApplication();
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Counts any unmetered, connected active network as Wi-Fi; the network type itself is not
        // checked.
        return !connectivityManager.isActiveNetworkMetered() && activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


}
