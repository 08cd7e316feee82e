/*
 * Singleton that fetches the tournament list through CricketRequestManager and forwards it to one
 * IUpdateTournamentList listener. registerReceiver must be called before a fetch so that the
 * results, sent through mResponseReceiver, reach the ITournamentListReceiver callbacks here.
 * mRequestInitiated keeps one request in flight and is cleared by each callback and by
 * unregisterReceiver. Failed fetches retry while online, with a bounded count.
 */
package com.mi.android.dratalin.assistant.cards.cricket.manager;

import android.content.Context;
import android.os.Handler;

import com.mi.android.dratalin.assistant.cards.cricket.bean.Tournament;
import com.mi.android.dratalin.assistant.cards.cricket.interfaces.IUpdateTournamentList;
import com.mi.android.dratalin.assistant.cards.cricket.receiver.CricketResponseReceiver;
import com.mi.android.dratalin.assistant.cards.cricket.receiver.ITournamentListReceiver;
import com.mi.android.dratalin.assistant.cards.cricket.request.CricketRequestManager;
import com.mi.android.dratalin.assistant.cards.cricket.ui.CricketConstant;
import com.mi.android.dratalin.assistant.cards.cricket.utils.CricketUtils;
import com.mi.android.dratalin.assistant.util.Network;
import com.mi.android.dratalin.assistant.util.PALog;

import java.util.Calendar;
import java.util.List;

public class TournamentDataManager implements ITournamentListReceiver {

    private final String TAG = TournamentDataManager.class.getSimpleName();
    private static TournamentDataManager sInstance;
    private Context mContext;
    private IUpdateTournamentList mUpdateTournamentListListener;
    /**
     * Static, so the in-flight flag belongs to the class; only the single instance uses it.
     */
    private static boolean mRequestInitiated;
    private CricketResponseReceiver mResponseReceiver;
    /**
     * Consecutive failures; reset when a list arrives.
     */
    private int mNetworkRetry;

    private TournamentDataManager(Context context) {
        mContext = context.getApplicationContext();
        mResponseReceiver = new CricketResponseReceiver(new Handler());
    }

    /**
     * Synchronized, so concurrent first calls create only one instance; later context arguments
     * are ignored.
     */
    public synchronized static TournamentDataManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TournamentDataManager(context);
        }
        return sInstance;
    }

    /**
     * Skipped while a request is pending or outside AppVault.
     */
    public void fetchTournamentListFromServer(boolean forceUpdate) {
        if (!mRequestInitiated && CricketUtils.isInAppVault()) {
            mRequestInitiated = true;
            CricketRequestManager.getInstance().makeIntentCallForTournamentList(mContext,
                    forceUpdate, mResponseReceiver);
        }
    }

    @Override
    public void onError() {
        PALog.e(TAG, "onError for tournament list: " + mNetworkRetry);
        mRequestInitiated = false;
        // Counts 0 through MAX_RETRY allow up to MAX_RETRY + 1 unforced retries; offline errors
        // stop retrying without notifying the listener.
        if (Network.isNetWorkConnected(mContext) && mNetworkRetry <= CricketConstant.MAX_RETRY) {
            mNetworkRetry++;
            fetchTournamentListFromServer(false);
        }
    }

    @Override
    public void onTournamentListFetched(List<Tournament> tournamentList) {
        PALog.i(TAG, "tournament list fetched");
        mRequestInitiated = false;
        mNetworkRetry = 0;
        // With no listener set, the fetched list is discarded.
        if (mUpdateTournamentListListener != null)
            mUpdateTournamentListListener.updateTournamentList(tournamentList);
    }

    public void registerReceiver() {
        PALog.d(TAG, "registerReceiver");
        mResponseReceiver.setReceiver(this);
    }

    public void setTournamentUpdateListener(IUpdateTournamentList updateListener) {
        mUpdateTournamentListListener = updateListener;
    }

    public void unregisterReceiver() {
        PALog.d(TAG, "unregisterReceiver");
        // Results still in flight are dropped, and the flag is cleared so a later fetch can start.
        mResponseReceiver.setReceiver(null);
        mRequestInitiated = false;
    }

    @Override
    public void updateFetchTime() {
        PALog.i(TAG, "updateFetchTime for tournament list");
        // Called when a fetch happens or is skipped; clearing the flag here lets the next fetch
        // proceed.
        mRequestInitiated = false;
        long currentTime = Calendar.getInstance().getTimeInMillis();
        CricketRequestManager.getInstance().setLastTournamentFetchTimeInMillis(currentTime);
    }
}
