/*
 * Shows a short toast from a string resource, and does nothing when the context is null.
 */
package com.mi.android.dratalin.assistant.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Context context, int resId) {
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }
}
