/*
 * Switches the hidden-apps screen between three child pages: a password guide, an unlock page and
 * the app content. currentPage records which one is active. The changeTo methods set visibilities
 * and currentPage together, and touch and enter/exit calls are forwarded to the active page
 * through getView. Moving to content fades the unlock page out instead of hiding it at once. App
 * data, icon pack updates and select or search closing go to the content page. setUpView must
 * follow inflation because it uses the child views found in onFinishInflate.
 */
package com.miui.home.launcher.allapps.hideapps;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.miui.home.R;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.util.AnimationListenerAdapter;
import com.miui.home.launcher.util.HideAppsLockUtils;
import com.miui.home.launcher.util.Slogger;

import java.util.ArrayList;
import java.util.List;

public class HideAppsContainerView extends FrameLayout implements HideAppsViewController {
    private static final String TAG = "HideAppsContainerView";
    public static final int HIDE_APPS_UNLOCK = 0;
    public static final int HIDE_APPS_CONTENT = 1;
    public static final int HIDE_APPS_PASSWORD_GUIDE = 2;

    private HideAppsPasswordGuideView mHideAppsPasswordGuideView;
    private HideAppsUnlockContainerView mHideAppsUnlockContainerView;
    private HideAppsContentContainerView mHideAppsContentContainerView;
    /**
     * Starts at the guide page without touching visibility, so what shows before any change
     * depends on the layout. changeToPasswordGuideView returns early while this is still the
     * value.
     */
    private int currentPage = HIDE_APPS_PASSWORD_GUIDE;
    private Animation mUnlockViewExitAnimation;


    public HideAppsContainerView(@NonNull Context context) {
        this(context, null);
    }

