/*
 * Shows cricket matches in a horizontal list, fed by a shared match data manager and kept in step
 * with a tournament manager. bindView, onAttachedToWindow and onResume make this view the match
 * listener and request data. The manager answers through updateMatchList or
 * onShowCachedDataOnNoNetwork, and both end in refreshView, which chooses between the main, empty
 * and no-network layouts and posts the list to the adapter. onExit and onDetachedFromWindow drop
 * the listener and the receivers again, and the mUpdateCardCalled flag keeps onResume from sending
 * a request of its own while a bind request is still unanswered.
 */
package com.mi.android.dratalin.assistant.cards.cricket.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.cards.cricket.adapter.CricketMatchAdapter;
import com.mi.android.dratalin.assistant.cards.cricket.bean.Match;
import com.mi.android.dratalin.assistant.cards.cricket.manager.CricketDataManager;
import com.mi.android.dratalin.assistant.cards.cricket.manager.TournamentDataManager;
import com.mi.android.dratalin.assistant.cards.cricket.utils.CricketUtils;
import com.mi.android.dratalin.assistant.model.CardSource;
import com.mi.android.dratalin.assistant.util.MSAnalytic;
import com.mi.android.dratalin.assistant.util.PALog;
import com.mi.android.dratalin.assistant.view.BaseView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class NewCricketCardView extends BaseView implements View.OnClickListener, CricketDataManager.IUpdateMatchList {

    private final String TAG = NewCricketCardView.class.getSimpleName();

    private LinearLayout mLMainView;
    private LinearLayout mLlEmptyView;
    private LinearLayout mLlNoNetworkView;

    private CricketHorizontalListView mMatchListView;
    private RecyclerView mCricketMatchRecyclerView;

    private CricketMatchAdapter mMatchAdapter;

    private TextView mBtnCricketFixtures;
    private TextView mBtnCricketNews;

    /**
     * Set to true by bindView and back to false by refreshView or clear; while it is true,
     * onResume sends no request.
     */
    private boolean mUpdateCardCalled;

    /**
     * Field initializers run after the BaseView constructor returns, so getContext() already
     * returns the context given to the constructor.
     */
    private CricketDataManager mCricketDataManager = CricketDataManager.getInstance(getContext());
    private TournamentDataManager mTournamentDataManager = TournamentDataManager.getInstance(getContext());

    public NewCricketCardView(Context context, AttributeSet set) {
        super(context, set);
    }

    /**
     * Undoes bindView, dropping the listener so later manager callbacks no longer reach this view;
     * the match manager's receiver stays registered until onDetachedFromWindow.
     */
    private void clear() {
        mTournamentDataManager.unregisterReceiver();
        mUpdateCardCalled = false;
        mCricketDataManager.setMatchUpdateListener(null);
        mCricketDataManager.leavingOrCardNotInFocus();
    }

    private void enableButtons() {
        mBtnCricketFixtures = findViewById(R.id.btn_cricket_fixtures);
        mBtnCricketNews = findViewById(R.id.btn_cricket_news);
        mBtnCricketFixtures.setOnClickListener(this);
        mBtnCricketNews.setOnClickListener(this);
    }

    /**
     * With a list, the match list is shown, the no-network view hidden, and main replaces empty.
     * Without one, the empty view is shown only if the no-network view is not visible; otherwise
     * main stays shown, so the no-network state wins over the empty state.
     */
    private void toggleViews(boolean isMatchListAvail) {
        if (isMatchListAvail) {
            mMatchListView.setVisibility(View.VISIBLE);
            mLlNoNetworkView.setVisibility(View.GONE);
        }
        if (!isMatchListAvail && (mLlNoNetworkView.getVisibility() != View.VISIBLE)) {
            mLMainView.setVisibility(View.GONE);
            mLlEmptyView.setVisibility(View.VISIBLE);
        } else {
            mLlEmptyView.setVisibility(View.GONE);
            mLMainView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posted through the list view so setData runs on the UI thread whatever thread the callback
     * came from; false marks real matches, unlike the loading placeholders.
     */
    private void updateListView(final List<Match> matchList) {
        if (mMatchListView != null) {
            mMatchListView.post(() -> mMatchAdapter.setData(matchList, false));
        }
    }

    /**
     * An empty list flagged true lets the adapter draw loading placeholders, after the list is
     * scrolled back to its start.
     */
    private void updateListViewWithLoadingCards() {
        if (mMatchListView != null) {
            mMatchListView.post(() -> {
                mMatchListView.scrollToTop();
                mMatchAdapter.setData(new ArrayList<>(), true);
            });
        }
    }

    /**
     * The first argument to updateCardData is true only when the manager holds no match data yet.
     */
    @Override
    public void bindView(CardSource data) {
        super.bindView(data);
        PALog.d(TAG, "bindView");
        mUpdateCardCalled = true;
        mCricketDataManager.setMatchUpdateListener(this);
        mCricketDataManager.updateCardData(!mCricketDataManager.matchListHaveData(), false);
        mTournamentDataManager.registerReceiver();
        mTournamentDataManager.fetchTournamentListFromServer(false);
    }

    @Override
    public View getContentView() {
        return null;
    }

    @Override
    public boolean hideContent() {
        return false;
    }

    /**
     * Must run before any data arrives, because updateListView and toggleViews use the views and
     * adapter found here.
     */
    @Override
    protected void initView() {
        super.initView();
        mLlEmptyView = findViewById(R.id.cricket_empty_view);
        mLMainView = findViewById(R.id.cricket_main_view);
        mLlNoNetworkView = findViewById(R.id.no_network_view);
        mMatchListView = findViewById(R.id.match_list);
        mCricketMatchRecyclerView = findViewById(R.id.cricket_match_list);
        // Refusing vertical scroll keeps the horizontal list from taking vertical drags inside the
        // scrolling parent.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mCricketMatchRecyclerView.setLayoutManager(linearLayoutManager);
        mMatchAdapter = new CricketMatchAdapter();
        mCricketMatchRecyclerView.setAdapter(mMatchAdapter);
        mCricketMatchRecyclerView.setNestedScrollingEnabled(false);
        mCricketMatchRecyclerView.setHasFixedSize(false);
        enableButtons();
    }

    /**
     * Each button opens a web page in the in-app web activity under a localized title and logs
     * analytics item 2 for fixtures or 3 for news; a null view is tracked and then ignored.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        if (view != null) {
            Context context = getContext();
            if (view.getId() == R.id.btn_cricket_fixtures) {
                CricketUtils.openWebViewActivity(context, context.getString(R.string.ms_cricket_fixtures_label), "https://www.sportskeeda.com/cricket/schedule?key1=micricket");
                MSAnalytic.clickCricketItem(2);
            } else if (view.getId() == R.id.btn_cricket_news) {
                CricketUtils.openWebViewActivity(context, context.getString(R.string.ms_cricket_news_label), "https://m.sportskeeda.com/cricket?key1=micricket");
                MSAnalytic.clickCricketItem(3);
            }
        }
    }

    @Override
    public void onCreate() {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregisterReceiver call in onDetachedFromWindow.
        mCricketDataManager.registerReceiver();
        // Takes back what onDetachedFromWindow's clear() dropped: the match listener, and the
        // response receiver through a new request, so a reply comes here and polling goes on.
        mCricketDataManager.setMatchUpdateListener(this);
        mCricketDataManager.updateCardData(!mCricketDataManager.matchListHaveData(), false);
    }

    @Override
    protected void onDetachedFromWindow() {
        PALog.d(TAG, "onDetachedFromWindow");
        // clear() runs first so the listener is gone before the receiver is unregistered.
        clear();
        mCricketDataManager.unregisterReceiver();
        super.onDetachedFromWindow();
    }

    @Override
    public void onEnter() {
        super.onEnter();
        loadCardData();
    }

    @Override
    public void onExit() {
        super.onExit();
        // Only clears; the match manager's receiver stays registered while the view is still
        // attached.
        clear();
    }

    @Override
    protected void onMenuClick() {
        super.onMenuClick();
        CricketUtils.openSettingPage(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while a bindView request is unanswered; unlike bindView it always passes false
        // as the first argument.
        if (!mUpdateCardCalled) {
            mCricketDataManager.setMatchUpdateListener(this);
            mCricketDataManager.updateCardData(false, false);
        }
    }

    @Override
    public void onShowCachedDataOnNoNetwork(List<Match> matchList) {
        // For a null or empty list, the no-network view is made visible before refreshView, so its
        // toggleViews(false) sees that view and keeps the main view shown instead of switching to
        // the empty view.
        if ((matchList == null) || matchList.isEmpty()) {
            mLlNoNetworkView.setVisibility(View.VISIBLE);
            mMatchListView.setVisibility(View.GONE);
        }
        refreshView(matchList);
    }

    @Override
    public Object queryItemData() {
        PALog.d(TAG, "queryItemData");
        showLoadingCards();
        return mCricketDataManager.getCachedMatchList();
    }

    @Override
    public void refreshView(Object data) {
        // Clearing the flag lets a later onResume send its own request again.
        mUpdateCardCalled = false;
        // Anything that is not a List, null included, counts as no matches; a List is cast without
        // checking its elements.
        if (data instanceof List) {
            List<Match> matchList = (List<Match>) data;
            boolean isMatchListAvail = !matchList.isEmpty();
            toggleViews(isMatchListAvail);
            if (isMatchListAvail) {
                updateListView(matchList);
            }
        } else {
            toggleViews(false);
        }
    }

    @Override
    public void showLoadingCards() {
        // Skipped when the manager already has matches, so they are not replaced by loading cards.
        if (!mCricketDataManager.matchListHaveData()) {
            updateListViewWithLoadingCards();
        }
    }

    @Override
    public void updateMatchList(List<Match> matchList) {
        PALog.i(TAG, "**updateMatchList**");
        refreshView(matchList);
    }

}
