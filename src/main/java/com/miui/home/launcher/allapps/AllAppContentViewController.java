/*
 * Declares what the drawer container needs from its content area: setup with the app list and
 * container, show, hide and visibility notices, app changes with the removed apps, scroll bar
 * display, access to the current and all grids, reset, colour refresh, release and the current
 * page position.
 */
package com.miui.home.launcher.allapps;

import com.miui.home.launcher.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer's content below the search bar: one grid, or category pages of grids.
 */
public interface AllAppContentViewController {
    void setUp(AlphabeticalAppsList appsList, AllAppsContainerView allAppsContainerView);

    void fitSystemWindows(int left, int top, int right, int bottom);

    void onShow();

    void onHide();

    boolean isHorizontalScrolling();

    void onAppsChanged(List<AppInfo> allApps, ArrayList<AppInfo> removedApps);

    void showScrollBar(boolean show, boolean animation);

    AllAppsRecyclerView getCurrentRecyclerView();

    List<AllAppsRecyclerView> getAllRecyclerView();

    void visibilityChanged(boolean isVisible);

    void reset();

    void changeColorAccordingToDrawerColorInfo();

    void release();

    int getCurrentPagePosition();
}
