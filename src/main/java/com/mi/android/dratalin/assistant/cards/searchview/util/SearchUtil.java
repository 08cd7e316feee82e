/*
 * Starts the global search screen off the main thread through ThreadDispatcher, then reports the
 * click to analytics.
 */
package com.mi.android.dratalin.assistant.cards.searchview.util;

import android.content.Context;

import com.DrataLin.moe.commonlib.util.GlobalSearchManager;
import com.mi.android.dratalin.assistant.manager.ThreadDispatcher;
import com.mi.android.dratalin.assistant.util.MSAnalytic;
import com.mi.android.dratalin.assistant.util.PALog;

public class SearchUtil {
    private static final String TAG = "SearchUtil";

    public static void startSearchActivity(final Context context) {
        ThreadDispatcher.Instance.runInBackground(() -> {
                try {
                    int key = GlobalSearchManager.startSearchActivity(context);
                    // A returned key of -1 is not reported. Any other key is sent to analytics,
                    // and any exception is logged so it does not reach the dispatcher's thread.
                    if(key != -1){
                        MSAnalytic.clickSearchCard(key);
                    }
                } catch (Exception e) {
                    PALog.e(TAG, "startGlobalSearch ", e);
                }
        });
    }


}
