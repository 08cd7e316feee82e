/*
 * Slides a hidden-apps panel in from the left of the app drawer and back out, either by direct
 * calls or by touch gestures. The launcher first asks onControllerInterceptTouchEvent whether a
 * horizontal swipe points toward opening or closing, then passes the events to a GestureDetector
 * whose fling listener calls showHideView or hideHideView. Both paths move three views together:
 * the panel, the drawer placeholder and the search bar. setUpView must run before any show, hide
 * or animation frame, because each of those paths dereferences the views it stores.
 */
package com.miui.home.launcher.allapps.hideapps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.miui.home.R;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.animate.MAMLInterpolater;
import com.miui.home.launcher.compat.SystemBarsManagerCompat;
import com.miui.home.launcher.util.HideAppsLockUtils;
import com.miui.home.launcher.util.TouchController;
import com.miui.home.settings.background.DrawerColorProvider;

public class HideAppsTransitionController implements TouchController{
    /**
     * Duration in milliseconds of both the enter and the exit slide.
     */
    private static final long ANIM_TIME = 1000;
    /**
     * Message code the fling listener posts as a pending-fling marker; nothing handles it, and
     * only its presence in the queue is checked.
     */
    private static final int FLING_TAG = 1;
    /**
     * Window in milliseconds within which a second fling must follow the first to open the panel.
     */
    private static final int DOUBLE_FLING_TIMEOUT = 500;
    private float  mInitialMotionX;
    private float mLastMotionX;
    private float mInitialMotionY;
    private float mLastMotionY;
    private int mTouchSlop;
    private static final int INVALID_POINTER = -1;
    private int mActivePointerId = INVALID_POINTER;
    private HideAppsContainerView mHideAppsContainerView;
    private AllAppsContainerView mAllAppsContainerView;
    private ValueAnimator mEnterAnimtor = new ValueAnimator();
    private ValueAnimator mExitAnimtor = new ValueAnimator();
    private View mAllAppsViewPlaceHolder;
    private View mSearcherBarView;

