/*
 * Runs the app drawer: it hosts the app list, the search bar with its optional color filter, the
 * search result page and an optional hidden-apps panel. One AlphabeticalAppsList model is shared
 * by the search adapter, the search controller and whichever content controller is current. App
 * changes arrive through setApps, updateApps and removeApps, which send apps to the hidden-apps
 * panel first when that feature is on and then update the model, refresh search and notify the
 * content controller. Preference changes, heard only while the view is attached, rebuild the
 * content view, retoggle the color filter or hidden-apps panel and recolor the drawer. Most
 * methods assume onFinishInflate has already found and created the child views and controllers.
 */
package com.miui.home.launcher.allapps;

import android.app.job.JobScheduler;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.TextKeyListener;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.miui.home.R;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.BaseContainerView;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.DragController;
import com.miui.home.launcher.DragObject;
import com.miui.home.launcher.DragSource;
import com.miui.home.launcher.DropTarget;
import com.miui.home.launcher.Insettable;
import com.miui.home.launcher.ItemInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherSettings;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.WallpaperUtils;
import com.miui.home.launcher.allapps.hideapps.HideAppsContainerView;
import com.miui.home.launcher.allapps.hideapps.HideAppsGuideView;
import com.miui.home.launcher.allapps.hideapps.HideAppsTransitionController;
import com.miui.home.launcher.badge.BadgeInfo;
import com.miui.home.launcher.compat.SystemBarsManagerCompat;
import com.miui.home.launcher.config.FeatureFlags;
import com.miui.home.launcher.data.apps.AppCategoryInfoUpdateService;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.data.pref.OnDefaultSharedPreferenceChangeListener;
import com.miui.home.launcher.discovery.AppDiscoveryItem;
import com.miui.home.launcher.discovery.AppDiscoveryUpdateState;
import com.miui.home.launcher.dragndrop.DragOptions;
import com.miui.home.launcher.graphics.IconPalette;
import com.miui.home.launcher.popup.PopupContainerWithArrow;
import com.miui.home.launcher.search.SearchBarContainerView;
import com.miui.home.launcher.search.SearchResultContainerView;
import com.miui.home.launcher.search.SearchResultGridAdapter;
import com.miui.home.launcher.util.AllAppUtils;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.HideAppsLockUtils;
import com.miui.home.launcher.util.PackageUserKey;
import com.miui.home.settings.background.DrawerColorProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AllAppsContainerView extends BaseContainerView
        implements DragSource, View.OnLongClickListener, AllAppsSearchBarController.Callbacks, Insettable, WallpaperUtils.WallpaperColorChangedListener {
    private static String TAG = AllAppsContainerView.class.getSimpleName();
    /**
     * The single app model: the constructor gives it to the search adapter, setUp gives it to the
     * content controller, and initialize gives it to the search controller.
     */
    private final AlphabeticalAppsList mApps;
    private final Launcher mLauncher;
    /**
     * Points to the single-type or the category container, whichever
     * initAllAppContentViewController inflated last; the previous one is released before being
     * replaced.
     */
    private AllAppContentViewController mAllAppContentViewController;
    private AllAppsSingleTypeContainerView mAllAppsSingleTypeContainerView;
    private AllAppsCategoryContainerView mCategoryView;
    private AllAppsSearchBarController mSearchBarController;
    /**
     * Holds only the current content view, whose children are cleared on every mode rebuild; its
     * child index also decides where the hidden-apps panel is inserted.
     */
    private FrameLayout mAllAppsViewPlaceHolder;
    private Context mContext;
    /**
     * Instance field despite its prefix; set only from the category preference each time the
     * content controller is rebuilt.
     */
    private Mode sMode = Mode.NORMAL;
    /**
     * Null while the hidden-apps feature is off, or after destroyHideAppContainerView.
     */
    private HideAppsContainerView mHideAppsContainerView;
    private SearchBarContainerView mSearchBarContainerView;
    private SearchResultGridAdapter mSearchResultAdapter;
    private SearchResultContainerView mSearchResultContainerView;
    private RecyclerView.RecycledViewPool mRecyclerViewPool;
    /**
     * Collects characters typed while the search field has no focus, so dispatchKeyEvent can fill
     * it before focus moves to the field; clearSearchResult empties it.
     */
    private SpannableStringBuilder mSearchQueryBuilder = null;
    private boolean isInHideView = false;
    private HideAppsGuideView mHideAppsGuideView;
    /**
     * Posted 300 ms after each updateAppsInShowView so color filters are rebuilt after the list
     * update.
     */
    private Runnable delayedUpdateColorInfoTask = () -> updateAppsColorInfo();
    /**
     * Page index supplied by setCurrentPosition; several checks act only on page 0, such as
     * switching to the color-filter bar, reversing layout and horizontal scrolling.
     */
    private int mCurrentPosition = 0;
    private HideAppsTransitionController mHideAppsTransitionController;
    /**
     * Registered for seven keys in onAttachedToWindow; the lock password key matches none of the
     * branches below, so a change to it does nothing here.
     */
    private OnDefaultSharedPreferenceChangeListener mPreferenceChangeListener = new OnDefaultSharedPreferenceChangeListener(null) {
        @Override
        public void onChange(String key) {
            // Switching grouping rebuilds the content view for the new mode, then schedules the
            // category update job or cancels it.
            if (TextUtils.equals(key, "all_apps_group_apps_switch")) {
                refreshLayoutParamForMode();

                boolean isAllAppsModeCategory = DefaultPrefManager.sInstance.isAllAppsModeCategory();
                JobScheduler scheduler = ((JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE));
                if (isAllAppsModeCategory) {
                    AppCategoryInfoUpdateService.setupUpdateService(scheduler);
                } else {
                    // Back in normal mode the new controller needs the color-filter bar and stored
                    // filters set up again when the filter is enabled.
                    if (mSearchBarContainerView.isColorFilterEnabled()) {
                        mSearchBarContainerView.changeSearchBarState(true);
                        IconPalette.getColorFiltersFromStorage(mApps.getApps());
                        mSearchBarContainerView.setupColorFilterView(mApps);
                    }
                    // The category update job runs only while category mode is on.
                    AppCategoryInfoUpdateService.cancelUpdateService(scheduler);
                }
            } else if (TextUtils.equals(key, "all_apps_color_filter_switch")) {
                // Keeps the search bar flag and the model's filtering flag in step with the
                // preference.
                mSearchBarContainerView.setColorFilterEnabled(DefaultPrefManager.sInstance.isAllAppsColorFilterSwitchOn());
                mApps.setFilterAppsWithColor(mSearchBarContainerView.isColorFilterEnabled());
                if (mSearchBarContainerView.isColorFilterEnabled()) {
                    // The bar shows its color-filter state only on the first page; on other pages
                    // it keeps its current state.
                    if (mCurrentPosition == 0) {
                        mSearchBarContainerView.changeSearchBarState(true);
                    }
                    IconPalette.getColorFiltersFromStorage(mApps.getApps());
                    mSearchBarContainerView.setupColorFilterView(mApps);
                    // Clears the filter state, then recomputes the color type of every app in the
                    // model.
                    IconPalette.resetColorFilter();
                    for (AppInfo itemInfo : mApps.getApps()) {
                        IconPalette.setupIconColorType(itemInfo);
                    }
                } else {
                    // Turning the filter off restores the plain search bar, selects color type 0
                    // (no color selected) and un-reverses every grid.
                    mSearchBarContainerView.changeSearchBarState(false);
                    mSearchBarContainerView.selectColor(mApps, 0, false);
                    resetLayoutOrientation();
                }
            } else if (TextUtils.equals(key, "predict_app_switch")) {
                boolean isPredictAppSwitchOn = DefaultPrefManager.sInstance.isPredictAppSwitchOn();
                // The model's prediction flag is set before predictions are recalculated or
                // cleared, and then the launcher is asked to push the result.
                mApps.setShowPredictedApps(isPredictAppSwitchOn);
                if (isPredictAppSwitchOn) {
                    PredictiveAppProvider.getInstance().reCalculatePredictedApps();
                } else {
                    PredictiveAppProvider.getInstance().clearPerdictedApps();
                }
                mLauncher.tryAndUpdatePredictedApps();
            } else if (TextUtils.equals(key, "hide_apps_switch")) {
                // The null checks make this idempotent: the panel is created only if absent and
                // destroyed only if present.
                boolean hideAppsOpen = HideAppsLockUtils.isHideAppsOpen();
                if (hideAppsOpen && mHideAppsContainerView == null) {
                    createHideAppContainerView();
                    // A new panel starts empty, so it is filled from the whole model right away.
                    setAppsInHideView(mApps.getApps());
                } else if (!hideAppsOpen && mHideAppsContainerView != null) {
                    // The guide lives in the same content view, so it is removed before the panel
                    // goes.
                    showHideAppsGuideView(false);
                    destroyHideAppContainerView();
                }
            } else if (TextUtils.equals(key, "hide_apps_need_to_show_guide_in_drawer")) {
                // Shows or removes the guide to match the stored flag.
                showHideAppsGuideView(HideAppsLockUtils.isNeedToShowGuideView());
            } else if (TextUtils.equals(key, "drawer_background_mode")) {
                // Colors are recomputed from the new mode before the drawer, controller and search
                // bar are repainted.
                DrawerColorProvider.sInstance.setupFromSettingMode(mLauncher);
                setDrawerBackgroundMode();
            }
        }
    };
    /**
     * Posted by updateScrollBar and removed in onDetachedFromWindow so it cannot fire after
     * detach.
     */
    private Runnable mDelayShowScrollBarTask = new Runnable() {
        @Override
        public void run() {
            mAllAppContentViewController.showScrollBar(true, true);
        }
    };

    /**
     * Chosen from the category preference: NORMAL inflates the single-type list, CATEGORY the
     * category container.
     */
    public enum Mode {
        NORMAL,
        CATEGORY
    }

    /**
     * Last insets passed to fitSystemWindows, applied again to views that are recreated later,
     * such as a new content controller or hidden-apps panel.
     */
    private Rect mPaddingRect = new Rect();

    public AllAppsContainerView(Context context) {
        this(context, null);
    }

    public AllAppsContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only the model and adapters are built here; child views are not yet inflated, so the view
     * wiring waits for onFinishInflate. The adapter's column count comes from the grid's cell
     * count X, and the query buffer gets a cursor at 0 so TextKeyListener has a place to insert
     * text.
     */
    public AllAppsContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        this.mLauncher = Launcher.getLauncher(context);
        this.mApps = new AlphabeticalAppsList(context);
        this.mSearchResultAdapter = new SearchResultGridAdapter(mLauncher, mApps, this.mLauncher, this);
        this.mSearchResultAdapter.setNumAppsPerRow(DeviceConfig.getCellCountX());
        this.mApps.setSearchAdapter(this.mSearchResultAdapter);
        mSearchQueryBuilder = new SpannableStringBuilder();
        Selection.setSelection(mSearchQueryBuilder, 0);
        initRecycledViewPool();
    }

    private void changeContainerControllerBgColor() {
        if (mAllAppContentViewController != null) {
            mAllAppContentViewController.changeColorAccordingToDrawerColorInfo();
        }
    }

    /**
     * Called from onFinishInflate and on every mode change. Any old controller is released and the
     * placeholder emptied before the new layout is inflated into it; findViewById then locates the
     * fresh container. The new controller is given the shared model and the current drawer colors.
     */
    private void initAllAppContentViewController() {
        sMode = DefaultPrefManager.sInstance.isAllAppsModeCategory() ? Mode.CATEGORY : Mode.NORMAL;
        if (mAllAppContentViewController != null) {
            mAllAppContentViewController.release();
        }
        mAllAppsViewPlaceHolder.removeAllViews();
        switch (sMode) {
            case NORMAL: {
                inflate(getContext(), R.layout.all_app_single_type_container_view, mAllAppsViewPlaceHolder);
                mAllAppsSingleTypeContainerView = (AllAppsSingleTypeContainerView) findViewById(R.id.all_apps_single_type);
                mAllAppContentViewController = mAllAppsSingleTypeContainerView;
                break;
            }
            case CATEGORY: {
                inflate(getContext(), R.layout.all_apps_category_container_view, mAllAppsViewPlaceHolder);
                mCategoryView = (AllAppsCategoryContainerView) findViewById(R.id.all_apps_category_container_view);
                mAllAppContentViewController = mCategoryView;
                break;
            }
            default:
                // Not reached with the two current Mode values; the throw keeps a new value from
                // passing silently.
                throw new RuntimeException("unsupport mode!");
        }
        mAllAppContentViewController.setUp(mApps, this);
        changeContainerControllerBgColor();
    }

    /**
     * Sets how many recycled views each view type may keep. Type 2 may keep a full grid plus one
     * row: with 5 columns and 6 rows that is 5 * 7 = 35. Type 4 keeps one row's worth, types 128
     * and 256 keep two, and the rest keep one.
     */
    private void initRecycledViewPool() {
        this.mRecyclerViewPool = new RecyclerView.RecycledViewPool();
        int rowCount = DeviceConfig.getCellCountY() + 1;
        this.mRecyclerViewPool.setMaxRecycledViews(8, 1);
        this.mRecyclerViewPool.setMaxRecycledViews(128, 2);
        this.mRecyclerViewPool.setMaxRecycledViews(512, 1);
        this.mRecyclerViewPool.setMaxRecycledViews(256, 2);
        this.mRecyclerViewPool.setMaxRecycledViews(2, DeviceConfig.getCellCountX() * rowCount);
        this.mRecyclerViewPool.setMaxRecycledViews(4, DeviceConfig.getCellCountX());
        this.mRecyclerViewPool.setMaxRecycledViews(16, 1);
    }

    /**
     * Must run only once and only after the search bar and result containers are found, since both
     * are handed to the controller; a second call throws.
     */
    private void initSearchBarController() {
        if (this.mSearchBarController != null) {
            throw new RuntimeException("Expected search bar controller to only be set once");
        }
        this.mSearchBarController = new DefaultAppSearchController();
        this.mSearchBarController.initialize(this.mApps, this.mAllAppsViewPlaceHolder, this.mSearchBarContainerView,
                this.mSearchResultContainerView, this.mLauncher, this);
        this.mSearchResultAdapter.setSearchController(this.mSearchBarController);
    }

    /**
     * After a layout rebuild the search bar goes back to the state the color-filter preference
     * asks for, the color selection is reset and the page index returns to 0.
     */
    private void onLayoutParamChanged() {
        this.mSearchBarContainerView.changeSearchBarState(DefaultPrefManager.sInstance.isAllAppsColorFilterSwitchOn());
        this.mSearchBarContainerView.resetRadioGroup(this.mApps, false);
        this.mCurrentPosition = 0;
    }

    /**
     * Rebuilds the hidden-apps panel only when the feature is on, a panel exists and it is not
     * being shown; the old view is removed first so two panels never coexist, and the new one is
     * filled from the launcher's full app list.
     */
    private void reCreateHideAppContainerViewIfNeed() {
        if (HideAppsLockUtils.isHideAppsOpen() && mHideAppsContainerView != null && !isInHideView()) {
            ((RelativeLayout) getContentView()).removeView(this.mHideAppsContainerView);
            createHideAppContainerView();
            setAppsInHideView(mLauncher.getAllApps());
        }
    }

    /**
     * The order matters: any running search ends first, icon padding is recomputed before the new
     * content views inflate, and the stored insets are applied after the new controller exists,
     * since fitSystemWindows calls into it. Resetting the search bar last undoes any filter state
     * left over from the old view.
     */
    private void refreshLayoutParamForMode() {
        if (this.mSearchBarController != null && this.mSearchBarController.isSearching()) {
            this.mSearchBarController.reset(false);
        }
        DeviceConfig.initIconPaddingVertical(MainApplication.getInstance());
        initAllAppContentViewController();
        this.mSearchResultContainerView.resetRecyclerViewPool();
        reCreateHideAppContainerViewIfNeed();
        fitSystemWindows(this.mPaddingRect.left, this.mPaddingRect.top, this.mPaddingRect.right, this.mPaddingRect.bottom);
        onLayoutParamChanged();
    }

    /**
     * Every grid of the current controller goes back to normal order, undoing reverseLayout.
     */
    private void resetLayoutOrientation() {
        if (this.mAllAppContentViewController != null) {
            for (RecyclerView rv : this.mAllAppContentViewController.getAllRecyclerView()) {
                ((GridLayoutManager) rv.getLayoutManager()).setReverseLayout(false);
            }
        }
    }

    /**
     * Repaints the drawer, the content controller and the search bar from DrawerColorProvider's
     * current colors.
     */
    private void setDrawerBackgroundMode() {
        setAllAppsBackgroundColor(DrawerColorProvider.sInstance.getDrawerBackgroundColor());
        changeContainerControllerBgColor();
        this.mSearchBarContainerView.changeColorFromDrawerInfo();
        // The color-filter bar is rebuilt only when the filter is on and stored filters are
        // non-empty; otherwise it keeps its state.
        if (DefaultPrefManager.sInstance.isAllAppsColorFilterSwitchOn()
                && IconPalette.getColorFilters() != null
                && IconPalette.getColorFilters().size() != 0) {
            this.mSearchBarContainerView.setupColorFilterView(this.mApps);
        }
        // The status bar is only recolored while the drawer is shown.
        if (getVisibility() == View.VISIBLE) {
            updateStatusBarColorAccordingToBackground();
        }
    }

    /**
     * Showing is idempotent: the guide is inflated and added at full size only if absent, and its
     * show time is saved only then. Hiding removes it and clears the field, so a later show
     * inflates a new guide.
     */
    private void showHideAppsGuideView(boolean show) {
        if (show) {
            if (this.mHideAppsGuideView == null) {
                mHideAppsGuideView = (HideAppsGuideView) LayoutInflater.from(mContext)
                        .inflate(R.layout.hide_apps_guide_view, null);
                ViewGroup.LayoutParams layoutParams =
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                ((ViewGroup) getContentView()).addView(this.mHideAppsGuideView, layoutParams);
                mHideAppsGuideView.setUp(this);
                DefaultPrefManager.sInstance.setHideAppsGuideShowTime(System.currentTimeMillis());
            }
        } else if (this.mHideAppsGuideView != null) {
            ((ViewGroup) getContentView()).removeView(this.mHideAppsGuideView);
            this.mHideAppsGuideView = null;
        }
    }

    public void changeToSearchBar() {
        this.mSearchBarContainerView.changeSearchBarState(false);
    }

    /**
     * A null list with an empty query clears the model's ordered filter; the returned flag is
     * ignored. The typed-ahead buffer is then emptied with its cursor put back at 0.
     */
    public void clearSearchResult() {
        if (this.mApps.setOrderedFilter(null, "")) {
        }
        this.mSearchBarController.playFadeOutSearchResultAnim();
        this.mSearchQueryBuilder.clear();
        this.mSearchQueryBuilder.clearSpans();
        Selection.setSelection(this.mSearchQueryBuilder, 0);
    }

    /**
     * Does nothing unless the hidden-apps view is showing.
     */
    public void closeHideAppsSearchResultPageView() {
        if (isInHideView()) {
            this.mHideAppsContainerView.closeHideAppsSearchResultPageView();
        }
    }

    /**
     * Does nothing unless the hidden-apps view is showing.
     */
    public void closeHideAppsSelectView() {
        if (isInHideView()) {
            this.mHideAppsContainerView.closeHideAppsSelectView();
        }
    }

    public void closeSearchResultView() {
        if (mSearchBarController != null) {
            mSearchBarController.reset(true);
        }
    }

    /**
     * The panel starts invisible with the stored insets applied. It is inserted at the
     * placeholder's index, so it comes before the content view in child order and is drawn beneath
     * it. A new transition controller links it with the placeholder and search bar for the swap
     * animation. Calling this while a panel exists replaces the fields without removing the old
     * view.
     */
    public void createHideAppContainerView() {
        mHideAppsContainerView = (HideAppsContainerView) LayoutInflater.from(mContext)
                .inflate(R.layout.hide_apps_container_view, null);
        this.mHideAppsContainerView.setVisibility(INVISIBLE);
        this.mHideAppsContainerView.setUpView(this);
        this.mHideAppsContainerView.fitSystemWindows(this.mPaddingRect.left, this.mPaddingRect.top, this.mPaddingRect.right, this.mPaddingRect.bottom);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int indexOfChild = ((RelativeLayout) getContentView()).indexOfChild(this.mAllAppsViewPlaceHolder);
        ((RelativeLayout) getContentView()).addView(this.mHideAppsContainerView, indexOfChild, layoutParams);
        this.mHideAppsTransitionController = new HideAppsTransitionController(this.mContext);
        this.mHideAppsTransitionController.setUpView(this, this.mHideAppsContainerView, this.mAllAppsViewPlaceHolder, this.mSearchBarContainerView);
    }

    /**
     * Each hidden app is marked visible and passed through updateApps so it goes back into the
     * visible list. When reached from the preference listener the feature is already off, so
     * updateApps skips the hidden view. Search results are rebound to the main search controller,
     * since the panel may have used them.
     */
    public void destroyHideAppContainerView() {
        List<AppInfo> removeHideApps = this.mHideAppsContainerView.getHideApps();
        for (int i = 0; i < removeHideApps.size(); i++) {
            removeHideApps.get(i).setIsHideApp(false);
        }
        updateApps(removeHideApps);
        ((RelativeLayout) getContentView()).removeView(this.mHideAppsContainerView);
        initializeSearchResultView(this.mSearchBarController);
        this.mHideAppsContainerView = null;
        this.mHideAppsTransitionController = null;
    }

    /**
     * While the search field lacks focus, a key-down with a printable, non-space character is
     * typed into the buffer; if the listener accepts it and the buffer is non-empty, focus moves
     * to the field. For example 'a' (97) is accepted, while a space (32) is whitespace and
     * ignored. The event always goes on to super.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (!this.mSearchBarController.isSearchFieldFocused() && event.getAction() == KeyEvent.ACTION_DOWN) {
            int unicodeChar = event.getUnicodeChar();
            boolean handled = (unicodeChar > 0 && !Character.isWhitespace(unicodeChar) && !Character.isSpaceChar(unicodeChar)) ? true : false;
            if (handled && TextKeyListener.getInstance().onKeyDown(this, this.mSearchQueryBuilder, event.getKeyCode(), event) && this.mSearchQueryBuilder.length() > 0) {
                this.mSearchBarController.focusSearchField();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The top inset is not used as padding on the content view; it is passed to the child
     * containers instead. Requires the search result view and content controller to exist; the
     * hidden-apps panel is optional.
     */
    public void fitSystemWindows(int left, int top, int right, int bottom) {
        mPaddingRect.set(left, top, right, bottom);
        getContentView().setPadding(left, 0, right, bottom);
        mSearchResultContainerView.fitSystemWindows(left, top, right, bottom);
        mAllAppContentViewController.fitSystemWindows(left, top, right, bottom);
        if (mHideAppsContainerView != null) {
            mHideAppsContainerView.fitSystemWindows(left, top, right, bottom);
        }
    }

    public AlphabeticalAppsList getAlphabeticalAppsList() {
        return this.mApps;
    }

    /**
     * This container always reports id 0.
     */
    public long getContainerId() {
        return 0;
    }

    public int getCurrentPageIndex() {
        return this.mCurrentPosition;
    }

    public List<ComponentKey> getPredictedApps() {
        return this.mApps.getPredictedApps();
    }

    public RecyclerView.RecycledViewPool getRecyclerViewPool() {
        return this.mRecyclerViewPool;
    }

    public SearchResultContainerView getSearchResultPageView() {
        return this.mSearchResultContainerView;
    }

    public View getTouchDelegateTargetView() {
        return this;
    }

    /**
     * True only with hidden apps on and no search results showing, and then when the guide is
     * visible, when the hidden panel asks for it, or when the main list is on page 0 with no color
     * selected or the filter off. When true the transition controller gets the touches.
     */
    public boolean handleTouchEventBySelf() {
        return HideAppsLockUtils.isHideAppsOpen() && !isSearchResultPageViewShown() && ((this.mHideAppsGuideView != null && this.mHideAppsGuideView.isShown())
                || (isInHideView() ? this.mHideAppsContainerView.shouldContainerHandleTouchEventBySelf()
                : this.mAllAppContentViewController.getCurrentPagePosition() == 0 && (!DefaultPrefManager.sInstance.isAllAppsColorFilterSwitchOn() || this.mSearchBarContainerView.getSelectedColorType() == 0)));
    }

    public void hideAppsGuideViewOnBackPressed() {
        showHideAppsGuideView(false);
    }

    public void hideKeyboard() {
        this.mSearchBarController.hideKeyboard();
    }

    public void initializeSearchResultView(AllAppsSearchBarController searchBarController) {
        this.mSearchResultContainerView.initialize(searchBarController);
    }

    /**
     * Mode 3 is treated as dark, 1 as light and 2 as transparent by these three checks.
     */
    public boolean isDrawerInDarkMode() {
        return DefaultPrefManager.sInstance.getDrawerBackgroundMode() == 3;
    }

    public boolean isDrawerInLightMode() {
        return DefaultPrefManager.sInstance.getDrawerBackgroundMode() == 1;
    }

    public boolean isDrawerInTransparentMode() {
        return DefaultPrefManager.sInstance.getDrawerBackgroundMode() == 2;
    }

    /**
     * Color type 0 means no color is selected.
     */
    public boolean isFilteringAppsWithColor() {
        return this.mSearchBarContainerView.getSelectedColorType() != 0;
    }

    /**
     * Assumes the hidden-apps panel exists.
     */
    public boolean isInHideAppSelectView() {
        return mHideAppsContainerView.isInHideAppsSelectView();
    }

    public boolean isInHideView() {
        return this.isInHideView;
    }

    public boolean isSearchResultPageViewShown() {
        return this.mSearchResultContainerView.getVisibility() == VISIBLE;
    }

    /**
     * Only page 0 can report horizontal scrolling.
     */
    public boolean isViewHorizontalScrolling() {
        return this.mCurrentPosition == 0 && this.mAllAppContentViewController.isHorizontalScrolling();
    }

    /**
     * Updates are dropped once the launcher is destroyed.
     */
    public void onAppDiscoverySearchUpdate(@Nullable AppDiscoveryItem appDiscoveryItem, @NonNull AppDiscoveryUpdateState appDiscoveryUpdateState) {
        if (!this.mLauncher.isDestroyed()) {
            this.mApps.onAppDiscoverySearchUpdate(appDiscoveryItem, appDiscoveryUpdateState);
        }
    }

    /**
     * One listener serves every key; it is removed with a single call on detach.
     */
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener("all_apps_group_apps_switch", this.mPreferenceChangeListener);
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener("all_apps_color_filter_switch", this.mPreferenceChangeListener);
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener("predict_app_switch", this.mPreferenceChangeListener);
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener("hide_apps_switch", this.mPreferenceChangeListener);
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener("hide_apps_lock_password", this.mPreferenceChangeListener);
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener("hide_apps_need_to_show_guide_in_drawer", this.mPreferenceChangeListener);
        DefaultPrefManager.sInstance.registerOnSharedPreferenceChangeListener("drawer_background_mode", this.mPreferenceChangeListener);
    }

    public void onBoundsChanged(Rect rect) {
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DefaultPrefManager.sInstance.unRegisterOnSharedPreferenceChangeListener(this.mPreferenceChangeListener);
        // A pending scroll-bar task would otherwise run against a detached view.
        removeCallbacks(this.mDelayShowScrollBarTask);
    }

    public void onDragCompleted(DropTarget target, DragObject d) {
    }

    public void onDropBack(DragObject d) {
    }

    /**
     * Restores the color-filter bar after search, but only on page 0.
     */
    public void onExitSearch() {
        if (mSearchBarContainerView.isColorFilterEnabled() && mCurrentPosition == 0) {
            mSearchBarContainerView.changeSearchBarState(true);
        }
    }

    @Override
    protected void onFinishInflate() {
        // The order is required: the placeholder must be found before the content controller is
        // inflated into it, and the search bar and result views before the search controller that
        // uses them. The hidden-apps panel comes after both, since it is positioned relative to
        // the placeholder and linked to the search bar.
        super.onFinishInflate();
        this.mAllAppsViewPlaceHolder = (FrameLayout) findViewById(R.id.all_apps_view_placeholder);
        initAllAppContentViewController();
        // Focus on the content view is passed on to the current grid when there is one.
        getContentView().setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && mAllAppContentViewController.getCurrentRecyclerView() != null) {
                mAllAppContentViewController.getCurrentRecyclerView().requestFocus();
            }
        });
        this.mSearchBarContainerView = (SearchBarContainerView) findViewById(R.id.search_bar_container);
        this.mSearchResultContainerView = (SearchResultContainerView) findViewById(R.id.search_page_container);
        initSearchBarController();
        this.mSearchBarContainerView.setUp(this.mSearchBarController, this);
        this.mSearchBarContainerView.setParentAllowColorFilter(true);
        if (HideAppsLockUtils.isHideAppsOpen()) {
            createHideAppContainerView();
        }
        if (FeatureFlags.LAUNCHER3_ALL_APPS_PULL_UP) {
            getRevealView().setVisibility(VISIBLE);
            getContentView().setVisibility(VISIBLE);
        }
        setAllAppsBackgroundColor(DrawerColorProvider.sInstance.getDrawerBackgroundColor());
        this.mSearchBarContainerView.changeColorFromDrawerInfo();
    }

    public void onHide() {
        if (mAllAppContentViewController != null) {
            mAllAppContentViewController.onHide();
        }
    }

    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When the container handles touches itself, interception goes through the hidden-apps
        // transition controller instead of the normal path.
        return handleTouchEventBySelf() ? this.mHideAppsTransitionController.onControllerInterceptTouchEvent(event) : super.onInterceptTouchEvent(event);
    }

    public boolean onLongClick(View v) {
        // Long press is refused while not in touch mode, when the drawer is hidden, during a
        // workspace state switch, when dragging is disabled or when a drag is already running.
        if (!v.isInTouchMode() || !this.mLauncher.isAppsViewVisible() || this.mLauncher.getWorkspace().isSwitchingState() || !this.mLauncher.isDraggingEnabled() || this.mLauncher.getDragController().isDragging()) {
            return false;
        }
        AppInfo itemInfo = (AppInfo) v.getTag();
        // Only applications may be dragged; a null tag passes this check.
        if (itemInfo != null && itemInfo.itemType != LauncherSettings.BaseLauncherColumns.ITEM_TYPE_APPLICATION) {
            return false;
        }
        this.mLauncher.getWorkspace().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
        // From search results the drag starts with plain options; elsewhere the shortcut popup may
        // be shown along with it.
        DragOptions dragOptions = isSearchResultPageViewShown() ? new DragOptions() : PopupContainerWithArrow.createDragOptionAndShowShortcutIfNeed(v);
        this.mLauncher.getWorkspace().beginDragShared(v, this, dragOptions);
        // Returns false even after a drag has started.
        return false;
    }

    /**
     * If the hidden view is not showing it is shown first; the flag is then read afresh to switch
     * the panel to its content.
     */
    public void onPasswordSetSuccess() {
        if (!isInHideView()) {
            this.mHideAppsTransitionController.showHideView(false);
        }
        if (isInHideView()) {
            this.mHideAppsContainerView.changeToContentContainerView();
        }
    }

    /**
     * Only children currently attached to the current grid are checked, matched by identity of
     * their tag.
     */
    public void onProgressStatusChanged(AppInfo appInfo) {
        int childCount = this.mAllAppContentViewController.getCurrentRecyclerView().getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = this.mAllAppContentViewController.getCurrentRecyclerView().getChildAt(i);
            if (childAt instanceof ShortcutIcon) {
                ShortcutIcon shortcutTextView = (ShortcutIcon) childAt;
                if (appInfo == shortcutTextView.getTag()) {
                    shortcutTextView.onProgressStatusChanged();
                }
            }
        }
    }

    public void onSearchResult(String query, ArrayList<ComponentKey> apps) {
        // A null list leaves the current results unchanged.
        if (apps != null) {
            this.mApps.setOrderedFilter(apps, query);
            this.mSearchResultAdapter.setLastSearchQuery(query);
            this.mSearchBarController.playFadeInSearchResultAnim();
        }
    }

    public void onShow() {
        if (mAllAppContentViewController != null) {
            mAllAppContentViewController.onShow();
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Same routing as onInterceptTouchEvent.
        return handleTouchEventBySelf() ? this.mHideAppsTransitionController.onControllerTouchEvent(event) : super.onTouchEvent(event);
    }

    @Override
    public void onWallpaperColorChanged() {
        // Only transparent mode depends on the wallpaper, so other modes ignore wallpaper changes.
        if (isDrawerInTransparentMode()) {
            DrawerColorProvider.sInstance.setupFromSettingMode(mLauncher);
            setDrawerBackgroundMode();
        }

    }

    /**
     * Animates only while the color filter is on; true shows the color-filter bar, false the
     * search bar.
     */
    public void playSearchBarAutoAnimation(boolean isChangingToSearchBar) {
        if (this.mSearchBarContainerView.isColorFilterEnabled()) {
            if (isChangingToSearchBar) {
                this.mSearchBarContainerView.playShowColorFilterAnimation();
            } else {
                this.mSearchBarContainerView.playShowSearchBarAnimation();
            }
        }
    }

    public void playSearchBarManualAnimation(float translationY) {
        if (this.mSearchBarContainerView.isColorFilterEnabled()) {
            this.mSearchBarContainerView.manualAnimation(translationY);
        }
    }

    /**
     * Rebuilds the mode layout and then lays out the search bar again.
     */
    public void refreshLayoutParam() {
        refreshLayoutParamForMode();
        this.mSearchBarContainerView.refreshSearchBarLayoutParam();
    }

    /**
     * With hidden apps on, the hidden panel drops them before the visible list does.
     */
    public void removeApps(ArrayList<AppInfo> apps) {
        if (HideAppsLockUtils.isHideAppsOpen()) {
            removeAppsInHideView(apps);
        }
        removeAppsInShowView(apps);
    }

    public void removeAppsInHideView(ArrayList<AppInfo> apps) {
        this.mHideAppsContainerView.removeApps(apps);
    }

    /**
     * Color filters are rebuilt at once here, unlike updates, which delay that step.
     */
    public void removeAppsInShowView(ArrayList<AppInfo> apps) {
        this.mApps.removeApps(apps);
        this.mSearchBarController.refreshSearchResult();
        this.mAllAppContentViewController.onAppsChanged(null, apps);
        updateAppsColorInfo();
    }

    /**
     * The search controller, the color selection and the content controller are always reset; the
     * hidden-apps panel and its transition only when the feature is on.
     */
    public void reset() {
        this.mSearchBarController.reset(false);
        mSearchBarContainerView.resetRadioGroup(this.mApps, true);
        this.mAllAppContentViewController.reset();
        if (HideAppsLockUtils.isHideAppsOpen()) {
            this.mHideAppsContainerView.reset();
            this.mHideAppsTransitionController.hideHideView(false);
        }
    }

    public void resetColorRadioGroup() {
        if (this.mSearchBarContainerView.isColorFilterEnabled()) {
            this.mSearchBarContainerView.resetRadioGroup(this.mApps, true);
        }
    }

    /**
     * After a grid size change the pool is emptied and its caps recomputed from the new cell
     * counts, and both the adapter and the model get the new column count.
     */
    public void resetParamForRecyclerView() {
        PredictiveAppProvider.getInstance().updateTopPredictedApps();
        this.mRecyclerViewPool.clear();
        initRecycledViewPool();
        this.mSearchResultAdapter.setNumAppsPerRow(DeviceConfig.getCellCountX());
        this.mApps.setNumAppsPerRow(DeviceConfig.getCellCountX(), DeviceConfig.getCellCountX());
    }

    /**
     * Only the current grid on page 0 is affected.
     */
    public void reverseLayout(boolean reverseLayout) {
        if (this.mCurrentPosition == 0 && mAllAppContentViewController != null && mAllAppContentViewController.getCurrentRecyclerView() != null) {
            ((GridLayoutManager) mAllAppContentViewController.getCurrentRecyclerView().getLayoutManager()).setReverseLayout(reverseLayout);
        }
    }

    /**
     * Both the all-apps controller and the reveal drawable get the same color.
     */
    public void setAllAppsBackgroundColor(int backgroundColor) {
        mLauncher.getAllAppsController().setAllAppsBackgroundColor(backgroundColor);
        setRevealDrawableColor(backgroundColor);
    }

    /**
     * The hidden panel sees the full list before HideAppsLockUtils.filterHideApps processes it;
     * that filtered list then goes to the visible model.
     */
    public void setApps(List<AppInfo> apps) {
        if (HideAppsLockUtils.isHideAppsOpen()) {
            setAppsInHideView(apps);
            HideAppsLockUtils.filterHideApps(apps);
        }
        setAppsInShowView(apps);
    }

    public void setAppsInHideView(List<AppInfo> apps) {
        this.mHideAppsContainerView.setApps(apps);
    }

    public void setAppsInShowView(List<AppInfo> apps) {
        this.mApps.setApps(apps);
        this.mAllAppContentViewController.onAppsChanged(apps, null);
        updateAppsColorInfo();
    }

    public void setCurrentPosition(int position) {
        this.mCurrentPosition = position;
    }

    public void setDragController(DragController dragController) {
    }

    /**
     * The content controller is told it is visible exactly when the hidden view is not.
     */
    public void setHideView(boolean hideView) {
        this.isInHideView = hideView;
        this.mAllAppContentViewController.visibilityChanged(!hideView);
    }

    public void setInsets(Rect insets) {
    }

    public void setPredictedApps(List<ComponentKey> predictedApps) {
        this.mApps.setPredictedApps(predictedApps);
    }

    /**
     * Decides whether the drawer itself should take a vertical gesture. It never does while search
     * results show; in the hidden view the panel decides; otherwise it refuses while the
     * hidden-apps transition animates and accepts when the grid is at its top.
     */
    public boolean shouldContainerScroll(MotionEvent event) {
        boolean ret = false;
        if (!isSearchResultPageViewShown()) {
            if (isInHideView()) {
                ret = this.mHideAppsContainerView.shouldContainerScroll(event);
            } else if (this.mHideAppsTransitionController == null || !this.mHideAppsTransitionController.isAnimRunning()) {
                AllAppsRecyclerView currentRecyclerView = mAllAppContentViewController.getCurrentRecyclerView();
                if (currentRecyclerView != null) {
                    AllAppUtils.mapCoordInSelfToDescendant(currentRecyclerView, this, new int[]{(int) event.getX(), (int) event.getY()});
                    // With a color selected, the grid also counts as at the top when its content
                    // is shorter than the view, for example a range of 800 in a 1200-pixel-high
                    // grid.
                    if (isFilteringAppsWithColor()) {
                        currentRecyclerView.getCurrentScrollY();
                        int mainScrollRange = currentRecyclerView.computeVerticalScrollRange();
                        int mainHeight = currentRecyclerView.getHeight();
                        if (mainScrollRange < mainHeight) {
                            ret = true;
                        } else if (currentRecyclerView.computeVerticalScrollOffset() == 0) {
                            ret = true;
                        }
                    } else if (currentRecyclerView.getCurrentScrollY() == 0) {
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }

    public boolean shouldRestoreImeState() {
        return false;
    }

    public void startAppsSearch() {
        this.mSearchBarContainerView.startAppsSearch();
    }

    /**
     * One PackageUserKey is reused, refilled from each app; only apps whose key updates and is in
     * the set change. A badge with 3 notifications sets the text "3"; no badge clears it to null.
     */
    public void updateAllAppsIconBadges(Set<PackageUserKey> updatedBadges) {
        Launcher launcher = MainApplication.getLauncher();
        if (launcher != null) {
            List<AppInfo> appInfos = launcher.getAllApps();
            PackageUserKey packageUserKey = new PackageUserKey(null, null);
            for (AppInfo info : appInfos) {
                if (packageUserKey.updateFromItemInfo(info) && updatedBadges.contains(packageUserKey)) {
                    BadgeInfo badgeInfo = MainApplication.getLauncher().getPopupDataProvider().getBadgeInfoForItem(info);
                    if (badgeInfo != null) {
                        info.setMessageText(String.valueOf(badgeInfo.getNotificationCount()));
                    } else {
                        info.setMessageText(null);
                    }
                    info.updateBuddyIconInfo();
                }
            }
        }
    }

    /**
     * Wraps one app in a list so it follows the same hidden/visible split as updateApps.
     */
    public void updateApp(AppInfo appInfo) {
        List<AppInfo> apps = new ArrayList<>();
        apps.add(appInfo);
        updateApps(apps);
    }

    public void updateAppInfo(AppInfo appInfo, Drawable iconDrawable) {
        // A null drawable leaves the icon and its color type unchanged.
        if (iconDrawable != null) {
            appInfo.setAppIconFromNormalDrawable(iconDrawable);
            IconPalette.setupIconColorType(appInfo);
        }
    }

    /**
     * Same split as setApps: the hidden panel sees the list first, then the filtered list goes to
     * the visible model.
     */
    public void updateApps(List<AppInfo> apps) {
        if (HideAppsLockUtils.isHideAppsOpen()) {
            updateAppsInHideView(apps);
            HideAppsLockUtils.filterHideApps(apps);
        }
        updateAppsInShowView(apps);
    }

    public void updateAppsColorInfo() {
        if (mSearchBarContainerView.isColorFilterEnabled()) {
            // Both branches yield the current selection, which is selected again after the filters
            // and bar are rebuilt, so the user's color choice survives.
            int lastSelectedColorType = this.mSearchBarContainerView.getSelectedColorType() == 0 ? 0
                    : mSearchBarContainerView.getSelectedColorType();
            IconPalette.getColorFiltersFromStorage(this.mApps.getApps());
            this.mSearchBarContainerView.setupColorFilterView(this.mApps);
            this.mSearchBarContainerView.selectColor(this.mApps, lastSelectedColorType, false);
        }
    }

    public void updateAppsInHideView(List<AppInfo> apps) {
        this.mHideAppsContainerView.updateApps(apps);
    }

    public void updateAppsInShowView(List<AppInfo> apps) {
        this.mApps.updateApps(apps);
        this.mSearchBarController.refreshSearchResult();
        this.mAllAppContentViewController.onAppsChanged(apps, null);
        // Each call queues another delayed color refresh.
        postDelayed(delayedUpdateColorInfoTask, 300);
    }

    /**
     * With the pull-up flag in landscape, the base drawable is inset by the given bounds and the
     * content gets a transparent inset background; in portrait the base drawable is used
     * unchanged.
     */
    protected void updateBackground(int left, int top, int right, int bottom) {
        if (FeatureFlags.LAUNCHER3_ALL_APPS_PULL_UP) {
            if (DeviceConfig.isScreenOrientationLandscape()) {
                getRevealView().setBackground(new InsetDrawable(this.mBaseDrawable, left, top, right, bottom));
                getContentView().setBackground(new InsetDrawable(new ColorDrawable(Color.TRANSPARENT), left, top, right, bottom));
            } else {
                getRevealView().setBackground(this.mBaseDrawable);
            }
        } else {
            super.updateBackground(left, top, right, bottom);
        }
    }

    public synchronized void updateScrollBar() {
        // With no color selected the scroll bar appears after 300 ms; while filtering it is hidden
        // at once.
        if (!isFilteringAppsWithColor()) {
            postDelayed(this.mDelayShowScrollBarTask, 300);
        } else {
            this.mAllAppContentViewController.showScrollBar(false, false);
        }
    }

    /**
     * Refreshes only icons attached to each grid, reading their tags as ShortcutInfo, then updates
     * the hidden panel's icons and rebuilds color filters, which depend on the icons.
     */
    public void updateShortcutIcon() {
        List<AllAppsRecyclerView> allRecyclerView = this.mAllAppContentViewController.getAllRecyclerView();
        int scrollViewSize = allRecyclerView.size();
        for (int p = 0; p < scrollViewSize; p++) {
            AllAppsRecyclerView scrollView = allRecyclerView.get(p);
            int childSize = scrollView.getChildCount();
            for (int i = 0; i < childSize; i++) {
                View v = scrollView.getChildAt(i);
                if ((v instanceof ShortcutIcon) && (v.getTag() instanceof ItemInfo)) {
                    ShortcutInfo itemInfo = (ShortcutInfo) v.getTag();
                    ShortcutIcon shortcutTextView = (ShortcutIcon) v;
                    shortcutTextView.updateInfo(MainApplication.getLauncher(), itemInfo);
                    shortcutTextView.updateIconBadge();
                }
            }
        }
        if (mHideAppsContainerView != null) {
            mHideAppsContainerView.updateIconPack();
        }
        updateAppsColorInfo();
    }

    public void updateStatusBarColorAccordingToBackground() {
        // Light system bars are turned off for a dark drawer or for a transparent drawer over a
        // wallpaper that is not light, and turned on in every other case.
        if (isDrawerInDarkMode() || (isDrawerInTransparentMode() && !WallpaperUtils.hasAppliedLightWallpaper())) {
            SystemBarsManagerCompat.activateLightSystemBarsOnLauncher(false);
        } else {
            SystemBarsManagerCompat.activateLightSystemBarsOnLauncher(true);
        }
    }
}
