/*
 * Shows the tournament list so the user can pick one, and hands a changed pick to the match-list
 * code when the screen pauses. onResume registers this activity with the shared
 * CricketResponseReceiver and TournamentDataManager. It then loads the cached list on a background
 * thread and posts the result to the main thread through mHandler. An empty cache leads to a
 * server fetch when online, or else to the no-network view and a pending flag that
 * onNetworkConnected later consumes. Server errors retry a bounded number of times, and onPause
 * unregisters both hooks and commits the selection.
 */
package com.mi.android.dratalin.assistant.cards.cricket.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.cards.cricket.adapter.CricketTournamentAdapter;
import com.mi.android.dratalin.assistant.cards.cricket.bean.Tournament;
import com.mi.android.dratalin.assistant.cards.cricket.interfaces.IUpdateTournamentList;
import com.mi.android.dratalin.assistant.cards.cricket.manager.CricketDataManager;
import com.mi.android.dratalin.assistant.cards.cricket.manager.TournamentDataManager;
import com.mi.android.dratalin.assistant.cards.cricket.receiver.CricketResponseReceiver;
import com.mi.android.dratalin.assistant.cards.cricket.receiver.ITournamentListReceiver;
import com.mi.android.dratalin.assistant.cards.cricket.request.CricketRequestManager;
import com.mi.android.dratalin.assistant.cards.cricket.utils.CricketUtils;
import com.mi.android.dratalin.assistant.manager.ThreadDispatcher;
import com.mi.android.dratalin.assistant.stock.activity.StockBaseActivity;
import com.mi.android.dratalin.assistant.util.Network;
import com.mi.android.dratalin.assistant.util.PALog;
import com.mi.android.dratalin.assistant.util.Preference;
import com.mi.android.dratalin.assistant.widget.CustomActionBar;

import java.util.Calendar;
import java.util.List;

public class CricketSettingActivity extends StockBaseActivity implements ITournamentListReceiver, IUpdateTournamentList {

    private final String TAG = CricketSettingActivity.class.getSimpleName();
    /**
     * Must keep the value of CricketConstant.KEY_TOURNAMENT_LIST, the key the fetch code caches
     * under, or the cache is never found.
     */
    private static final String KEY_TOURNAMENT_LIST = "cricket_tournament_list";
    /**
     * With the <= check, retries happen at counts 0 and 1, so at most two run in a row before a
     * success resets the count.
     */
    private static final int MAX_RETRY = 1;
    private LinearLayout mLlNoNetworkView;
    private RecyclerView mTournamentListView;
    /**
     * Bound to the main looper, since activities are built on the main thread, so result callbacks
     * and posted cache results both run there.
     */
    private Handler mHandler = new Handler();
    private CricketResponseReceiver mResponseReceiver = new CricketResponseReceiver(mHandler);
    /**
     * Must be the same list the adapter shows, because item clicks index into it.
     */
    private List<Tournament> mTournamentList;
    private CricketTournamentAdapter mTournamentAdapter;
    private CustomActionBar mActionBar;
    private String mSelectedTournament;
    /**
     * The tournament tapped during this session; it stays null until a tap and is compared with
     * mSelectedTournament in onPause.
     */
    private String mCurSelectedTournament;
    /**
     * Set when a fetch could not go out; the next connect event clears it and fetches.
     */
    private boolean mPendingServerRequest;
    private int mNetworkRetry;

    @Override
    public void fetchTournamentListFromServer() {
        // Passing true skips the same-day check, so this always starts the service.
        CricketRequestManager.getInstance().makeIntentCallForTournamentList(this, true, mResponseReceiver);
    }

    private void getCachedTournamentList() {
        // The Preference read and the parsing run in the background; views are touched only inside
        // the posted block.
        ThreadDispatcher.Instance.runInBackground(() -> {
            mSelectedTournament = CricketUtils.getSelectedTournament(getApplicationContext());
            String tourListStr = Preference.getString(this, KEY_TOURNAMENT_LIST, "");
            List<Tournament> list = CricketUtils.parseAndGetTournamentList(tourListStr);
            mHandler.post(() -> {
                if (list != null && !list.isEmpty()) {
                    mTournamentList = list;
                    updateListView(list);
                } else if (Network.isNetWorkConnected(this)) {
                    fetchTournamentListFromServer();
                } else {
                    mLlNoNetworkView.setVisibility(View.VISIBLE);
                    mPendingServerRequest = true;
                }
            });
        });
    }

