/*
 * Shows the list of apps that are currently hidden, with an empty-state text in place of the list
 * when there are none. Each list change (setApps, updateApps, removeApps) goes through the base
 * view and then calls check to toggle between the list and the empty text. The title bar's right
 * button switches the container to the selection page. The header elevation controller kept from
 * setUp is used by onShow, so setUp must be called before the page is shown.
 */
package com.miui.home.launcher.allapps.hideapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.ItemInfo;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.allapps.AllAppsRecyclerView;
import com.miui.home.launcher.allapps.HeaderElevationController;

import java.util.List;

public class HideAppsContentView extends HideAppsContentBaseView implements HideAppsViewController {
    private TextView emptyTextView;
    private HeaderElevationController headerElevationController;

    public HideAppsContentView(Context context) {
        this(context, null);
    }

    public HideAppsContentView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public HideAppsContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Reads the base view's current app list after each change, so the empty text and the list are
     * never visible together.
     */
    private void check() {
        //check there is at least one item to show
        if (getApps().size() == 0) {
            emptyTextView.setVisibility(VISIBLE);
            mNormalContainerView.setVisibility(GONE);
        } else {
            emptyTextView.setVisibility(GONE);
            mNormalContainerView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onEnter() {
        //do nothing here
    }

    @Override
    public void onExit() {
        //do nothing here
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        emptyTextView = findViewById(R.id.hide_apps_empty_text);
    }

    @Override
    public void onHide() {
        // Leaving this page scrolls the list back to the top, so it opens at the start next time.
        reset();
    }


    @Override
    public void onShow() {
        //reset header
        headerElevationController.onScrolled(mNormalContainerView.getCurrentRecyclerView(), 0, 0);
    }

    @Override
    public void onTitleBarLeftBtnClick() {
        //do nothing here
    }

    @Override
    public void onTitleBarRightBtnClick() {
        //to select view
        mHideAppsContentContainerView.changeToPage(HideAppsContentContainerView.PAGE_SELECT_VIEW);
    }

    @Override
    public void removeApps(List<AppInfo> removeApps) {
        super.removeApps(removeApps);
        check();
    }

    @Override
    public void reset() {
        mNormalContainerView.getCurrentRecyclerView().scrollToTop();
    }

    @Override
    public void setApps(List<AppInfo> appsList) {
        super.setApps(appsList);
        check();
    }

    @Override
    public void setUp(HideAppsContentContainerView hideAppsContentContainerView, AllAppsContainerView allAppsContainerView, HeaderElevationController headerElevationController) {
        super.setUp(hideAppsContentContainerView, allAppsContainerView, headerElevationController);
        this.headerElevationController = headerElevationController;
    }

    @Override
    public boolean shouldContainerHandleTouchEventBySelf() {
        return true;
    }

    @Override
    public boolean shouldContainerScroll(MotionEvent ev) {
        AllAppsRecyclerView currentRecyclerView = mNormalContainerView.getCurrentRecyclerView();
        // Lets the container take the gesture when the list is not shown, or when it is at the
        // very top (scroll Y of 0), so the list does not have to give up a scroll it is in the
        // middle of.
        return (!currentRecyclerView.isShown()) || currentRecyclerView.getCurrentScrollY() == 0;
    }

    @Override
    public void updateApps(List<AppInfo> appsList) {
        super.updateApps(appsList);
        check();
    }

    public void updateIconPack() {
        AllAppsRecyclerView currentRecyclerView = mNormalContainerView.getCurrentRecyclerView();

        // Walks only the child views the recycler currently has attached. Icons that are scrolled
        // out of view are not touched here.
        int numItems = currentRecyclerView.getChildCount();
        for(int i = 0; i < numItems; i++){
            View child = currentRecyclerView.getChildAt(i);
            if(child instanceof ShortcutIcon && child.getTag() instanceof ItemInfo){
                ShortcutInfo shortcutInfo = (ShortcutInfo) child.getTag();
                ShortcutIcon shortcutIcon = (ShortcutIcon)child;
                shortcutIcon.updateInfo(MainApplication.getLauncher(),shortcutInfo);
                shortcutIcon.updateIconBadge();
            }
        }
    }


}