    public HideAppsTransitionController(Context context) {
        // Paging slop, the distance a finger must move before the intercept check counts a swipe
        // as horizontal.
        mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(context));
        mGestureDetector = new GestureDetector(context, new HideAppsSimpleOnGestureListener());
        mEnterAnimtor.setDuration(ANIM_TIME);
        mExitAnimtor.setDuration(ANIM_TIME);
        // Both animators share one interpolator and one duration, so opening and closing follow
        // the same curve.
        MAMLInterpolater.QuintEaseOutInterpolater interpolater = new MAMLInterpolater.QuintEaseOutInterpolater();
        mEnterAnimtor.setInterpolator(interpolater);
        mExitAnimtor.setInterpolator(interpolater);
        mEnterAnimtor.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The value runs from 0 to the panel width on enter. The panel sits at value minus
                // width, so it starts fully off the left edge, while the placeholder and search
                // bar shift right by the same amount; with a 1080 px panel and a value of 540, the
                // panel is at -540 and the other two views are at 540, so their edges stay
                // touching.
                float value = (float) animation.getAnimatedValue();
                mHideAppsContainerView.setTranslationX(-mHideAppsContainerView.getWidth() + value);
                mAllAppsViewPlaceHolder.setTranslationX(value);
                mSearcherBarView.setTranslationX(value);
            }
        });
        mEnterAnimtor.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mHideAppsContainerView.onEnter();
                mAllAppsContainerView.setHideView(true);
            }
            @Override
            public void onAnimationStart(Animator animation) {
                mHideAppsContainerView.setVisibility(View.VISIBLE);
            }
        });
        mExitAnimtor.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Same mapping as the enter slide, with the value running from the width back to
                // 0.
                float value = (float) animation.getAnimatedValue();
                mHideAppsContainerView.setTranslationX(-mHideAppsContainerView.getWidth() + value);
                mAllAppsViewPlaceHolder.setTranslationX(value);
                mSearcherBarView.setTranslationX(value);
            }
        });
        mExitAnimtor.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mHideAppsContainerView.onExit();
                mHideAppsContainerView.setVisibility(View.GONE);
                mAllAppsContainerView.setHideView(false);
            }
        });

    }

    /**
     * Does nothing when the drawer is not in the hidden view or an exit slide is already running.
     */
    public void hideHideView(boolean isTransition){
        if (!mAllAppsContainerView.isInHideView() || mExitAnimtor.isRunning())
            return;
        if (!isTransition) {
            // The instant path does at once what the exit end listener does, and also zeroes the
            // placeholder and search bar offsets the animation would have reached.
            mHideAppsContainerView.onExit();
            mHideAppsContainerView.setVisibility(View.GONE);
            mAllAppsViewPlaceHolder.setTranslationX(0);
            mSearcherBarView.setTranslationX(0);
            mAllAppsContainerView.setHideView(false);
        }else {
            mExitAnimtor.setFloatValues(mHideAppsContainerView.getWidth(), 0);
            mExitAnimtor.start();
        }
        // Colours and search results are restored at once, without waiting for the exit slide to
        // end.
        mAllAppsContainerView.setAllAppsBackgroundColor(DrawerColorProvider.sInstance.getDrawerBackgroundColor());
        mAllAppsContainerView.updateStatusBarColorAccordingToBackground();
        DrawerColorProvider.sInstance.resumeSearchResultFromHideApps(MainApplication.getInstance());
    }

    public boolean isAnimRunning(){
        return mEnterAnimtor.isRunning() || mExitAnimtor.isRunning();
    }






    /**
     * ACTION_DOWN only records the start point and the pointer. ACTION_MOVE claims the gesture
     * when it is horizontal and points the right way, and every other action returns false.
     */
    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent motionEvent){
        final int action = motionEvent.getAction();
        boolean handled = false;

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE: {
                if (mActivePointerId != INVALID_POINTER) {
                    final int pointerIndex = MotionEventCompat.findPointerIndex(motionEvent, mActivePointerId);
                    // The tracked pointer is not in this event, so the move is ignored.
                    if (pointerIndex == -1) {
                        break;
                    }
                    final float x = MotionEventCompat.getX(motionEvent, pointerIndex);
                    final float dx = x - mLastMotionX;
                    final float xDiff = Math.abs(dx);
                    final float y = MotionEventCompat.getY(motionEvent, pointerIndex);
                    // Vertical drift is measured from the down point, while horizontal travel is
                    // measured from mLastMotionX.
                    final float yDiff = Math.abs(y - mInitialMotionY);
                    // Horizontal means beyond the slop and more than twice the vertical drift:
                    // with a slop of 16, a dx of 30 with a yDiff of 10 passes (15 > 10), while a
                    // yDiff of 20 fails.
                    if (xDiff > mTouchSlop && 0.5f * xDiff > yDiff) {
                        // The reference point snaps to one slop past the down point in the swipe
                        // direction, so later moves are measured from where the swipe began to
                        // count.
                        mLastMotionX = dx > 0 ? mInitialMotionX + mTouchSlop : mInitialMotionX - mTouchSlop;
                        mLastMotionY = y;

                        // Only a rightward swipe while the panel is closed, or a leftward swipe
                        // while it is open, is claimed; swipes the other way pass through.
                        if ((!mAllAppsContainerView.isInHideView() && dx > 0) || (mAllAppsContainerView.isInHideView() && dx < 0)) {
                            handled = true;
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                // Remember location of down touch
                mLastMotionX = mInitialMotionX = motionEvent.getX();
                mLastMotionY = mInitialMotionY = motionEvent.getY();
                // Later moves find the pointer by this id rather than by index.
                mActivePointerId = MotionEventCompat.getPointerId(motionEvent, 0);
                break;
            }
        }
        return handled;
    }

    @Override
    public boolean onControllerTouchEvent(MotionEvent motionEvent) {
        // The return value is the detector's result, which for a fling is the listener's return
        // value.
        return mGestureDetector.onTouchEvent(motionEvent);
    }

    private GestureDetector mGestureDetector;

    /**
     * Closing takes one leftward fling; opening takes two flings within DOUBLE_FLING_TIMEOUT, the
     * second of them rightward.
     */
    class HideAppsSimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener{
        private Handler mHandler = new Handler();
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                float velocityX, float velocityY) {
            boolean ret = false;
            // Mostly vertical flings are left to other handlers.
            if (Math.abs(velocityX) < Math.abs(velocityY))
                return ret;
            if (mAllAppsContainerView.isInHideView()) {
                if (velocityX < 0) {
                    hideHideView(true);
                    ret = true;
                }
            } else {
                // A pending FLING_TAG means an earlier fling happened less than
                // DOUBLE_FLING_TIMEOUT ago. For example, a fling at 0 ms finds none, posts one and
                // returns false; a rightward fling at 300 ms finds it, removes it and opens the
                // panel; at 700 ms the marker has expired, so that fling only posts a new one.
                ret = mHandler.hasMessages(FLING_TAG);
                if (ret) {
                    mHandler.removeMessages(FLING_TAG);
                }

                // A leftward second fling still returns true but re-arms the marker, so it can
                // start a new pair.
                if (ret && velocityX > 0) {
                    showHideView(true);
                } else {
                    mHandler.sendEmptyMessageDelayed(FLING_TAG, DOUBLE_FLING_TIMEOUT);
                }
            }
            return ret;
        }

    }

    public void setUpView(AllAppsContainerView allAppsContainerView, HideAppsContainerView hideAppsContainerView,
                          View allAppsViewPlaceHolder, View searcherBar) {
        mAllAppsContainerView = allAppsContainerView;
        mHideAppsContainerView = hideAppsContainerView;
        mAllAppsViewPlaceHolder = allAppsViewPlaceHolder;
        mSearcherBarView = searcherBar;
    }

    /**
     * Returns early when the panel is already open or an enter slide is running.
     */
    public void showHideView(boolean isTransition){
        if (mAllAppsContainerView.isInHideView() || mEnterAnimtor.isRunning())
            return;

        HideAppsLockUtils.setNoMoreShowGuideView();
        if (isTransition) {
            // The panel is placed at its off-screen start before the animator runs, so the first
            // frame does not show it at an old offset.
            mHideAppsContainerView.setTranslationX(-mHideAppsContainerView.getWidth());
            mEnterAnimtor.setFloatValues(0, mHideAppsContainerView.getWidth());
            mEnterAnimtor.start();
        }else{
            // The instant path sets the end positions of the enter slide and runs the work of its
            // start and end listeners directly.
            mHideAppsContainerView.setTranslationX(0);
            mAllAppsViewPlaceHolder.setTranslationX(mHideAppsContainerView.getWidth());
            mSearcherBarView.setTranslationX(mHideAppsContainerView.getWidth());
            mHideAppsContainerView.setVisibility(View.VISIBLE);
            mHideAppsContainerView.onEnter();
            mAllAppsContainerView.setHideView(true);
        }
        // The drawer colour, light system bars and search results switch at once, not when the
        // slide ends.
        mAllAppsContainerView.setAllAppsBackgroundColor(ContextCompat.getColor(mAllAppsContainerView.getContext(),
                R.color.color_drawer_bg));
        SystemBarsManagerCompat.activateLightSystemBarsOnLauncher(true);
        DrawerColorProvider.sInstance.updateSearchResultForHideApps(MainApplication.getInstance());
    }
}
