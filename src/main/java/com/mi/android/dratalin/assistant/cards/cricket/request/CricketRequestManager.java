package com.mi.android.dratalin.assistant.cards.cricket.request;

import android.content.Context;
import android.os.Bundle;

import com.mi.android.dratalin.assistant.cards.cricket.manager.CricketDataManager;
import com.mi.android.dratalin.assistant.cards.cricket.manager.CricketIntentService;
import com.mi.android.dratalin.assistant.cards.cricket.receiver.CricketResponseReceiver;
import com.mi.android.dratalin.assistant.cards.cricket.ui.CricketConstant;
import com.mi.android.dratalin.assistant.cards.cricket.utils.CricketUtils;
import com.mi.android.dratalin.assistant.util.PALog;

import java.util.Calendar;

/**
 * CricketRequestManager decides when to do the request to IntentService
 * based on the last fetch time.
 *
 * CricketRequestManager talks to CricketIntentService.
 */
public class CricketRequestManager {

    private final String TAG = CricketRequestManager.class.getSimpleName();
    private static CricketRequestManager sInstance;
    /**
     * Static and held only in memory, so both reset to 0 when the process restarts. A value of 0
     * means never fetched and always allows a fetch.
     */
    private static long mLastMatchFetchTimeInMillis = 0;
    private static long mLastTournamentFetchTimeInMillis = 0;

    private CricketRequestManager() {
    }

    public static CricketRequestManager getInstance() {
        if (sInstance == null) {
            synchronized (CricketDataManager.class) {
                if (sInstance == null) {
                    sInstance = new CricketRequestManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Checks and takes the decision if to hit the api or not. Makes the
     * call to fetch the data from server
     */
    public void makeIntentCallForMatchList(Context context, boolean forceUpdate, String tournamentId, boolean clearCache, long thresholdMillis, CricketResponseReceiver responseReceiver) {
        PALog.i(TAG, "makeIntentCallForMatchList called fetchImmediate: " + forceUpdate);
        long curTimeInMillis = Calendar.getInstance().getTimeInMillis();
        long timeGapInMillis = Math.abs(curTimeInMillis - mLastMatchFetchTimeInMillis);
        PALog.i(TAG, "makeIntentCallForMatchList timeGapInMillis: " + timeGapInMillis);
        // Skips the fetch only when it is not forced, a fetch has happened, and less than
        // thresholdMillis has passed.
        if ((!forceUpdate && mLastMatchFetchTimeInMillis != 0
                && timeGapInMillis < thresholdMillis)) {
            PALog.i(TAG, "makeIntentCallForMatchList threshold NOT crossed");
            if (responseReceiver != null) {
                // Example: with a threshold of 30000 ms and the last fetch 12000 ms ago, the
                // polling gap is 18000 ms.
                long pollingGapMillis = Math.abs(timeGapInMillis - thresholdMillis);
                Bundle bundle = new Bundle();
                bundle.putLong(CricketConstant.KEY_POLLING_GAP, pollingGapMillis);
                responseReceiver.send(CricketConstant.RESULT_BELOW_THRESHOLD, bundle);
            }
        } else {
            PALog.d(TAG, "makeIntentCallForMatchList threshold crossed");
            // The service is started even when responseReceiver is null.
            CricketIntentService.startServiceToFetchMatchList(context, tournamentId, clearCache, responseReceiver);
        }
    }

    /**
     * Checks and takes the decision if to hit the api or not. Makes the
     * call to fetch the data from server.
     */
    public void makeIntentCallForTournamentList(Context context, boolean fetchImmediate, CricketResponseReceiver responseReceiver) {
        PALog.i(TAG, "getTournamentList called");
        // Skipped when the fetch is not forced and isSameDay holds for the last fetch time.
        // Nothing is sent to the receiver in that case.
        if (!fetchImmediate && mLastTournamentFetchTimeInMillis != 0 &&
                CricketUtils.isSameDay(String.valueOf(mLastTournamentFetchTimeInMillis))) {
            PALog.i(TAG, "getTournamentList threshold NOT crossed");
        } else {
            PALog.i(TAG, "getTournamentList threshold crossed");
            CricketIntentService.startServiceToFetchTournamentList(context, responseReceiver);
        }
    }

    /**
     * Should be called by a receiver who receives response from server.
     *
     * @param time last fetch time in millis
     */
    public void setLastMatchFetchTimeInMillis(long time) {
        // The manager never records fetch times itself. Without this call the threshold check
        // never applies.
        mLastMatchFetchTimeInMillis = time;
    }

    /**
     * Should be called by a receiver who receives response from server.
     *
     * @param time last fetch time in millis
     */
    public void setLastTournamentFetchTimeInMillis(long time) {
        mLastTournamentFetchTimeInMillis = time;
    }
}
