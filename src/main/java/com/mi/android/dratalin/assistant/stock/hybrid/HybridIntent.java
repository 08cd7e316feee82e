/*
 * Builds a view intent from a deep-link template with the ticker id put into it, and launches that
 * intent; any failure, such as no app handling the link, is caught and only logged.
 */
package com.mi.android.dratalin.assistant.stock.hybrid;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mi.android.dratalin.assistant.util.PALog;

public class HybridIntent {

    private static final String TAG = "Stock.HybridIntent";

    private static final String EXTRA_URL = "webull://third/tickerdetail?tickerId=%s&source=xiaomi";

    public static void startHybridActivity(Context context, String tickerId) {

        try {
            Uri uri = Uri.parse(String.format(EXTRA_URL, tickerId));
            Intent stockIntent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets the launch work from a context that is not an activity, such as the
            // application context.
            stockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(stockIntent);
        } catch (Exception e){
            PALog.d(TAG, "jump weull failed!");
        }
    }
}
