/*
 * Treats tethering as supported when the connectivity service reports at least one tetherable
 * Wi-Fi interface pattern; a null or empty array means unsupported.
 */
package com.miui.launcher.utils;

import android.content.Context;
import android.net.ConnectivityManager;

public class ConnectivityHelper {
    public static boolean isTetheringSupported(Context context) {
        String[] wifiRegexs = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getTetherableWifiRegexs();
        return wifiRegexs != null && wifiRegexs.length != 0;
    }
}
