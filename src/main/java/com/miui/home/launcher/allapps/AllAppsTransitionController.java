/*
 * Slides the drawer over the home screen and back, either on request or from vertical flings.
 * onDispatchTouchEvent only watches the window's touches: it feeds each one to a GestureDetector,
 * so the touches still reach the views underneath. A fast upward fling opens the drawer through
 * the launcher's showAppsView. A fast downward fling calls hide. show and hide swap visibility
 * between the drawer and the workspace and move the drawer along Y, and mHiding lets show take
 * over a drawer that is still sliding out. Touches are ignored until setupViews has supplied the
 * container.
 */
package com.miui.home.launcher.allapps;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.compat.SystemBarsManagerCompat;

/**
 * Opens the drawer over the home screen with an upward fling, and closes it with a downward fling
 * when its content is at the top. The drawer slides in from the bottom.
 */
public class AllAppsTransitionController {
    /**
     * Length in milliseconds of both the opening and the closing slide.
     */
    private static final long ANIM_DURATION = 250;

    private final Launcher mLauncher;
    private final GestureDetector mDetector;
    private final int mMinFlingVelocity;
    private AllAppsContainerView mAppsView;
    /**
     * Set at each ACTION_DOWN; the whole gesture then uses it to decide whether a downward fling
     * may close the drawer.
     */
    private boolean mDownAllowsClose;
    /**
     * True from the start of an animated hide until onHidden runs; during that time isVisible is
     * still true.
     */
    private boolean mHiding;
    private int mAllAppsBackgroundColor;

    public AllAppsTransitionController(Launcher launcher) {
        mLauncher = launcher;
        // Four times the platform's minimum fling speed, so that ordinary drags and slow swipes
        // never toggle the drawer.
        mMinFlingVelocity = ViewConfiguration.get(launcher).getScaledMinimumFlingVelocity() * 4;
        mDetector = new GestureDetector(launcher, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings that are too slow, or more horizontal than vertical, are rejected, so
                // horizontal page swipes never open or close the drawer.
                if (Math.abs(velocityY) < mMinFlingVelocity || Math.abs(velocityY) < Math.abs(velocityX)) {
                    return false;
                }
                // A negative velocityY means the finger moved up the screen. Opening goes through
                // the launcher rather than show, and it is blocked while the launcher is in
                // editing mode.
                if (velocityY < 0 && !isVisible() && !mLauncher.isInEditing()) {
                    mLauncher.showAppsView(true, true);
                    return true;
                } else if (velocityY > 0 && isVisible() && mDownAllowsClose) {
                    hide(true);
                    return true;
                }
                return false;
            }
        });
    }

    public void setupViews(AllAppsContainerView appsView) {
        mAppsView = appsView;
    }

    public boolean isVisible() {
        return mAppsView != null && mAppsView.getVisibility() == View.VISIBLE;
    }

    /**
     * Watches every touch of the window; never takes it from the views under the finger.
     */
    public void onDispatchTouchEvent(MotionEvent ev) {
        if (mAppsView == null) {
            return;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Closing is allowed only when the drawer is open, is not showing its hide view, and
            // its container says this touch should scroll the container.
            mDownAllowsClose = isVisible() && !mAppsView.isInHideView() && mAppsView.shouldContainerScroll(ev);
        }
        // Every event goes to the detector, including ACTION_DOWN, which it needs to track the
        // gesture. Its result is dropped, so the event carries on to the views below.
        mDetector.onTouchEvent(ev);
    }

    public void show(boolean animated) {
        // An open drawer that is not sliding out is left alone. A drawer that is still hiding
        // falls through, so the slide-in restarts from where the hide stopped.
        if (isVisible() && !mHiding) {
            return;
        }
        mHiding = false;
        mAppsView.setVisibility(View.VISIBLE);
        mLauncher.getWorkspace().setVisibility(View.INVISIBLE);
        // Cancelling also stops a running hide, and ViewPropertyAnimator does not run an end
        // action after a cancel, so onHidden cannot make the drawer GONE after it has been
        // reopened.
        mAppsView.animate().cancel();
        if (animated) {
            // The drawer starts one full height below its place. Before its first layout its
            // height is 0, so the screen height is used instead.
            mAppsView.setTranslationY(mAppsView.getHeight() > 0 ? mAppsView.getHeight() : mLauncher.getResources().getDisplayMetrics().heightPixels);
            mAppsView.animate().translationY(0).setDuration(ANIM_DURATION).start();
        } else {
            mAppsView.setTranslationY(0);
        }
        mAppsView.onShow();
        mAppsView.updateStatusBarColorAccordingToBackground();
        // The navigation bar takes the drawer's colour while the drawer is open.
        mLauncher.getWindow().setNavigationBarColor(mAllAppsBackgroundColor);
    }

    public void hide(boolean animated) {
        if (!isVisible()) {
            return;
        }
        mAppsView.hideKeyboard();
        mAppsView.onHide();
        // The workspace is made visible at once, so it shows behind the drawer while the drawer
        // slides down.
        mLauncher.getWorkspace().setVisibility(View.VISIBLE);
        mAppsView.animate().cancel();
        if (animated) {
            mHiding = true;
            mAppsView.animate().translationY(mAppsView.getHeight()).setDuration(ANIM_DURATION)
                    .withEndAction(this::onHidden).start();
        } else {
            onHidden();
        }
    }

    /**
     * Runs at the end of the slide-out, or straight away when hide is not animated.
     */
    private void onHidden() {
        mHiding = false;
        mAppsView.setVisibility(View.GONE);
        // Translation is put back to 0 after the drawer is GONE, so the next unanimated show
        // starts from its resting place.
        mAppsView.setTranslationY(0);
        mAppsView.reset();
        SystemBarsManagerCompat.autoActivateSystemBarsOnLauncher();
        // The colour int 0 is fully transparent.
        mLauncher.getWindow().setNavigationBarColor(0);
    }

    /**
     * The drawer's colour, used for the navigation bar while the drawer is open.
     */
    public void setAllAppsBackgroundColor(int color) {
        // The colour is kept even while the drawer is closed, and show applies it the next time
        // the drawer opens.
        mAllAppsBackgroundColor = color;
        if (isVisible()) {
            mLauncher.getWindow().setNavigationBarColor(color);
        }
    }
}
