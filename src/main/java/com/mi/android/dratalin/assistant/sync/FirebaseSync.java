/*
 * Pulls card status and shortcut settings from remote config at most once per day. sync checks a
 * stored timestamp, writes the new time, and then reads two config strings in order. The card
 * status JSON is parsed into CardStatusMode and each card's cloud state is stored. The shortcut
 * string is then handed to ShortCutModel.
 */
package com.mi.android.dratalin.assistant.sync;

import android.content.Context;
import android.text.TextUtils;

import com.DrataLin.moe.commonlib.config.RemoteConfig;
import com.DrataLin.moe.commonlib.util.GsonUtil;
import com.mi.android.dratalin.assistant.cards.shortcut.ui.ShortCutModel;
import com.mi.android.dratalin.assistant.model.CardStatusMode;
import com.mi.android.dratalin.assistant.util.CardStatusUtils;
import com.mi.android.dratalin.assistant.util.PALog;
import com.mi.android.dratalin.assistant.util.Preference;

import java.util.concurrent.TimeUnit;

public class FirebaseSync {
    private static final String TAG = "FirebaseSync";
    /**
     * Preference key holding the last sync time in milliseconds; it reads as 0 when no sync has
     * happened.
     */
    private static final String MS_SYNC_TIME = "ms_sync_time";

    private static long getTime(Context context) {
        return Preference.getLong(context, MS_SYNC_TIME, 0);
    }

    private static void saveTime(Context context, long time) {
        Preference.putLong(context, MS_SYNC_TIME, time);
    }

    /**
     * The new time is saved before syncing, so a sync that fails still blocks another attempt for
     * a day.
     */
    private static boolean shouldSync(Context context) {
        long lastSyncTime = getTime(context);
        long currentTime = System.currentTimeMillis();
        // Strictly more than one day (86,400,000 ms) must pass. E.g. a stored time of 0 means the
        // first call always syncs.
        if (currentTime > lastSyncTime + TimeUnit.DAYS.toMillis(1)) {
            saveTime(context, currentTime);
            return true;
        } else return false;
    }

    public static void sync(Context context) {
        if (shouldSync(context)) {
            doSync(context);
        }
    }

    private static void doSync(Context context) {
        PALog.d(TAG, "doSync: ");
        syncCardStatus(context);
        syncShortcutsCard(context);
    }

    private static void syncCardStatus(Context context) {
        String resultData = RemoteConfig.mInstance.getString("ms_card_status");
        PALog.d(TAG, "syncCardStatus: data = " + resultData);
        parseCardStatus(context, resultData);
    }

    private static void parseCardStatus(Context context, String jsonData) {
        // Null or empty config is skipped. Any exception from parsing or storing is caught and
        // logged, and cards handled before it keep their new state.
        if (!TextUtils.isEmpty(jsonData)) {
            try {
                CardStatusMode mode = GsonUtil.GsonToBean(jsonData, CardStatusMode.class);
                // A JSON object without a cards array stores nothing.
                if (mode != null && mode.cards != null) {
                    for (CardStatusMode.CardStatus card : mode.cards) {
                        CardStatusUtils.setCardCloudState(context, card);
                    }
                }
            } catch (Exception e) {
                PALog.e(TAG, "bad json data = " + jsonData, e);
            }
        }
    }

    private static void syncShortcutsCard(Context context) {
        String resultData = RemoteConfig.mInstance
                .getString("ms_shortcuts");
        PALog.d(TAG, "syncShortcutsCard: data = " + resultData);
        parseShortcutData(context, resultData);
    }

    private static void parseShortcutData(Context context, String jsonData) {
        // The raw string is passed on unchecked, even when empty.
        ShortCutModel.getInstance().updateShortcutConfigFromCloud(context, jsonData);
    }

}
