/*
 * Answers connectivity questions through the system ConnectivityManager, reached from the
 * NewsApplication singleton's application context.
 */
package com.mi.android.newsflow.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mi.android.newsflow.env.NewsApplication;

public class NetworkHelper {

    private static final String TAG = "NetworkHelper";

    /**
     * True while the active network is connected or still connecting; with no active network the
     * result is false.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) NewsApplication.getInstance()
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Checks that the active network is unmetered and fully connected rather than checking its
     * transport type, so an unmetered non-Wi-Fi network also counts.
     */
    public static boolean isWifiConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) NewsApplication.getInstance()
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null
                && !connectivityManager.isActiveNetworkMetered()
                && activeNetworkInfo.isConnected();
    }
}
