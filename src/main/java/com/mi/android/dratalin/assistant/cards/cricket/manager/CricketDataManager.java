/*
 * Singleton that owns the cricket card's match list and decides when to refetch it. updateCardData
 * starts a request through CricketRequestManager, passing mResponseReceiver, and the results come
 * back through the IMatchListReceiver callbacks onMatchListFetched, onError, thresholdNotCrossed
 * and updateFetchTime. Accepted lists are pushed to a weakly held IUpdateMatchList. While the list
 * has a live match, a Handler poll refetches every 30 seconds. Broadcast receivers refetch when
 * the network returns or the tournament changes, and the cached JSON in Preference under
 * cricket_match_list fills the list when no fetch has set it. mRequestInitiated keeps only one
 * request in flight.
 */
package com.mi.android.dratalin.assistant.cards.cricket.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.mi.android.dratalin.assistant.cards.cricket.bean.Match;
import com.mi.android.dratalin.assistant.cards.cricket.receiver.CricketResponseReceiver;
import com.mi.android.dratalin.assistant.cards.cricket.receiver.IMatchListReceiver;
import com.mi.android.dratalin.assistant.cards.cricket.request.CricketRequestManager;
import com.mi.android.dratalin.assistant.cards.cricket.ui.CricketConstant;
import com.mi.android.dratalin.assistant.cards.cricket.utils.CricketUtils;
import com.mi.android.dratalin.assistant.util.AssistHolderController;
import com.mi.android.dratalin.assistant.util.Network;
import com.mi.android.dratalin.assistant.util.PALog;
import com.mi.android.dratalin.assistant.util.Preference;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CricketDataManager implements IMatchListReceiver {

    private final String TAG = CricketDataManager.class.getSimpleName();

    /**
     * Created once by getInstance; later context arguments are ignored.
     */
    private static CricketDataManager sInstance;
    private Context mContext;
    private List<Match> mMatchList;
    private CricketRequestManager mCricketRequestManager;
    /**
     * Counts consecutive failed fetches; reset on success and in leavingOrCardNotInFocus.
     */
    private int networkRetryCount;
    /**
     * Held weakly so the singleton does not keep the UI listener reachable; every use checks get()
     * for null first.
     */
    private WeakReference<IUpdateMatchList> mMatchListWeakReference;
    /**
     * Taken from the last accepted response; it picks the fetch threshold and keeps the 30-second
     * poll going.
     */
    private boolean mHasLiveMatch;
    /**
     * Set on a tournament change so the next accepted list is delivered to the listener even
     * outside AppVault, then cleared.
     */
    private boolean mMustUpdate;
    /**
     * True while a request is in flight; each callback and leavingOrCardNotInFocus clear it,
     * otherwise updateCardData would never fetch again.
     */
    private boolean mRequestInitiated;
    /**
     * A no-argument Handler binds to the Looper of the thread that first calls getInstance, so
     * that thread must have one; polling runs there.
     */
    private Handler mHandler = new Handler();
    private boolean mPollingRunning;
    private String mSelectedTournament;
    private CricketResponseReceiver mResponseReceiver;

    private CricketDataManager(Context context) {
        mContext = context.getApplicationContext();
        mCricketRequestManager = CricketRequestManager.getInstance();
        mResponseReceiver = new CricketResponseReceiver(new Handler());
    }

    public static CricketDataManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (CricketDataManager.class) {
                if (sInstance == null) {
                    sInstance = new CricketDataManager(context);
                }
            }
        }
        return sInstance;
    }

    private synchronized void setMatchList(List<Match> matchList) {
        this.mMatchList = matchList;
    }

    /**
     * Does nothing if a poll is already scheduled or the minus screen is not showing; delay sets
     * when the first refetch happens.
     */
    private void startPollingForLiveMatches(long delay) {
        PALog.d(TAG, "startPollingForLiveMatches");
        if (!mPollingRunning && AssistHolderController.getInstance().isInMinusScreen()) {
            mPollingRunning = true;
            mHandler.postDelayed(mPollingRunnable, delay);
        }
    }

    private void stopPollingForLiveMatches() {
        if (mPollingRunning) {
            mPollingRunning = false;
            mHandler.removeCallbacks(mPollingRunnable);
        }
    }

    /**
     * Parses the cached JSON on a computation thread and applies it on the main thread only if
     * mMatchList is still null, so a network result that arrived first is not overwritten; parse
     * errors are swallowed.
     */
    private void updateMatchListFromCache() {
        Observable
                .fromCallable(() -> CricketUtils.parseAndGetMatchList(Preference.getString(mContext, "cricket_match_list", "")))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(matches -> {
                            if (mMatchList == null) {
                                mSelectedTournament = CricketUtils.getSelectedTournament(mContext);
                                setMatchList(matches);
                                if (mMatchListWeakReference != null && mMatchListWeakReference.get() != null)
                                    mMatchListWeakReference.get().updateMatchList(matches);
                            }
                        },
                        throwable -> {
                        });
    }

    /**
     * Returns the current list at once, possibly null; a cache load started here reaches the
     * listener later through updateMatchList.
     */
    public List<Match> getCachedMatchList() {
        if (mMatchList == null) {
            updateMatchListFromCache();
        }
        return mMatchList;
    }

    /**
     * Returns null for an absent or empty list or an index at or past the end.
     */
    public Match getMatchListAtIndex(int index) {
        if (mMatchList == null || mMatchList.isEmpty() || index >= mMatchList.size())
            return null;
        return mMatchList.get(index);
    }

    public String getSelectedTournament() {

        return TextUtils.isEmpty(mSelectedTournament) ? "featured" : mSelectedTournament;
    }

    /**
     * Detaching the response receiver drops results of requests still in flight, and stops
     * polling.
     */
    public void leavingOrCardNotInFocus() {
        mRequestInitiated = false;
        networkRetryCount = 0;
        mResponseReceiver.setReceiver(null);
        stopPollingForLiveMatches();
    }

    public boolean matchListHaveData() {
        return (mMatchList != null && !mMatchList.isEmpty());
    }

    @Override
    public void onError() {
        mRequestInitiated = false;
        PALog.e(TAG, "network error networkRetryCount: " + networkRetryCount);

        // Counts 0 through MAX_RETRY are allowed, so up to MAX_RETRY + 1 forced retries follow the
        // first failure, and only while in AppVault and online.
        if (networkRetryCount <= CricketConstant.MAX_RETRY && CricketUtils.isInAppVault() && Network.isNetWorkConnected(mContext)) {
            PALog.i(TAG, "retrying network...");
            networkRetryCount++;
            updateCardData(true, false);
        } else {
            // Once retries are used up or offline, the listener gets the cached list, which may
            // still be null while the cache loads.
            if (mMatchListWeakReference != null && mMatchListWeakReference.get() != null)
                mMatchListWeakReference.get().onShowCachedDataOnNoNetwork(getCachedMatchList());
        }
    }

    @Override
    public void onMatchListFetched(List<Match> matchList, String tournament, boolean hasLiveMatch) {
        mRequestInitiated = false;
        networkRetryCount = 0;

        // The first response adopts its tournament when none has been chosen yet.
        mSelectedTournament = TextUtils.isEmpty(mSelectedTournament) ? tournament : mSelectedTournament;

        // Lists for a tournament other than the selected one are dropped, e.g. a late response
        // from before a tournament switch.
        if (matchList != null && mSelectedTournament.equals(tournament)) {
            mHasLiveMatch = hasLiveMatch;
            setMatchList(matchList);
            if (CricketUtils.isInAppVault()) {
                PALog.d(TAG, "matchListResponse in AppVault");
                if (mMatchListWeakReference != null && mMatchListWeakReference.get() != null)
                    mMatchListWeakReference.get().updateMatchList(matchList);
                // A live match schedules a refetch 30000 ms later; a list with none cancels a
                // running poll.
                if (hasLiveMatch) {
                    startPollingForLiveMatches(30000L);
                } else if (mPollingRunning) {
                    stopPollingForLiveMatches();
                }
            } else if (mMustUpdate) {
                PALog.i(TAG, "matchListResponse mMustUpdate is true");
                mMustUpdate = false;
                if (mMatchListWeakReference != null && mMatchListWeakReference.get() != null)
                    mMatchListWeakReference.get().updateMatchList(matchList);
            }
        }
    }

    public void registerReceiver() {
        CricketUtils.registerNetworkChangeReceiver(mContext, mNetworkReceiver);
        CricketUtils.registerTournamentChangedReceiver(mContext, mTournamentChangedReceiver);
    }

    /**
     * Replaces any earlier listener.
     */
    public void setMatchUpdateListener(IUpdateMatchList updateMatchList) {
        PALog.d(TAG, "setMatchUpdateListener: " + updateMatchList);
        mMatchListWeakReference = new WeakReference<>(updateMatchList);
    }

    /**
     * Called when the last fetch is newer than the threshold, so no request was sent; delay
     * becomes the first poll delay if a live match is known.
     */
    @Override
    public void thresholdNotCrossed(long delay) {
        mRequestInitiated = false;

        PALog.d(TAG, "matchListThresholdNotCrossed firstPollDelay: " + delay + ", mHasLiveMatch: " + mHasLiveMatch);
        if (CricketUtils.isInAppVault() && mHasLiveMatch) {
            startPollingForLiveMatches(delay);
        }
    }

    public void unregisterReceiver() {
        CricketUtils.unregisterNetworkChangeReceiver(mContext, mNetworkReceiver);
        CricketUtils.unregisterTournamentChangedReceiver(mContext, mTournamentChangedReceiver);
    }

    /**
     * No-op outside AppVault or while a request is pending; offline, it shows cached data instead
     * of fetching.
     */
    public void updateCardData(boolean shouldForceUpdate, boolean shouldClearCache) {

        PALog.d(TAG, "updateCardData: " + shouldForceUpdate + ", shouldClearCache: " + shouldClearCache);

        if (CricketUtils.isInAppVault() && !mRequestInitiated) {
            if (Network.isNetWorkConnected(mContext)) {
                mRequestInitiated = true;
                if (mMatchListWeakReference != null && mMatchListWeakReference.get() != null)
                    mMatchListWeakReference.get().showLoadingCards();
                // Attached before the request starts so its callbacks reach this manager.
                mResponseReceiver.setReceiver(this);
                mCricketRequestManager.makeIntentCallForMatchList(mContext, shouldForceUpdate,
                        mSelectedTournament, shouldClearCache, getFetchThreshold(), mResponseReceiver);
            } else {
                mRequestInitiated = false;
                if (mMatchListWeakReference != null && mMatchListWeakReference.get() != null)
                    mMatchListWeakReference.get().onShowCachedDataOnNoNetwork(getCachedMatchList());
            }
        }
    }

    @Override
    public void updateFetchTime() {
        // Records the fetch time that the request manager compares with getFetchThreshold.
        long currentTime = Calendar.getInstance().getTimeInMillis();
        PALog.d(TAG, "updating last fetch time for match list");
        mCricketRequestManager.setLastMatchFetchTimeInMillis(currentTime);
    }

    private long getFetchThreshold() {
        return mHasLiveMatch ? CricketConstant.LIVE_MATCH_FETCH_THRESHOLD_MILLIS : CricketConstant.NORMAL_MATCH_FETCH_THRESHOLD_MILLIS;
    }

    /**
     * Emptying the list makes matchListHaveData false, then it forces a fetch that also clears the
     * stored cache.
     */
    public void updateTournamentChanged(String selectedTournament) {
        mMustUpdate = true;
        mMatchList = new ArrayList<>();
        if (mMatchListWeakReference != null && mMatchListWeakReference.get() != null)
            mMatchListWeakReference.get().showLoadingCards();
        mSelectedTournament = selectedTournament;
        updateCardData(true, true);
    }

    /**
     * Same steps as updateTournamentChanged, with the tournament read from the key_fav_series
     * extra after CricketUtils validates the intent.
     */
    private BroadcastReceiver mTournamentChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (CricketUtils.isValidTournamentChangedIntent(intent)) {
                mMustUpdate = true;
                mMatchList = new ArrayList<>();
                if (mMatchListWeakReference != null && mMatchListWeakReference.get() != null)
                    mMatchListWeakReference.get().showLoadingCards();
                mSelectedTournament = intent.getExtras().getString("key_fav_series");
                updateCardData(true, true);
            }
        }
    };

    /**
     * Each run refetches without forcing and re-posts itself 30000 ms later while mHasLiveMatch
     * holds; otherwise it removes pending posts.
     */
    private Runnable mPollingRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.post(() -> {
                if (mHasLiveMatch) {
                    PALog.i(TAG, "**PollingHandler - user in AppVault and list has live match**");
                    updateCardData(false, false);
                    mHandler.postDelayed(mPollingRunnable, 30000L);
                } else {
                    mHandler.removeCallbacks(mPollingRunnable);
                }
            });
        }
    };

    /**
     * On reconnect, forces a fetch only when no match data is held.
     */
    private BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Network.isNetWorkConnected(mContext)) {
                updateCardData(!matchListHaveData(), false);
            }
        }
    };

    /**
     * Implemented by the card UI to show loading, a fresh list, or cached data when offline.
     */
    public interface IUpdateMatchList {
        void updateMatchList(List<Match> matchList);

        void showLoadingCards();

        void onShowCachedDataOnNoNetwork(List<Match> matchList);
    }
}
