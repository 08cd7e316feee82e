/*
 * Hosts one hide-apps pattern screen at a time, either password setup or unlock, as an overlay
 * that animates in and out. showView inflates the chosen layout, initializes its controller with
 * the options, and makes the holder visible with light system bars and the enter animation.
 * closeView starts the exit animation. Its listener calls onExit when the animation starts; when
 * it ends, the listener hides the holder, calls onHide, drops the view and restores the launcher's
 * system bars.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.miui.home.R;
import com.miui.home.launcher.allapps.hideapps.HideAppsPatternViewController;
import com.miui.home.launcher.animate.MAMLInterpolater;
import com.miui.home.launcher.compat.SystemBarsManagerCompat;
import com.miui.home.launcher.util.AnimationListenerAdapter;

public class HideAppsViewPlaceHolder extends FrameLayout {

    public static final int SETTING_PASSWORD = 0;
    public static final int UNLOCK = 1;

    private Animation mEnterAnim;
    private Animation mExitAnim;

    private HideAppsPatternViewController mCurrentView;

    public HideAppsViewPlaceHolder(Context context) {
        this(context, null);
    }

    public HideAppsViewPlaceHolder(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HideAppsViewPlaceHolder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mEnterAnim = AnimationUtils.loadAnimation(context, R.anim.thumbnail_editing_enter);
        mEnterAnim.setInterpolator(new MAMLInterpolater.CubicEaseOutInterpolater());
        mExitAnim = AnimationUtils.loadAnimation(context, R.anim.thumbnail_editing_exit);
        mExitAnim.setInterpolator(new MAMLInterpolater.CubicEaseOutInterpolater());
        mExitAnim.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                super.onAnimationStart(animation);
                // The listener depends on showView having set mCurrentView; hide starts this
                // animation only while the holder is visible.
                mCurrentView.onExit();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                setVisibility(GONE);
                // onHide runs before removeAllViews, so the controller is still attached when
                // notified, and mCurrentView is cleared only afterwards.
                mCurrentView.onHide();
                removeAllViews();
                mCurrentView = null;
                SystemBarsManagerCompat.autoActivateSystemBarsOnLauncher();
            }
        });
    }

    public void closeView() {
        hide();
    }

    private void show() {
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            SystemBarsManagerCompat.activateLightSystemBarsOnLauncher(true);
            startAnimation(mEnterAnim);
        }
    }

    private void hide() {
        // Skips while an animation attached to this view has already started, so repeated close
        // requests do not restart the exit.
        if (getVisibility() == VISIBLE && (getAnimation() == null || !getAnimation().hasStarted())) {
            startAnimation(mExitAnim);
        }
    }

    public void fitSystemWindows(int left, int top, int right, int bottom) {
        // Left, right and bottom insets become padding, while the current top padding is kept.
        setPadding(left , getPaddingTop(), right, bottom);
    }

    public void showView(int type) {
        showView(type, null);
    }

    public void showView(int type, Bundle options) {
        removeAllViews();
        // Any type other than SETTING_PASSWORD, not only UNLOCK, inflates the unlock layout; the
        // inflated root must be a HideAppsPatternViewController or the cast below fails.
        int layoutId = type == SETTING_PASSWORD ? R.layout.hide_apps_set_password_container_view : R.layout.hide_apps_unlock_container_view;
        View view = LayoutInflater.from(getContext()).inflate(layoutId, null);
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mCurrentView = (HideAppsPatternViewController) view;
        mCurrentView.initialize(options);
        mCurrentView.onShow();
        // show does nothing when already visible, so switching screens while open swaps the
        // content without replaying the enter animation.
        show();
    }

}
