/*
 * Shows the app drawer split into category tabs: a ViewPager holds one app list per category, and
 * a MagicIndicator driven by a CommonNavigator shows the tab strip above it. setUp seeds the tab
 * list with an "all apps" entry under APP_CATEGORY_ALL_ID, then updateAppsCategory looks up each
 * application's category off the main thread, groups apps by ID into mAppsMap, and calls
 * onAppCategoryUpdate to rebuild the visible tabs from mAppsMap, filtered by the hidden-category
 * preference and sorted by the saved order. addToDB, removeFromDB and syncDb keep those saved
 * lists in step with mAppsMap through AllAppUtils. Page-change callbacks drive the search bar
 * animation and scroll bar visibility, and a preference listener registered while attached
 * triggers rebuilds. setUp must run before the methods that use the adapter or navigator, because
 * it creates them.
 */
package com.miui.home.launcher.allapps;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.mi.launcher.analytics.AnalyticEvent;
import com.miui.home.R;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.LauncherSettings;
import com.miui.home.launcher.allapps.adapter.ScrollablePagerAdapter;
import com.miui.home.launcher.allapps.bean.AllAppsCategoryVO;
import com.miui.home.launcher.allapps.magicindicator.MagicIndicator;
import com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.CommonNavigator;
import com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import com.miui.home.launcher.concurrent.ThreadPoolManager;
import com.miui.home.launcher.data.apps.AppCategoryManager;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.data.pref.OnDefaultSharedPreferenceChangeListener;
import com.miui.home.launcher.util.AllAppUtils;
import com.miui.home.launcher.util.JumpRouter;
import com.miui.home.launcher.util.LPUtils;
import com.miui.home.launcher.util.Slogger;
import com.miui.home.launcher.util.typeface.TypefaceIconView;
import com.miui.home.settings.background.DrawerColorProvider;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AllAppsCategoryContainerView extends LinearLayout implements AllAppContentViewController {
    private static final String TAG = "AllAppsCategoryContainerView";

    /**
     * Key of the "all apps" entry in mAppsMap; the comparator always sorts it first, and analytics
     * reports it as 0.
     */
    public static final Integer APP_CATEGORY_ALL_ID = -101;
    public static final Integer APP_CATEGORY_ALL_RESID = R.string.app_category_all;
    public static final Integer APP_CATEGORY_INVALIDATE = -201;

    private Context context;
    private Resources res;

    private ViewPager mViewPager;
    private MagicIndicator magicIndicator;
    private CommonNavigator commonNavigator;
    private TypefaceIconView mSettingBtn;

    private ScrollablePagerAdapter mScrollablePagerAdapter;
    /**
     * Ordered tab list read by both the pager adapter and the navigator adapter (getCount returns
     * its size); onAppCategoryUpdate clears and refills it in place rather than replacing it.
     */
    private List<AllAppsCategoryVO> mAllAppsCategoryVOList = new ArrayList<>();
    /**
     * Category ID to app list, including categories hidden by preference; SparseArray keeps keys
     * ascending, so onAppCategoryUpdate walks them in ID order before sorting.
     */
    private SparseArray<AlphabeticalAppsList> mAppsMap = new SparseArray<>();

    /**
     * Armed when a drag begins and cleared at the first callback with a nonzero offset, so
     * onStartDraggingChild runs once per drag.
     */
    private boolean mStartScrolling;

    private AllAppsContainerView mAllAppsContainerView;

    /**
     * Tab count at or below which the navigator switches to adjust mode with no start padding.
     */
    private static final int ADJUST_MODE_NUM = 2;

    private static final float ALL_APPS_CATEGORY_TITLE_TEXT_SIZE = 13.82f;

    private View mHeaderView;

    /**
     * Last state passed to onPageScrollStateChanged; isHorizontalScrolling reads it.
     */
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;
    /**
     * Set by a tab click before setCurrentItem so the scroll-driven search bar animation is
     * skipped during that page change; cleared when the pager goes idle.
     */
    private boolean categoryClicked = false;
    /**
     * Last positionOffset seen while scrolling between page 0 and page 1; isSearchBarShowingHalf
     * tests it.
     */
    private float offset = 0;

    public AllAppsCategoryContainerView(Context context) {
        this(context, null);
    }

    public AllAppsCategoryContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        res = context.getResources();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mViewPager = (ViewPager) findViewById(R.id.all_apps_viewpager);
        mSettingBtn = (TypefaceIconView) findViewById(R.id.all_apps_category_setting_btn);
        // The click is recorded by the analytics helper first, then the launcher settings screen
        // opens.
        mSettingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                onSettingBtnClick(v);
            }
        });

    }

    private void onSettingBtnClick(View v) {
        JumpRouter.goToLauncherSettings(getContext());
    }

    @Override
    public void fitSystemWindows(int left, int top, int right, int bottom) {
        // Only the top inset is applied, as top padding; the other three paddings keep their
        // current values and the other insets are dropped.
        setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
    }

    @Override
    public void setUp(@NonNull final AlphabeticalAppsList appsList, AllAppsContainerView allAppsContainerView) {
        // Both collections are cleared so that a repeated setUp starts again from the single "all
        // apps" entry.
        mAllAppsContainerView = allAppsContainerView;
        mAllAppsCategoryVOList.clear();
        mAppsMap.clear();
        mAppsMap.put(APP_CATEGORY_ALL_ID, appsList);

        AllAppsCategoryVO vo = new AllAppsCategoryVO(APP_CATEGORY_ALL_ID, appsList);
        mAllAppsCategoryVOList.add(vo);

        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        mHeaderView = findViewById(R.id.magic_indicator_container_view);
        // The adapter gets the header view through HeaderElevationController, so page content can
        // affect the header's elevation.
        mScrollablePagerAdapter = new ScrollablePagerAdapter(context, mAllAppsCategoryVOList, allAppsContainerView,
                new HeaderElevationController(mHeaderView));
        mViewPager.setAdapter(mScrollablePagerAdapter);

        // commonNavigator is only created here, so reset and changeColorAccordingToDrawerColorInfo
        // need setUp to have run first.
        commonNavigator = new CommonNavigator(context);
        commonNavigator.setAdapter(commonNavigatorAdapter);
        magicIndicator.setNavigator(commonNavigator);

        mViewPager.addOnPageChangeListener(mOnPageChangeListener);

        if (appsList.getApps() != null) {
            // isAppsInit is true, so after the first local lookup syncDb prunes saved IDs that no
            // longer have a list.
            updateAppsCategory(appsList.getApps(), true);
        }
    }

    /**
     * Second pass for packages with no local category. The searchAppsCategory result is delivered
     * on the main thread, then every app in the full list is regrouped by the returned IDs and
     * merged through updateAppCategoryIfNeeded; failures are only logged.
     */
    private void searchAppCategoryOnInit(final List<AppInfo> list, List<String> unknownList) {
        AppCategoryManager.sInstance.searchAppsCategory(unknownList)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(appsCategory -> {
                    HashMap<Integer, List<AppInfo>> appsMap = new HashMap<>();

                    for (AppInfo appInfo : list) {
                        Integer categoryID = appsCategory.get(appInfo.getPackageName());
                        // A null or 0 ID means no category, so the app joins no group.
                        if (categoryID == null || categoryID == 0) {
                            continue;
                        }

                        List<AppInfo> apps = appsMap.get(categoryID);
                        if (apps == null) {
                            apps = new ArrayList<>();
                            appsMap.put(categoryID, apps);
                        }
                        apps.add(appInfo);
                    }
                    // Groups for categories that already exist replace the apps of those lists;
                    // unseen IDs create new lists and tabs.
                    updateAppCategoryIfNeeded(appsMap);
                }, throwable -> {
                    Slogger.d(TAG, "msg:" + throwable.getMessage());
                });
    }

    @Override
    public void onShow() {
        Slogger.d(TAG, "AllAppsCategoryContainerView on show");
        // Fades in the scroll bar of the visible page, if there is one.
        AllAppsNormalContainerView allAppsNormalContainerView = getCurrentPageView();
        if (allAppsNormalContainerView != null) {
            allAppsNormalContainerView.showScrollBar(true, false);
        }
    }

    @Override
    public void onHide() {
        Slogger.d(TAG, "AllAppsCategoryContainerView on Hide");
    }

    @Override
    public boolean isHorizontalScrolling() {
        // Both dragging and settling count as scrolling.
        return scrollState != ViewPager.SCROLL_STATE_IDLE;
    }

    @Override
    public void onAppsChanged(List<AppInfo> allApps, ArrayList<AppInfo> removedApps) {
        // Removals are applied first and may drop emptied categories; the remaining apps are then
        // regrouped asynchronously.
        if (removedApps != null) {
            removeAppsCategory(removedApps);
        }
        if (allApps != null) {
            updateAppsCategory(allApps, false);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is registered only while attached; it reacts to the same key it is
        // registered for.
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener("all_apps_category_item", mManageGroupChangeListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DefaultPrefManager.sInstance.unRegisterOnSharedPreferenceChangeListener(mManageGroupChangeListener);
    }

    @Override
    public void showScrollBar(boolean fadeIn, boolean updatePosition) {
        AllAppsNormalContainerView allAppsNormalContainerView = getCurrentPageView();
        if (allAppsNormalContainerView != null) {
            allAppsNormalContainerView.showScrollBar(fadeIn, updatePosition);
        }
    }

    private AllAppsNormalContainerView getCurrentPageView() {
        // Falls back to the pager's first child when the adapter has no primary item; the result
        // is null if the pager has no children.
        AllAppsNormalContainerView view  = (AllAppsNormalContainerView) mScrollablePagerAdapter.getPrimaryItem();
        if (view == null) {
            view = (AllAppsNormalContainerView) mViewPager.getChildAt(0);
        }
        return view;
    }

    @Override
    public AllAppsRecyclerView getCurrentRecyclerView() {
        AllAppsNormalContainerView view = getCurrentPageView();
        if (view != null) {
            return view.getCurrentRecyclerView();
        } else {
            return null;
        }
    }

    @Override
    public List<AllAppsRecyclerView> getAllRecyclerView() {
        // Only pages currently attached as ViewPager children are collected, not one per category.
        int count = mViewPager.getChildCount();
        List<AllAppsRecyclerView> recyclerViewList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            AllAppsNormalContainerView allAppsNormalContainerView = (AllAppsNormalContainerView) mViewPager.getChildAt(i);
            recyclerViewList.add(allAppsNormalContainerView.getCurrentRecyclerView());
        }
        return recyclerViewList;
    }

    @Override
    public void visibilityChanged(boolean isVisible) {
        Slogger.d(TAG, "AllAppsCategoryContainerView visibility changed :" + isVisible);
        AllAppsNormalContainerView view = getCurrentPageView();
        if (view != null && isVisible) {
            view.showScrollBar(true, false);
        }
    }

    @Override
    public void reset() {
        // Jumps to the first tab without animation, scrolls every attached page to the top, then
        // resets the navigator.
        mViewPager.setCurrentItem(0, false);
        resetRecylerViews();
        commonNavigator.reset();
    }

    private void resetRecylerViews() {
        int count = mViewPager.getChildCount();
        if (count != 0) {
            for (int i = 0; i < count; i++) {
                View view = mViewPager.getChildAt(i);
                if (view instanceof AllAppsNormalContainerView) {
                    ((AllAppsNormalContainerView) view).getCurrentRecyclerView().scrollToTop();
                }
            }
        }
    }

    @Override
    public void changeColorAccordingToDrawerColorInfo() {
        setBackgroundColor(DrawerColorProvider.sInstance.getAllAppsContainerBackgroundColor());
        // Setting the adapter to null and back makes the navigator rebuild its title views and
        // indicator, which read DrawerColorProvider colors when they are created.
        commonNavigator.setAdapter(null);
        commonNavigator.setAdapter(commonNavigatorAdapter);
        mHeaderView.setBackgroundColor(DrawerColorProvider.sInstance.getAllAppsContainerBackgroundColor());
        mSettingBtn.setPatternColor(DrawerColorProvider.sInstance.getSettingBtnPatternColor());
        mViewPager.setBackgroundColor(DrawerColorProvider.sInstance.getAllAppsIconsBackgroundColor());
        // Text color goes to every list in the tab list, attached or not, so pages built later
        // also use it.
        if (mAllAppsCategoryVOList != null && mAllAppsCategoryVOList.size() > 0) {
            for (AllAppsCategoryVO allAppsCategoryVO : mAllAppsCategoryVOList) {
                AlphabeticalAppsList alphabeticalAppsList = allAppsCategoryVO.getAlphabeticalAppsList();
                alphabeticalAppsList.setTextColor(DrawerColorProvider.sInstance.getIconColorStateList());
            }
        }
        // Attached pages then refresh their own colors.
        for (int i = 0; i < mViewPager.getChildCount(); i++) {
            ((AllAppsNormalContainerView) mViewPager.getChildAt(i)).changeColorAccordingToDrawerColorInfo();
        }
    }

    /**
     * Returns true only when no list existed for categoryID and setApps created one; an existing
     * list gets updateApps and the result is false.
     */
    private boolean getCategoryData(Integer categoryID, List<AppInfo> appInfos) {
        AlphabeticalAppsList list = getAlphabeticalAppsList(categoryID);
        boolean isCategoryExist = false;

        if (list == null) {
            isCategoryExist = setApps(categoryID, appInfos);
        } else {
            list.updateApps(appInfos);
        }
        return isCategoryExist;
    }

    /**
     * Appends a new ID to the end of the saved order, so a new category sorts after all ordered
     * ones; an ID already present leaves the preference untouched.
     */
    private void addToDB(Integer id) {
        List<Integer> oldOrder = AllAppUtils.getCategoryOrder();
        if (!oldOrder.contains(id)) {
            oldOrder.add(id);
            AllAppUtils.saveCategoryOrder(oldOrder);
        }
    }

    /**
     * id is an Integer, so List.remove(Object) runs and removes the matching value, not the
     * element at that index.
     */
    private void removeFromDB(Integer id) {
        List<Integer> order = AllAppUtils.getCategoryOrder();
        // The ID is removed from both the order list and the hidden list, then both are saved
        // together.
        order.remove(id);

        List<Integer> notShowCategory = AllAppUtils.getNotShowCategoryList();
        notShowCategory.remove(id);
        AllAppUtils.saveAllAppsCategoryItemData(order, notShowCategory);
    }

    private void removeFromDB(List<Integer> removeList) {
        // A null or empty list skips the preference write.
        if (removeList == null || removeList.size() ==0) {
            return;
        }
        List<Integer> order = AllAppUtils.getCategoryOrder();
        order.removeAll(removeList);

        List<Integer> notShowCategory = AllAppUtils.getNotShowCategoryList();
        notShowCategory.removeAll(removeList);
        AllAppUtils.saveAllAppsCategoryItemData(order, notShowCategory);
    }

    /**
     * Only a newly created category triggers a rebuild; updates to existing lists don't change the
     * tabs. Example: with {3:[a], 7:[b]} where 3 exists and 7 does not, list 3 is updated, list 7
     * is created, 7 is appended to the saved order, and onAppCategoryUpdate runs.
     */
    private void updateAppCategoryIfNeeded(HashMap<Integer, List<AppInfo>> map) {
        if (map != null && map.size() > 0) {
            boolean isCategoryExist, isAppsChanged = false;
            for (Integer id : map.keySet()) {
                isCategoryExist = getCategoryData(id, map.get(id));
                if (isCategoryExist) {
                    addToDB(id);
                }

                isAppsChanged = isAppsChanged | isCategoryExist;
            }

            if (isAppsChanged) {
                onAppCategoryUpdate();
            }
        }
    }

    /**
     * Returns true when the list has no apps left after removal, in which case the category is
     * dropped from mAppsMap and from both preference lists; an unknown ID returns false.
     */
    private boolean removeAppsFromCategory(Integer id, ArrayList<AppInfo> removedApps) {
        AlphabeticalAppsList list = getAlphabeticalAppsList(id);
        boolean isCategoryRemoved = false;

        if (list == null) {
            return isCategoryRemoved;
        }

        list.removeApps(removedApps);
        isCategoryRemoved = list.isComponentToAppMapNull();
        if (isCategoryRemoved) {
            mAppsMap.remove(id);
            removeFromDB(id);
        }
        return isCategoryRemoved;
    }

    private void removeAppsCategory(ArrayList<AppInfo> removedApps) {
        boolean isAppsChanged = false;

        // Keys are copied first because removeAppsFromCategory can remove entries from mAppsMap,
        // which would shift SparseArray indexes during the loop.
        Set<Integer> set = new HashSet<>(mAppsMap.size());
        for (int i = 0, size = mAppsMap.size(); i < size; i++) {
            set.add(mAppsMap.keyAt(i));
        }

        for (Integer id : set) {
            // The "all apps" list is excluded from per-category removal.
            if (id != APP_CATEGORY_ALL_ID) {
                isAppsChanged |= removeAppsFromCategory(id, removedApps);
            }
        }

        if (isAppsChanged) {
            onAppCategoryUpdate();
        }
    }

    /**
     * IDs from the saved order that LPUtils.subtract yields against the current mAppsMap keys are
     * removed from both preference lists.
     */
    private void syncDb() {
        List<Integer> oldOrder = AllAppUtils.getCategoryOrder();
        List<Integer> keyList = LPUtils.toKeyList(mAppsMap);

        List<Integer> removeList = LPUtils.subtract(oldOrder, keyList);
        Slogger.d(TAG, "syncDb: " + removeList);
        removeFromDB(removeList);
    }

    /**
     * Only application items are looked up; if there are none, nothing is queried or rebuilt.
     */
    private void updateAppsCategory(final List<AppInfo> list, boolean isAppsInit) {
        List<String> packageNames = new ArrayList<>();
        for (AppInfo appInfo : list) {
            if (appInfo.itemType == LauncherSettings.BaseLauncherColumns.ITEM_TYPE_APPLICATION) {
                packageNames.add(appInfo.getPackageName());
            }
        }
        if (packageNames.size() == 0) {
            return;
        }

        // Created outside the callback and filled inside it, on the main thread.
        List<String> unknownList = new ArrayList<>();

        // The local lookup runs on the DB executor, and results are handled on the main thread,
        // where mAppsMap and the views are changed.
        AppCategoryManager.sInstance.getAppsCategory(packageNames)
                .subscribeOn(Schedulers.from(ThreadPoolManager.sInstance.getDbExecutor()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(appsCategory -> {
                    HashMap<Integer, List<AppInfo>> appsMap = new HashMap<>();

                    // The loop covers the full list, not only the application items whose packages
                    // were queried.
                    for (AppInfo appInfo : list) {
                        Integer categoryID = appsCategory.get(appInfo.getPackageName());
                        if (categoryID == null || categoryID == 0) {
                            unknownList.add(appInfo.getPackageName());
                            continue;
                        }

                        List<AppInfo> apps = appsMap.get(categoryID);
                        if (apps == null) {
                            apps = new ArrayList<>();
                            appsMap.put(categoryID, apps);
                        }
                        apps.add(appInfo);
                    }
                    updateAppCategoryIfNeeded(appsMap);

                    // Unresolved packages go to the second lookup, which regroups the whole list
                    // again.
                    if (unknownList.size() > 0) {
                        searchAppCategoryOnInit(list, unknownList);
                    }

                    // Pruning happens only on the initial load, after the local results have been
                    // merged into mAppsMap.
                    if (isAppsInit) {
                        syncDb();
                    }
                }, throwable -> {
                    Slogger.d(TAG, "msg:" + throwable.getMessage());
                });
    }

    public AlphabeticalAppsList getAlphabeticalAppsList(Integer categoryID) {
        return mAppsMap.get(categoryID);
    }

    /**
     * Creates and registers a list when none exists and returns true only then; in both cases the
     * list's apps are then set to appInfos.
     */
    private boolean setApps(Integer categoryID, List<AppInfo> appInfos) {
        AlphabeticalAppsList list = getAlphabeticalAppsList(categoryID);
        boolean isCategoryAdded = false;

        if (list == null) {
            list = new AlphabeticalAppsList(context);
            mAppsMap.put(categoryID, list);
            isCategoryAdded = true;
        }

        list.setApps(appInfos);
        return isCategoryAdded;
    }

    /**
     * True when the current tab IDs differ from the saved order minus hidden IDs with
     * APP_CATEGORY_ALL_ID put first. Example: tabs [-101, 3] against a computed [-101, 3, 7]
     * differ, so a rebuild is needed.
     */
    private boolean compareId() {
        List<AllAppsCategoryVO> categories = new ArrayList<>(mAllAppsCategoryVOList);
        AllAppsCategoryVO category;
        List<Integer> newList = new ArrayList<>();
        for (int i = 0; i < categories.size(); i++) {
            category = categories.get(i);
            newList.add(category.getCategoryID());
        }

        List<Integer> showList = LPUtils.subtract(AllAppUtils.getCategoryOrder(), AllAppUtils.getNotShowCategoryList());
        showList.add(0, APP_CATEGORY_ALL_ID);

        Slogger.d(TAG, "showList " + newList + "," + showList);
        return !newList.equals(showList);
    }


    private boolean checkOrderDataChanged() {
        // The timing is only logged.
        long startTime = System.currentTimeMillis();
        boolean isNeedUpdate = compareId();
        Slogger.d(TAG, "checkOrderDataChanged :" + (System.currentTimeMillis() - startTime));
        return isNeedUpdate ;
    }

    private void onAppCategoryUpdate() {
        // The rebuild is skipped when the tabs already match the computed order.
        if (!checkOrderDataChanged()) {
            Slogger.d(TAG, "dont't need to onAppCategoryUpdate");
            return;
        }
        Slogger.d(TAG, "onAppCategoryUpdate");

        long startTime = System.currentTimeMillis();

        mAllAppsCategoryVOList.clear();
        AllAppsCategoryVO appsCategoryVO;
        List<Integer> notShowList = AllAppUtils.getNotShowCategoryList();
        // Walks keys in ascending order, skipping hidden IDs; "all apps" is included unless its ID
        // is on the hidden list.
        for (int index = 0; index < mAppsMap.size(); index++) {
            int key = mAppsMap.keyAt(index);
            if (notShowList.contains(key)) {
                continue;
            }
            AlphabeticalAppsList alphabeticalAppsList = mAppsMap.get(key);
            // Tags each list with its key before wrapping it in a tab entry.
            alphabeticalAppsList.setCategoryId(key);
            appsCategoryVO = new AllAppsCategoryVO(key, alphabeticalAppsList);
            mAllAppsCategoryVOList.add(appsCategoryVO);
        }

        // A new comparator is made for each sort, so it reads the saved order as it is now.
        Collections.sort(mAllAppsCategoryVOList, new CustomOrderComparator());

        // With two or fewer tabs (for example "all" plus one category) the navigator uses adjust
        // mode and no start padding; with more it gets a 16dp start padding and adjust mode off.
        if (mAllAppsCategoryVOList.size() <= ADJUST_MODE_NUM) {
            commonNavigator.setStartPadding(0);
            commonNavigator.setAdjustMode(true);
        } else {
            commonNavigator.setStartPadding((int) getResources().getDimension(R.dimen.dp16));
            commonNavigator.setAdjustMode(false);
        }

        // Both adapters are notified because both read mAllAppsCategoryVOList.
        mScrollablePagerAdapter.notifyDataSetChanged();
        commonNavigator.notifyDataSetChanged();

        Slogger.d(TAG, "onAppCategoryUpdate :" + (System.currentTimeMillis() - startTime));
    }

    /**
     * Orders tabs as: "all apps" first, then IDs in the saved order by their index, then any other
     * IDs by ascending value. Example: saved order [9, 3] and tabs 5, 3, 9, -101 sort to -101, 9,
     * 3, 5.
     */
    class CustomOrderComparator implements Comparator<AllAppsCategoryVO> {

        /**
         * Read once when the comparator is built.
         */
        List<Integer> mOrderList = AllAppUtils.getCategoryOrder();

        @Override
        public int compare(AllAppsCategoryVO vo1, AllAppsCategoryVO vo2) {
            int id1 = vo1.getCategoryID();
            int id2 = vo2.getCategoryID();

            if (id1 == APP_CATEGORY_ALL_ID) {
                return -1;
            } if (id2 == APP_CATEGORY_ALL_ID) {
                return 1;
            }

            if (mOrderList.contains(id1) && !mOrderList.contains(id2)) {
                return -1;
            } else if (!mOrderList.contains(id1) && mOrderList.contains(id2)) {
                return 1;
            } else if (mOrderList.contains(id1) && mOrderList.contains(id2)) {
                // Both IDs are in the saved order, so their indexes decide; for order [9, 3],
                // comparing 3 with 9 gives 1 - 0 = 1, which puts 9 first.
                return mOrderList.indexOf(id1) - mOrderList.indexOf(id2);
            } else {
                // Neither ID is ordered, so the smaller ID comes first.
                return id1 - id2;
            }
        }
    }

    /**
     * Only scrolling between page 0 and page 1 that was not started by a tab click drives the
     * search bar by hand; the offset is saved for isSearchBarShowingHalf.
     */
    private void playSearchBarChangeAnimationOnPageScroll(int position, float positionOffset) {
        if (!this.categoryClicked) {
            if (position == 0) {
                mAllAppsContainerView.playSearchBarManualAnimation(positionOffset);
                this.offset = positionOffset;
            }
        }
    }
    /**
     * Starts the automatic search bar animation only when leaving a non-first page or when the bar
     * is half shown. Example: from page 2, clicking tab 0 plays it with true; on page 0 with
     * offset 0, clicking tab 3 plays nothing.
     */
    private void playSearchBarChangeAnimationOnCategoryClick(int position) {
        if ((mViewPager.getCurrentItem() != 0 || isSearchBarShowingHalf())
                && position == 0) { //点击所有，搜索栏上滑
            mAllAppsContainerView.playSearchBarAutoAnimation(true);
        } else if ((mViewPager.getCurrentItem() != 0 || isSearchBarShowingHalf())
                && position > 0) { //点击分类，搜索栏下滑
            mAllAppsContainerView.playSearchBarAutoAnimation(false);
        }
    }

    /**
     * Hides the scroll bars of all attached pages once a drag actually moves.
     */
    private void onStartDraggingChild() {
        for (int i = 0; i < mViewPager.getChildCount(); i++) {
            AllAppsNormalContainerView allAppsNormalContainerView = (AllAppsNormalContainerView) mViewPager.getChildAt(i);
            if (allAppsNormalContainerView != null) {
                allAppsNormalContainerView.showScrollBar(false, false);
            }
        }
    }

    /**
     * Builds the tab strip from mAllAppsCategoryVOList; colors are read from DrawerColorProvider
     * when each view is created.
     */
    private CommonNavigatorAdapter commonNavigatorAdapter = new CommonNavigatorAdapter() {
        @Override
        public int getCount() {
            return mAllAppsCategoryVOList.size();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int position) {
            // A new title view is inflated for each position.
            SimplePagerTitleView simplePagerTitleView = (SimplePagerTitleView) LayoutInflater.from(context)
                    .inflate(R.layout.color_transition_pager_titleview, null);
            setupTitleView(simplePagerTitleView);
            simplePagerTitleView.setTextSize(ALL_APPS_CATEGORY_TITLE_TEXT_SIZE);
            final int categoryID = mAllAppsCategoryVOList.get(position).getCategoryID();

            if (categoryID == APP_CATEGORY_ALL_ID) {
                simplePagerTitleView.setText(getResources().getString(APP_CATEGORY_ALL_RESID));
            } else {
                // The title string resource for other categories is looked up by category ID in
                // AppCategoryManager's resource list.
                int stringID = AppCategoryManager.sInstance.getAppCategoryResourceList().get(categoryID);
                simplePagerTitleView.setText(getResources().getString(stringID));
            }

            simplePagerTitleView.setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    // A click on the current tab, or while the search bar is half shown, does
                    // nothing.
                    if (mViewPager.getCurrentItem() != position) {
                        if (!isSearchBarShowingHalf()) {
                            categoryClicked = true;
                            playSearchBarChangeAnimationOnCategoryClick(position);
                            mViewPager.setCurrentItem(position);

                            int categoryItemId;
                            // Analytics reports "all apps" as 0 instead of its internal ID.
                            if (categoryID == APP_CATEGORY_ALL_ID) {
                                categoryItemId = 0;
                            } else {
                                categoryItemId = categoryID;
                            }
                            AnalyticEvent.create("Click_App_Category")
                                    .addIntProperty("category_id", categoryItemId)
                                    .report();
                        }
                    }
                }
            });
            return simplePagerTitleView;
        }

        private void setupTitleView(SimplePagerTitleView simplePagerTitleView) {
            simplePagerTitleView.setNormalColor(DrawerColorProvider.sInstance.getNavigatorNormalColor());
            simplePagerTitleView.setSelectedColor(DrawerColorProvider.sInstance.getNavigatorSelectedColor());
        }

        private void setupIndicator(LinePagerIndicator indicator) {
            indicator.setColors(DrawerColorProvider.sInstance.getNavigatorSelectedColor());
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
            setupIndicator(indicator);
            return indicator;
        }

        @Override
        public int[] getPadding(Context context) {
            // Four entries; only the first and third are set to 11dp, and the others stay 0.
            int[] leftRightMargin = new int[4];
            leftRightMargin[0] = (int) res.getDimension(R.dimen.dp11);
            leftRightMargin[2] = (int) res.getDimension(R.dimen.dp11);
            return leftRightMargin;
        }

        @Override
        public View getViewInEnd(Context context) {
            // No view is added after the tabs.
            return null;
        }
    };

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The indicator gets every pager event so the tab strip follows the pager.
            magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            playSearchBarChangeAnimationOnPageScroll(position, positionOffset);

            // The first nonzero offset after a drag starts hides the page scroll bars, once per
            // drag.
            if (mStartScrolling) {
                if (Math.abs(positionOffset) > 0) {
                    onStartDraggingChild();
                    mStartScrolling = false;
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            magicIndicator.onPageSelected(position);
            // The container is told which page is now selected.
            mAllAppsContainerView.setCurrentPosition(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            magicIndicator.onPageScrollStateChanged(state);
            // Dragging arms mStartScrolling; idle shows the current page's scroll bar and clears
            // the click and drag flags. scrollState is stored for every state.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                mStartScrolling = true;
            } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                updateChildViewVisibility();
                categoryClicked = false;
                mStartScrolling = false;
            }
            scrollState = state;
        }
    };

    private boolean isSearchBarShowingHalf() {
        // Both bounds are exclusive: an offset of 0.5 gives true, while 0.02 or 1.0 gives false.
        if (offset > 0.05f && offset < 0.95f) {
            return true;
        }
        return false;
    }

    private void updateChildViewVisibility() {
        for (int i = 0; i < mViewPager.getChildCount(); i++) {
            // The adapter's item for the current position is compared by reference with each
            // attached child, and only the match shows its scroll bar.
            View currentFragment = ((ScrollablePagerAdapter)mViewPager.getAdapter()).getItem(mViewPager.getCurrentItem());
            AllAppsNormalContainerView allAppsNormalContainerView = (AllAppsNormalContainerView) mViewPager.getChildAt(i);
            if (allAppsNormalContainerView == currentFragment){
                allAppsNormalContainerView.showScrollBar(true, false);
            }
        }
    }

    @Override
    public void release() {
        // Removes every page listener, including mOnPageChangeListener, so the indicator and
        // search bar stop following the pager.
        mViewPager.clearOnPageChangeListeners();
    }

    @Override
    public int getCurrentPagePosition() {
        return mViewPager.getCurrentItem();
    }

    /**
     * A change to the category setting triggers onAppCategoryUpdate, which still skips the rebuild
     * if the tabs already match.
     */
    private OnDefaultSharedPreferenceChangeListener mManageGroupChangeListener = new OnDefaultSharedPreferenceChangeListener(null) {
        @Override
        public void onChange(String key) {
            if (TextUtils.equals(key, "all_apps_category_item")) {
                onAppCategoryUpdate();
            }
        }
    };

}
