/*
 * Lets the user choose which apps to hide. Each app in the shared list mApps carries a checked
 * flag that clicks toggle, and a comparator sorts checked apps first. setUp must run before the
 * view is used, because it builds the search bar controller that reset, the search action bar
 * buttons and the search callbacks depend on. Showing the view copies each app's hidden state into
 * its checked flag. Completing copies the flags back, compares them with the container's previous
 * hidden list, stores the new keys, and removes or restores the affected shortcuts, widgets and
 * drawer entries.
 */
package com.miui.home.launcher.allapps.hideapps;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;

import com.miui.home.R;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.LauncherModel;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.allapps.AllAppsRecyclerView;
import com.miui.home.launcher.allapps.AllAppsSearchBarController;
import com.miui.home.launcher.allapps.DefaultAppSearchController;
import com.miui.home.launcher.allapps.HeaderElevationController;
import com.miui.home.launcher.discovery.AppDiscoveryItem;
import com.miui.home.launcher.discovery.AppDiscoveryUpdateState;
import com.miui.home.launcher.search.SearchBarContainerView;
import com.miui.home.launcher.search.SearchResultGridAdapter;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.HideAppsLockUtils;
import com.miui.home.launcher.util.LPUtils;
import com.miui.home.launcher.util.Slogger;
import com.miui.home.launcher.widget.TypefaceIconSwitcher;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class HideAppsSelectView extends HideAppsContentBaseView implements AllAppsSearchBarController.Callbacks, HideAppsViewController {
    private static final String TAG = "HideAppsSelectView";
    /**
     * Built once in initSearchBarController during setUp and null before that, so reset and both
     * action bar buttons need setUp to have run first.
     */
    private AllAppsSearchBarController mSearchBarController;
    private SearchBarContainerView mSearchBarContainerView;
    /**
     * Null until createSearchResultViewActionBar runs, which is why
     * updateSearchResultActionBarTitle checks it.
     */
    private TextSwitcher mSearchResultViewActionBarTitle;
    private SearchResultGridAdapter mSearchResultAdapter;
    public HideAppsSelectView(Context context) {
        this(context, null);
    }

    public HideAppsSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HideAppsSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Section sorting is turned off so that HideAppsComparator alone decides the order.
        mApps.setLocaleRequiresSectionSorting(false);
        mApps.setInfoComparator(new HideAppsComparator());
        mSearchResultAdapter = new SearchResultGridAdapter(mLauncher, mApps, this, null);
        mSearchResultAdapter.setNumAppsPerRow(DeviceConfig.getCellCountX());
        // Checkboxes are shown by default so that search hits can be checked just like items in
        // the normal list.
        mSearchResultAdapter.setDefaultCheckBoxShow(true);
        mApps.setSearchAdapter(mSearchResultAdapter);
    }

    /**
     * The left button only leaves search. The right button leaves search and then commits the
     * selection without a page animation.
     */
    private View createSearchResultViewActionBar() {
        LayoutInflater layoutInflater = LayoutInflater.from(mLauncher);
        RelativeLayout relativeLayout = (RelativeLayout) layoutInflater.inflate(R.layout.hide_apps_title_bar, null);
        mSearchResultViewActionBarTitle = ((TextSwitcher) relativeLayout.findViewById(R.id.tv_title));
        TypefaceIconSwitcher btnLeft = (TypefaceIconSwitcher) relativeLayout.findViewById(R.id.btn_left);
        TypefaceIconSwitcher btnRight = (TypefaceIconSwitcher) relativeLayout.findViewById(R.id.btn_right);
        // A TextSwitcher needs this factory to create its two child views before setText can
        // animate between them.
        mSearchResultViewActionBarTitle.setFactory(() -> layoutInflater.inflate(R.layout.hide_apps_tittle_bar_title_content, mSearchResultViewActionBarTitle, false));
        btnLeft.setFactory(()-> layoutInflater.inflate(R.layout.hide_apps_title_bar_btn, btnLeft, false));
        btnRight.setFactory(()-> layoutInflater.inflate(R.layout.hide_apps_title_bar_btn, btnRight, false));
        btnLeft.setPattern(R.integer.quit);
        btnRight.setPattern(R.integer.complete);
        btnLeft.setOnClickListener(view -> {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            mSearchBarController.reset(true);
        });
        btnRight.setOnClickListener(view -> {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            mSearchBarController.reset(true);
            onComleteBtnClick(false);
        });
        return relativeLayout;
    }

    /**
     * Throws on a second call, so it must run once per view. It connects one controller to the
     * shared app list, the normal container, the search bar and the result page, then gives the
     * controller to the adapter so search items can reach it.
     */
    private void initSearchBarController() {
        if (mSearchBarController != null) {
            throw new RuntimeException("Expected search bar controller to only be set once");
        }
        mSearchBarController = new DefaultAppSearchController();
        mSearchBarController.initialize(mApps, mNormalContainerView, mSearchBarContainerView,
                mAllAppsContainerView.getSearchResultPageView(), mLauncher, this);
        mSearchBarController.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mSearchBarController.setSearchResultViewActionBar(createSearchResultViewActionBar());
        mSearchResultAdapter.setSearchController(mSearchBarController);
    }

    private void onComleteBtnClick() {
        onComleteBtnClick(true);
    }

    /**
     * Commits the checked flags as the new hidden set. The previous hidden list is read before
     * setHideApps replaces it; reversing that order would compare the new set with itself and
     * leave both difference lists empty.
     */
    private void onComleteBtnClick(boolean haveAnimation) {
        // Keyed by ComponentKey, so each component appears once. Both branches set isHideApp, so
        // every app's flag ends up matching its checkbox.
        HashMap<ComponentKey, AppInfo> newHideApps = new HashMap<>();
        for (AppInfo app : getApps()) {
            if (app.isChecked()) {
                newHideApps.put(app.toComponentKey(), app);
                app.setIsHideApp(true);
            } else {
                app.setIsHideApp(false);
            }
        }
        List<AppInfo> oldHideApps = mHideAppsContentContainerView.getHideApps();
        List<ShortcutIcon> shortcutIconsToRemove = new ArrayList<>();
        List<ShortcutIcon> shortcutIconsToAdd = new ArrayList<>();
        List<AppInfo> reallyHideApps = LPUtils.subtract(newHideApps.values(), oldHideApps);
        List<AppInfo> reallyUnHideApps = LPUtils.subtract(oldHideApps, newHideApps.values());
        mHideAppsContentContainerView.setHideApps(new ArrayList<>(newHideApps.values()));

        // Persists only the component keys of the new hidden set.
        HideAppsLockUtils.setToHideApps(new ArrayList<>(newHideApps.keySet()));

        Slogger.d(TAG, "hideapps: "+newHideApps.keySet().toString());
        Slogger.d(TAG, "nothideapps: "+reallyUnHideApps.toString());

        // Launcher items are cleaned up only when at least one app is newly hidden.
        if (reallyHideApps.size() > 0) {
            ArrayList<ShortcutInfo> removeItems = new ArrayList<>();
            for (ShortcutInfo info : mLauncher.getAllLoadedApps()) {
                // Shortcut entries are matched by package name against the newly hidden apps only.
                // Other items are matched by component key against the whole new hidden set.
                if (info.isShortcut()) {
                    for (AppInfo appInfo : reallyHideApps) {
                        if (appInfo.getPackageName().equals(info.getPackageName())) {
                            removeItems.add(info);
                        }
                    }
                } else if (newHideApps.containsKey(info.toComponentKey())) {
                    removeItems.add(info);
                }
            }
            // Items are removed from the views first and then deleted from the database one by
            // one.
            mLauncher.bindShortcutsRemoved(removeItems);
            for (ShortcutInfo removeItem : removeItems)
                LauncherModel.deleteItemFromDatabase(mLauncher, removeItem);

            // 移除widget
            HashSet<String> packageNames = new HashSet<>();
            // A set removes duplicates when several hidden apps share one package, so each package
            // is passed to removeAppWidget once.
            for (int i = 0; i < reallyHideApps.size(); i++) {
                packageNames.add(reallyHideApps.get(i).getPackageName());
            }
            mLauncher.removeAppWidget(packageNames);

            // 移除数据库和视图中的数据
            mLauncher.getAppsView().removeAppsInShowView(new ArrayList<AppInfo>(newHideApps.values()));
            LauncherModel.removeHideAppInfoFromDatabaseExcludeCurrentDatabase(this.getContext(), reallyHideApps);
        }
        if (reallyUnHideApps.size() > 0) {
            // Apps that are no longer hidden are returned to the drawer views.
            mLauncher.getAppsView().updateAppsInShowView(reallyUnHideApps);
        }
        // haveAnimation is false on the search action bar path and true from the title bar's right
        // button.
        mHideAppsContentContainerView.changeToPage(HideAppsContentContainerView.PAGE_CONTENT_VIEW, haveAnimation);
    }

    /**
     * Does the reverse of the commit: each checked flag is reset from isHideApp, so checks left
     * unsaved on an earlier visit are dropped. onAppsUpdated then refreshes the list, which the
     * comparator orders with hidden apps first.
     */
    private void refreshData() {
        for (AppInfo app : getApps()) {
            if (app.isHideApp()) {
                app.setIsChecked(true);
            } else {
                app.setIsChecked(false);
            }
        }
        mApps.onAppsUpdated();
        updateTitle(true);
    }

    // 设置mApps中selection和app一致
    private void syncState(AppInfo v) {
        // Lets the list redraw the item for this AppInfo after its checked flag changed somewhere
        // else.
        mApps.notifyItemChanged(v);
    }

    public void closeHideAppsSearchResultPageView() {
        if (mAllAppsContainerView.isSearchResultPageViewShown()) {
            // Resets with animation, and only when the search result page is actually showing.
            mSearchBarController.reset(true);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // setUp calls into this field, so setUp depends on inflation having finished first.
        mSearchBarContainerView = (SearchBarContainerView) findViewById(R.id.hide_apps_search_bar_container);
    }

    private void updateSearchResultActionBarTitle(String title, boolean hasAnimation) {
        if (mSearchResultViewActionBarTitle != null) {
            // setText plays the switcher's in and out animations; setCurrentText swaps the text
            // without them.
            if (hasAnimation) {
                mSearchResultViewActionBarTitle.setText(title);
            } else {
                mSearchResultViewActionBarTitle.setCurrentText(title);
            }
        }
    }

    /**
     * Counts checked apps across the whole list. For example, three checked apps give the base
     * title followed by "(3)", and zero gives the base title alone. The same text goes to both the
     * container title and the search action bar.
     */
    private void updateTitle(boolean hasAnimation) {
        int count = 0;
        for (AppInfo app : getApps()) {
            if (app.isChecked()) {
                count++;
            }
        }
        String title = getResources().getString(R.string.hide_apps_select_view_title) + (count == 0 ? "" : ("(" + count + ")"));
        mHideAppsContentContainerView.setTitleText(title, hasAnimation);
        updateSearchResultActionBarTitle(title, hasAnimation);
    }

    @Override
    public boolean isCheckBoxShow() {
        return true;
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        // Only icons tagged with an AppInfo toggle; any other click is just tracked.
        if(v instanceof ShortcutIcon && v.getTag() instanceof AppInfo){
            ShortcutIcon shortcutIcon = (ShortcutIcon) v;
            AppInfo tag = (AppInfo) v.getTag();
            tag.invertChecked();
            shortcutIcon.checkCheckBox(tag.isChecked());
            // An icon outside the normal container, such as one in the search grid, only redraws
            // itself through checkCheckBox, so mApps is told to refresh the matching item in the
            // other list.
            if (v.getParent() != mNormalContainerView) {
                syncState(tag);
            }
            // The title updates on every click without animation.
            updateTitle(false);
        }
    }

    @Override
    public void onEnter() {
        onShow();
    }

    @Override
    public void onExit() {
        // Exiting and hiding both scroll the list to the top and close search.
        reset();
    }

    @Override
    public void onExitSearch() {

    }

    @Override
    public void onHide() {
        reset();
    }

    @Override
    public void onSearchResult(String query, ArrayList<ComponentKey> apps) {
        // A null result is ignored. Otherwise mApps is filtered to the given keys in their order,
        // and the query is stored so the adapter knows the current search.
        if (apps != null) {
            if (mApps.setOrderedFilter(apps, query)) {
                /* no op */
            }
            mSearchResultAdapter.setLastSearchQuery(query);
            mSearchBarController.playFadeInSearchResultAnim();
        }
    }

    @Override
    public void setUp(HideAppsContentContainerView hideAppsContentContainerView, AllAppsContainerView allAppsContainerView, HeaderElevationController headerElevationController) {
        super.setUp(hideAppsContentContainerView, allAppsContainerView, headerElevationController);
        initSearchBarController();
        mSearchBarContainerView.setUp(mSearchBarController, mAllAppsContainerView);
        mSearchBarContainerView.changeColorFromDrawerInfo();
    }

    @Override
    public void onShow() {
        refreshData();
    }

    @Override
    public void onTitleBarLeftBtnClick() {
        mHideAppsContentContainerView.changeToPage(HideAppsContentContainerView.PAGE_CONTENT_VIEW);
    }

    @Override
    public void onTitleBarRightBtnClick() {
        onComleteBtnClick();
    }

    @Override
    public void onAppDiscoverySearchUpdate(@Nullable AppDiscoveryItem searchResult, @NonNull AppDiscoveryUpdateState state) {

    }

    @Override
    public void reset() {
        mNormalContainerView.getCurrentRecyclerView().scrollToTop();
        // Passing false resets search without animation, unlike the action bar buttons.
        mSearchBarController.reset(false);
    }

    @Override
    public boolean shouldContainerScroll(MotionEvent ev) {
        AllAppsRecyclerView recyclerView = mNormalContainerView.getCurrentRecyclerView();
        // The container may scroll while the list is hidden or already at its top; at any other
        // scroll position the list keeps the gesture.
        if (!recyclerView.isShown() || recyclerView.getCurrentScrollY() == 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean shouldContainerHandleTouchEventBySelf() {
        return false;
    }

    @Override
    public void onBoundsChanged(Rect newBounds) {

    }

    @Override
    public void clearSearchResult() {
        // A null filter with an empty query brings back the full list before the results fade out.
        if (mApps.setOrderedFilter(null, "")) { }
        mSearchBarController.playFadeOutSearchResultAnim();
    }

    /**
     * Puts checked apps before unchecked ones; for example, a checked app named Z comes before an
     * unchecked app named A. Two apps with the same state fall back to mApps' default comparator.
     * The order reflects each app's checked flag at the moment of sorting.
     */
    class HideAppsComparator implements Comparator<ShortcutInfo> {

        @Override
        public int compare(ShortcutInfo info1, ShortcutInfo info2) {
            if (info1.isChecked() && !info2.isChecked()) {
                return -1;
            } else if (!info1.isChecked() && info2.isChecked()) {
                return 1;
            } else {
                return mApps.getDefaultComparator().compare(info1, info2);
            }
        }
    }
}