    public HideAppsContainerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds the unlock fade-out once: a 100 ms linear version of the fade_out animation, reused
     * on every switch to content.
     */
    public HideAppsContainerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mUnlockViewExitAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        mUnlockViewExitAnimation.setInterpolator(new LinearInterpolator());
        mUnlockViewExitAnimation.setDuration(100);
        mUnlockViewExitAnimation.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Uses fields found in onFinishInflate. The animation is only started by
                // changeToContentContainerView, which runs after inflation.
                // The unlock page may have been shown again before the fade ended.
                if (isInUnlockPage()) {
                    return;
                }
                // Hides and notifies the unlock page only when the fade ends, so it stays drawn
                // during the fade.
                mHideAppsUnlockContainerView.setVisibility(GONE);
                mHideAppsUnlockContainerView.onHide();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHideAppsPasswordGuideView = findViewById(R.id.hide_apps_password_guide_view);
        mHideAppsUnlockContainerView = findViewById(R.id.hide_apps_unlock_container_view);
        mHideAppsContentContainerView = findViewById(R.id.hide_apps_content_container_view);
    }

    private boolean isInUnlockPage() {
        return currentPage == HIDE_APPS_UNLOCK;
    }

    private boolean isInContentPage() {
        return currentPage == HIDE_APPS_CONTENT;
    }

    private HideAppsViewController getCurrentView() {
        return getView(currentPage);
    }

    /**
     * Maps a page constant to its child; any other value throws, so currentPage must only hold the
     * three constants.
     */
    private HideAppsViewController getView(int targetPage) {
        HideAppsViewController target;
        switch (targetPage) {
            case HIDE_APPS_PASSWORD_GUIDE:
                target = mHideAppsPasswordGuideView;
                break;
            case HIDE_APPS_CONTENT:
                target = mHideAppsContentContainerView;
                break;
            case HIDE_APPS_UNLOCK:
                target = mHideAppsUnlockContainerView;
                break;
            default:
                throw new RuntimeException("Invalid page!");
        }
        return target;
    }

    public void changeToPasswordGuideView() {
        if (currentPage == HIDE_APPS_PASSWORD_GUIDE) {
            Slogger.d(TAG, "current page have already been HIDE_APPS_PASSWORD_GUIDE, do nothing");
            return;
        }
        mHideAppsPasswordGuideView.setVisibility(VISIBLE);
        mHideAppsContentContainerView.setVisibility(GONE);
        mHideAppsUnlockContainerView.setVisibility(GONE);

        currentPage = HIDE_APPS_PASSWORD_GUIDE;
    }

    public void changeToUnlockView() {
        if (currentPage == HIDE_APPS_UNLOCK) {
            Slogger.d(TAG, "current page have already been HIDE_APPS_UNLOCK, do nothing");
            return;
        }
        mHideAppsUnlockContainerView.setVisibility(VISIBLE);
        mHideAppsContentContainerView.setVisibility(GONE);
        mHideAppsPasswordGuideView.setVisibility(GONE);
        currentPage = HIDE_APPS_UNLOCK;
    }

    public void changeToContentContainerView() {
        // Repeated calls while already on content return here, so onShow and the fade run once per
        // arrival.
        if (currentPage == HIDE_APPS_CONTENT) {
            Slogger.d(TAG, "current page have already been HIDE_APPS_CONTENT, do nothing");
            return;
        }
        // The unlock page is faded rather than set GONE here; the listener set in the constructor
        // hides it when the fade ends.
        mHideAppsUnlockContainerView.startAnimation(mUnlockViewExitAnimation);
        mHideAppsPasswordGuideView.setVisibility(GONE);
        mHideAppsContentContainerView.setVisibility(VISIBLE);
        mHideAppsContentContainerView.onShow();
        currentPage = HIDE_APPS_CONTENT;
    }

    /**
     * Passes the insets to the unlock and content pages only; the guide page is not given them.
     */
    public void fitSystemWindows(int left, int top, int right, int bottom) {
        mHideAppsUnlockContainerView.fitSystemWindows(left, top, right, bottom);
        mHideAppsContentContainerView.fitSystemWindows(left, top, right, bottom);
    }

    /**
     * Empty: show and hide work for the child pages is done by the changeTo methods and the fade
     * listener.
     */
    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    /**
     * Asks the content page whichever page is active, unlike closeHideAppsSelectView, which acts
     * only on the content page.
     */
    public boolean isInHideAppsSelectView() {
        return mHideAppsContentContainerView.isInSelectView();
    }

    public void closeHideAppsSelectView() {
        if (isInContentPage() && mHideAppsContentContainerView.isInSelectView()) {
            mHideAppsContentContainerView.backToContentViewFromSelectView();
        }
    }

    public void closeHideAppsSearchResultPageView() {
        if (isInContentPage()) {
            mHideAppsContentContainerView.closeHideAppsSearchResultPageView();
        }
    }

    /**
     * Touch decisions come from whichever page is active.
     */
    @Override
    public boolean shouldContainerScroll(MotionEvent ev) {
        return getCurrentView().shouldContainerScroll(ev);
    }

    @Override
    public boolean shouldContainerHandleTouchEventBySelf() {
        return getCurrentView().shouldContainerHandleTouchEventBySelf();
    }

    @Override
    public void onExit() {
        getCurrentView().onExit();
    }

    @Override
    public void onEnter() {
        getCurrentView().onEnter();
    }

    @Override
    public void reset() {
        // A saved password leads to the unlock page, otherwise to the guide. The unlock and
        // content pages are both reset afterwards, whichever page is shown.
        if (HideAppsLockUtils.hasHideAppsUnlockPassWord()) {
            changeToUnlockView();
        } else {
            changeToPasswordGuideView();
        }
        mHideAppsUnlockContainerView.reset();
        mHideAppsContentContainerView.reset();
    }

    /**
     * Wires the unlock page back to this container and the content page to the all-apps container.
     * Only a saved password triggers a switch; otherwise currentPage keeps its initial guide
     * value.
     */
    public void setUpView(AllAppsContainerView allAppsContainerView) {
        mHideAppsUnlockContainerView.setUp(this);
        mHideAppsContentContainerView.setUp(allAppsContainerView);
        if (HideAppsLockUtils.hasHideAppsUnlockPassWord()) {
            changeToUnlockView();
        }
    }

    /**
     * App data changes all go to the content page, whichever page is showing.
     */
    public void setApps(List<AppInfo> apps) {
        mHideAppsContentContainerView.setApps(apps);
    }

    public void updateApps(List<AppInfo> appInfos) {
        mHideAppsContentContainerView.updateApps(appInfos);
    }

    public void removeApps(ArrayList<AppInfo> appInfos) {
        mHideAppsContentContainerView.removeApps(appInfos);
    }

    public List<AppInfo> getHideApps() {
        return mHideAppsContentContainerView.getHideApps();
    }

    public void updateIconPack() {
        mHideAppsContentContainerView.updateIconPack();
    }
}
