/*
 * Hosts the assistant screen, a RecyclerView of cards filled by AssistAdapter. The first onEnter
 * migrates old data and then loads the ordered list of added cards on an IO thread. The list is
 * delivered to the adapter on the main thread. Later enter, exit, pause, resume and destroy calls
 * are forwarded to the adapter. The running load is kept as a Disposable so destroy and
 * reloadAllCard can cancel it, and touch handling asks the parent not to intercept mostly vertical
 * moves.
 */
package com.mi.android.dratalin.assistant.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.mi.android.newsflow.env.NewsPreference;
import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.adapter.AssistAdapter;
import com.mi.android.dratalin.assistant.cards.data.AssistantOldDataManager;
import com.mi.android.dratalin.assistant.cards.settings.SettingsData;
import com.mi.android.dratalin.assistant.interfaces.AssistLifeCycle;
import com.mi.android.dratalin.assistant.model.CardSource;
import com.mi.android.dratalin.assistant.util.AssistHolderController;
import com.mi.android.dratalin.assistant.util.PALog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class PocoAssistHolderView extends FrameLayout implements AssistLifeCycle {
    private static final String TAG = "PocoAssistHolderView";
    /**
     * Ratio of vertical to horizontal movement above which the parent is told not to intercept.
     */
    public static final float RATE_MOVE = 0.3f;

    private LinearLayoutManager mLayoutManager;
    private Disposable mAssistTask;
    private AssistAdapter mAdapter;
    /**
     * False until the first onEnter starts the card load.
     */
    private boolean mIsInited;
    private RecyclerView mAssistRecycleView;
    private LayoutInflater mInflater;
    private FrameLayout mContainer;
    /**
     * Coordinates of the latest ACTION_DOWN, used as the gesture's start.
     */
    private float mLastMotionY = 0;
    private float mLastMotionX = 0;

    public PocoAssistHolderView(Context context) {
        this(context, null);
    }

    public PocoAssistHolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The controller is told about this view before its layout is inflated.
        AssistHolderController.getInstance().onCreate(context, this);
        initParams();
        initView();
    }

    private void cancelCardLoadTask() {
        if (mAssistTask != null && !mAssistTask.isDisposed()) {
            mAssistTask.dispose();
        }
    }

    private void initParams() {
        mInflater = LayoutInflater.from(getContext());
    }

    private void initView() {
        // With a root given, inflate attaches the layout and returns the root. mContainer is
        // therefore this view itself, and the alpha animation fades the whole holder.
        mContainer = (FrameLayout) mInflater.inflate(R.layout.ms_assist_screen, this);
        mAssistRecycleView = findViewById(R.id.card_list);
        mLayoutManager = new LinearLayoutManager(getContext());
        mAssistRecycleView.setLayoutManager(mLayoutManager);
        mAdapter = new AssistAdapter(getContext());
        mAssistRecycleView.setAdapter(mAdapter);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        return super.fitSystemWindows(insets);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void onInsetsChanged(Rect insets) {
        setPadding(0, 0, 0, insets.bottom);
    }

    /**
     * Builds the card list only when subscribed, so it runs on the scheduler chosen in
     * loadAllCard; it emits a single list.
     */
    Observable<List<CardSource>> loadCardTask() {
        return Observable.create(emitter ->
                emitter.onNext(SettingsData.getInstance().getAddedOrderedCardList(getContext())));
    }

    @Override
    public void onEnter() {
        // The first enter only starts the load; the adapter gets onEnter from the second call on.
        if (!mIsInited) {
            mIsInited = true;
            loadAllCard();
        } else {
            mAdapter.onEnter();
        }
    }


    @Override
    public void onExit() {
        mAdapter.onExit();
    }

    @Override
    public void onPause() {
        PALog.d(TAG, "onPause: ");
        mAdapter.onPause();
    }

    @Override
    public void onResume() {
        PALog.d(TAG, "onResume: ");
        mAdapter.onResume();
    }

    private void loadAllCard() {
        // Migration must finish before the list is read. Errors are swallowed, so the adapter
        // keeps whatever data it had.
        mAssistTask = AssistantOldDataManager.getInstance().migrateDataFromOldVersion(getContext())
                .flatMap(migrated -> loadCardTask())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> mAdapter.setData(list), throwable -> {
                });
    }

    @Override
    public void onDestroy() {
        PALog.d(TAG, "onDestroy: ");
        // Disposing first keeps a late result from reaching an adapter that has been destroyed.
        cancelCardLoadTask();
        mAdapter.onDestroy();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        PALog.i(TAG, "onAttachedToWindow");
        AssistHolderController.getInstance().onAttachedCards();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        PALog.i(TAG, "onDetachedFromWindow: ");
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        PALog.d(TAG, "onWindowVisibilityChanged: " + visibility);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        PALog.d(TAG, "onVisibilityChanged: " + visibility);
    }


    /**
     * 播放透明度动画
     *
     * @param isReverseAnim true to fade the container out, false to fade it in
     */
    public void playAlphaAnimation(boolean isReverseAnim) {
        if (mContainer != null) {
            // Fading out starts from 1 even if alpha is in between, and ends held at 0 over 300
            // ms. Fading in starts at 0.1 over 500 ms, and each fade is skipped when alpha already
            // equals its target.
            if (isReverseAnim && mContainer.getAlpha() != 0) {
                ObjectAnimator.ofFloat(mContainer, "alpha", 1, 0, 0).setDuration(300).start();
            } else if (!isReverseAnim && mContainer.getAlpha() != 1) {
                ObjectAnimator.ofFloat(mContainer, "alpha", 0.1f, 1).setDuration(500).start();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Distances are measured from the previous down before it is updated, so on ACTION_DOWN
        // they refer to the prior gesture.
        float diffX = Math.abs(event.getX() - mLastMotionX);
        float diffY = Math.abs(event.getY() - mLastMotionY);
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            mLastMotionX = event.getX();
            mLastMotionY = event.getY();
        }
        // E.g. dx 10 and dy 4: 4 > 3, so the parent is blocked; with dy 2 the parent may
        // intercept.
        if(diffY > diffX * RATE_MOVE) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }else{
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        // Interception by this view itself stays at the FrameLayout default.
        return super.onInterceptTouchEvent(event);
    }

    public void disableNewFlow() {
        // disable news flow
        NewsPreference.setEnableNews(false);
    }

    public void enableNewFlow() {
        // enable news flow
        NewsPreference.setEnableNews(true);
    }

    public void reloadAllCard() {
        // mIsInited stays true; cancelling the old load first means only the new result reaches
        // the adapter.
        cancelCardLoadTask();
        loadAllCard();
    }
}