    /**
     * Creates the adapter on first use with the saved selection; later calls only pass the new
     * list to updateList.
     */
    private void updateListView(List<Tournament> list) {
        mLlNoNetworkView.setVisibility(View.GONE);
        if (mTournamentAdapter != null) {
            mTournamentAdapter.updateList(list);
        } else {
            mTournamentAdapter = new CricketTournamentAdapter(list, mSelectedTournament);
            mTournamentListView.setAdapter(mTournamentAdapter);
            mTournamentAdapter.setOnItemClickListener(position ->
                    mCurSelectedTournament = mTournamentList.get(position).getTournamentSlug());
        }
    }

    private void updateMatchListBasedOnTournamentSelected() {
        PALog.d(TAG, "updateMatchListBasedOnTournamentSelected called");
        // Only a tap on a different tournament is reported; no tap, or tapping the saved one
        // again, changes nothing.
        if (mCurSelectedTournament != null && !mCurSelectedTournament.equals(mSelectedTournament)) {
            PALog.d(TAG, "tournamentId selected: " + mCurSelectedTournament);
            CricketDataManager.getInstance(this).updateTournamentChanged(mCurSelectedTournament);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ms_activity_cricket_setting;
    }

    @Override
    protected int getStatusBarColor() {
        return Color.WHITE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_activity_cricket_setting);
        mActionBar = (CustomActionBar) findViewById(R.id.action_bar);
        mActionBar.setTitle(getString(R.string.ms_cricket_title));
        mActionBar.showTitleText(true);
        mActionBar.setBackGroundColor(R.color.white);
        mActionBar.setOnBackPressListener((view) -> {
            finish();
        });
        mLlNoNetworkView = (LinearLayout) findViewById(R.id.no_network_view);
        mTournamentListView = (RecyclerView) findViewById(R.id.lv_tournament_list);
        // The layout manager refuses vertical scrolling, so the list does not scroll by itself.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mTournamentListView.setLayoutManager(layoutManager);
        mTournamentListView.setFocusable(false);
        mTournamentListView.setNestedScrollingEnabled(false);
    }

    @Override
    public void onError() {
        PALog.e(TAG, "Tournament api on error");
        // Trace: online with a count of 0, an error retries and the count becomes 1; a second
        // error retries and it becomes 2; a third error only leaves the view shown and the request
        // pending. Offline, it just waits for onNetworkConnected.
        mPendingServerRequest = true;
        mLlNoNetworkView.setVisibility(View.VISIBLE);
        if (!Network.isNetWorkConnected(this)) {
            mPendingServerRequest = true;
        } else if (mNetworkRetry <= MAX_RETRY) {
            mNetworkRetry++;
            fetchTournamentListFromServer();
        }
    }

    @Override
    protected void onNetworkConnected(boolean netWorkConnected) {
        super.onNetworkConnected(netWorkConnected);
        if (netWorkConnected && mPendingServerRequest) {
            // Cleared before fetching, so a second connect event does not start another fetch.
            mPendingServerRequest = false;
            fetchTournamentListFromServer();
        }
    }

    @Override
    protected void onPause() {
        // Late results are then dropped by the receiver's null check instead of reaching a paused
        // screen.
        mResponseReceiver.setReceiver(null);
        TournamentDataManager.getInstance(this).setTournamentUpdateListener(null);
        // Committing here covers every way of leaving the screen, including the action bar back
        // button.
        updateMatchListBasedOnTournamentSelected();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The hooks are set before loading, so a fetch started by getCachedTournamentList has
        // somewhere to deliver.
        mResponseReceiver.setReceiver(this);
        TournamentDataManager.getInstance(this).setTournamentUpdateListener(this);
        getCachedTournamentList();
    }

    /**
     * Callback with the received tournament list.
     *
     * @param list fetched tournament list
     */
    @Override
    public void onTournamentListFetched(List<Tournament> list) {
        PALog.i(TAG, "onTournamentListFetched");

        // A success ends the retry sequence.
        mNetworkRetry = 0;
        // A null list leaves the current list on screen.
        if (list != null) {
            mTournamentList = list;
            updateListView(mTournamentList);
        }
    }

    /**
     * The list the card's background fetch brought while this screen is shown.
     */
    @Override
    public void updateTournamentList(List<Tournament> tournamentList) {
        // Lists from the background fetch take the same path, so they also reset the retry count.
        onTournamentListFetched(tournamentList);
    }

    /**
     * Records the time of the last successful tournament list fetch.
     */
    @Override
    public void updateFetchTime() {
        PALog.i(TAG, "updating last fetch time for tournament list");
        // CricketRequestManager compares this time in the same-day check of
        // makeIntentCallForTournamentList. The receiver calls this method before delivering the
        // list.
        long curTimeInMillis = Calendar.getInstance().getTimeInMillis();
        CricketRequestManager.getInstance().setLastTournamentFetchTimeInMillis(curTimeInMillis);
    }
}
