/*
 * Thin wrapper that forwards the connectivity check to the shared commonlib NetworkUtils helper.
 */
package com.mi.android.dratalin.assistant.util;

import android.content.Context;

import com.DrataLin.moe.commonlib.util.NetworkUtils;

public class Network {

    public static boolean isNetWorkConnected(Context context) {
        return NetworkUtils.isNetWorkConnected(context);
    }
}
