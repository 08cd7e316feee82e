/*
 * Hosts the hidden-apps screen: a title bar with a text switcher and two icon-button switchers
 * above a content switcher that swaps between the hidden-apps list page and the app-selection
 * page. The field currentPage picks which page receives the forwarded lifecycle, touch and
 * title-bar calls, and changeToPage keeps both the title bar and the content switcher in step with
 * it. App lists come in through setApps and updateApps. Both drop apps that are showing progress,
 * hand the rest to the selection page, and hand only the hidden subset to the list page. Callers
 * must let inflation finish and call setUp before the pages are used.
 */
package com.miui.home.launcher.allapps.hideapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;

import com.miui.home.R;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.allapps.HeaderElevationController;
import com.miui.home.launcher.util.AllAppUtils;
import com.miui.home.launcher.util.HideAppsLockUtils;
import com.miui.home.launcher.widget.HideAppsContentSwitcher;
import com.miui.home.launcher.widget.TypefaceIconSwitcher;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Container for {@link HideAppsContentView} and {@link HideAppsSelectView}, has a title bar, user can switch between the two views smoothly
 */
public class HideAppsContentContainerView extends RelativeLayout implements HideAppsViewController {
    /**
     * Page ids accepted by changeToPage and getView; any other value makes getView throw.
     */
    public static final int PAGE_CONTENT_VIEW = 0;
    public static final int PAGE_SELECT_VIEW = 1;

    /**
     * Stays -1 until onFinishInflate calls initPage. Until then, every method that goes through
     * getCurrentView throws.
     */
    private int currentPage = -1;//current view

    private RelativeLayout mTitleBarRl;//titlebar
    private Context context;

    //title bar widget
    private TextSwitcher mTitleContentSwitcher;
    private TypefaceIconSwitcher mLeftBtnSwitcher;
    private TypefaceIconSwitcher mRightBtnSwitcher;

    //content view
    private HideAppsContentSwitcher mHideAppsContentSwitcher;
    private HideAppsContentView mHideAppsContentView;
    private HideAppsSelectView mHideAppsSelectView;

    public HideAppsContentContainerView(Context context) {
        this(context, null);
    }

    public HideAppsContentContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HideAppsContentContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    private HideAppsViewController getCurrentView(){
        return getView(currentPage);
    }

    /**
     * Maps a page id to its page view; an unknown id such as -1 is treated as a programming error
     * and throws instead of returning null.
     */
    private HideAppsViewController getView(int page){
        switch (page){
            case PAGE_CONTENT_VIEW:
                return mHideAppsContentView;
            case PAGE_SELECT_VIEW:
                return mHideAppsSelectView;
            default:
                throw new RuntimeException("Invalid page!");
        }
    }

    /**
     * back to {{@link #PAGE_CONTENT_VIEW}}, only valid when current is {{@link #PAGE_SELECT_VIEW}}
     */
    public void backToContentViewFromSelectView(){
        // Acts like pressing the left (quit) button, so the selection page runs its own exit logic
        // instead of the page being switched directly. On the list page this does nothing.
        if(currentPage == PAGE_SELECT_VIEW){
            mHideAppsSelectView.onTitleBarLeftBtnClick();
        }
    }

    public void changeToPage(int page){
        changeToPage(page, true);
    }

    /**
     * Does nothing when the page is already current, so repeated calls do not replay animations.
     * With animation off, every switcher is reset first so the following changes show at once. The
     * page being left gets onHide before the new page gets onShow. The select branch leaves the
     * title text alone, so setTitleText is the way to change it there.
     */
    public void changeToPage(int page, boolean animation) {
        if (currentPage != page) {
            currentPage = page;
            if(!animation){
                mTitleContentSwitcher.reset();
                mLeftBtnSwitcher.reset();
                mRightBtnSwitcher.reset();
                mHideAppsContentSwitcher.reset();
            }
            switch (currentPage) {
                case PAGE_CONTENT_VIEW:
                    mHideAppsSelectView.onHide();
                    mHideAppsContentView.onShow();

                    mTitleContentSwitcher.setText(getResources().getString(R.string.hide_apps_content_view_title));
                    mLeftBtnSwitcher.setPattern(-1);
                    mRightBtnSwitcher.setPattern(R.integer.add);

                    mHideAppsContentSwitcher.changeToView(HideAppsContentSwitcher.CONTENT_VIEW_INDEX);
                    break;
                case PAGE_SELECT_VIEW:
                    mHideAppsSelectView.onShow();
                    mHideAppsContentView.onHide();

                    mLeftBtnSwitcher.setPattern(R.integer.quit);
                    mRightBtnSwitcher.setPattern(R.integer.complete);

                    mHideAppsContentSwitcher.changeToView(HideAppsContentSwitcher.SELECT_VIEW_INDEX);
                    break;
            }
        }
    }

    public boolean isInSelectView() {
        return currentPage == PAGE_SELECT_VIEW;
    }

    @Override
    public void onEnter() {
        getCurrentView().onEnter();
    }

    @Override
    public void onExit() {
        getCurrentView().onExit();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mTitleBarRl = findViewById(R.id.hide_apps_title_bar);

        //init title bar
        mTitleContentSwitcher = findViewById(R.id.tv_title);
        mLeftBtnSwitcher = findViewById(R.id.btn_left);
        mRightBtnSwitcher = findViewById(R.id.btn_right);

        mTitleContentSwitcher.setInAnimation(context, R.anim.hide_apps_titlebar_enter);
        mLeftBtnSwitcher.setInAnimation(context, R.anim.hide_apps_titlebar_enter);
        mRightBtnSwitcher.setInAnimation(context, R.anim.hide_apps_titlebar_enter);

        mTitleContentSwitcher.setOutAnimation(context, R.anim.hide_apps_titlebar_exit);
        mLeftBtnSwitcher.setOutAnimation(context, R.anim.hide_apps_titlebar_exit);
        mRightBtnSwitcher.setOutAnimation(context, R.anim.hide_apps_titlebar_exit);

        // Each factory builds the views a switcher swaps between; inflated against the switcher,
        // they keep their layout's size and place in the bar.
        mTitleContentSwitcher.setFactory(() -> LayoutInflater.from(context).inflate(R.layout.hide_apps_tittle_bar_title_content, mTitleContentSwitcher, false));
        mLeftBtnSwitcher.setFactory(() -> LayoutInflater.from(context).inflate(R.layout.hide_apps_title_bar_btn, mLeftBtnSwitcher, false));
        mRightBtnSwitcher.setFactory(() -> LayoutInflater.from(context).inflate(R.layout.hide_apps_title_bar_btn, mRightBtnSwitcher, false));

        // The left button only does something on the selection page; on the list page it has no
        // pattern and clicks are ignored.
        mLeftBtnSwitcher.setOnClickListener(v -> {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            if (currentPage == PAGE_SELECT_VIEW) {
                mHideAppsSelectView.onTitleBarLeftBtnClick();
            }
        });
        // The right button goes to whichever page is current. On the list page it opens selection;
        // on the selection page it confirms.
        mRightBtnSwitcher.setOnClickListener(v -> {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            if (currentPage == PAGE_SELECT_VIEW) {
                mHideAppsSelectView.onTitleBarRightBtnClick();
            } else if (currentPage == PAGE_CONTENT_VIEW) {
                mHideAppsContentView.onTitleBarRightBtnClick();
            }
        });

        //init content
        mHideAppsContentView = (HideAppsContentView) LayoutInflater.from(context).inflate(R.layout.hide_apps_content_view, null);
        // Both pages are inflated here, not taken from this layout. Content is passed first and
        // select second, matching CONTENT_VIEW_INDEX and SELECT_VIEW_INDEX.
        mHideAppsSelectView = (HideAppsSelectView) LayoutInflater.from(context).inflate(R.layout.hide_apps_select_view, null);
        // initialize receives the two inflated pages in index order, so CONTENT_VIEW_INDEX and
        // SELECT_VIEW_INDEX select the right one.
        mHideAppsContentSwitcher = findViewById(R.id.hide_apps_content_switcher);
        mHideAppsContentSwitcher.initialize(mHideAppsContentView, mHideAppsSelectView);
        mHideAppsContentSwitcher.setInAnimation(context, R.anim.hide_apps_content_enter);
        mHideAppsContentSwitcher.setOutAnimation(context, R.anim.hide_apps_content_exit);

        // Has to run last, because initPage uses the switchers found above. It also moves
        // currentPage off -1.
        initPage();
    }

    @Override
    public void onHide() {
        getCurrentView().onHide();
    }

    @Override
    public void onShow() {
        getCurrentView().onShow();
    }

    public void removeApps(ArrayList<AppInfo> apps) {
        mHideAppsContentView.removeApps(apps);
        mHideAppsSelectView.removeApps(apps);
    }

    @Override
    public void reset() {
        mHideAppsContentSwitcher.reset();
        mLeftBtnSwitcher.reset();
        mRightBtnSwitcher.reset();
        mTitleContentSwitcher.reset();

        initPage();

        mHideAppsContentView.reset();
        mHideAppsSelectView.reset();
    }

    /**
     * update the apps all views used, but the views still not show the apps
     */
    public void setApps(List<AppInfo> appsList) {
        //update apps not in progress
        List<AppInfo> allApps = AllAppUtils.filterShowingProgressApps(appsList);
        mHideAppsSelectView.setApps(allApps);

        List<AppInfo> hideApps = HideAppsLockUtils.findHideApps(allApps);
        mHideAppsContentView.setApps(hideApps);

    }

    /**
     * update the content view so it'll show the apps
     */
    public void setHideApps(List<AppInfo> apps){
        // Unlike setApps, this neither filters out apps in progress nor updates the selection
        // page.
        mHideAppsContentView.setApps(apps);
    }

    public void setTitleText(String text, boolean animation){
        // setCurrentText swaps the text with no animation; setText plays the in/out animations set
        // in onFinishInflate.
        if(!animation){
            mTitleContentSwitcher.setCurrentText(text);
        }
        else{
            mTitleContentSwitcher.setText(text);
        }
    }

    public void setUp(AllAppsContainerView allAppsContainerView) {
        // Both pages share one elevation controller tied to the title bar, so whichever page is
        // scrolling drives the bar's elevation.
        HeaderElevationController headerElevationController = new HeaderElevationController(mTitleBarRl);
        mHideAppsContentView.setUp(this, allAppsContainerView, headerElevationController);
        mHideAppsSelectView.setUp(this, allAppsContainerView, headerElevationController);
    }

    public void updateIconPack(){
        mHideAppsContentView.updateIconPack();
    }

    /**
     * Same filtering and split as setApps, but passes the lists to each page's updateApps path.
     */
    public void updateApps(List<AppInfo> appsList) {
        List<AppInfo> allApps = AllAppUtils.filterShowingProgressApps(appsList);
        mHideAppsSelectView.updateApps(allApps);

        List<AppInfo> hideApps = HideAppsLockUtils.findHideApps(allApps);
        mHideAppsContentView.updateApps(hideApps);
    }

    @Override
    public boolean shouldContainerHandleTouchEventBySelf() {
        // Touch routing is decided by whichever page is current, so the answer changes with
        // changeToPage.
        return getCurrentView().shouldContainerHandleTouchEventBySelf();
    }

    @Override
    public boolean shouldContainerScroll(MotionEvent ev) {
        return getCurrentView().shouldContainerScroll(ev);
    }

    public void fitSystemWindows(int insetLeft, int insetTop, int insetRight, int insetBottom) {
        // Only the top inset is applied, as top padding; the left, right and bottom insets are
        // ignored and the existing padding is kept.
        setPadding(getPaddingLeft(), insetTop, getPaddingRight(), getPaddingBottom());
    }

    public void initPage(){

        // Sets the page directly without the onShow/onHide calls that changeToPage makes, and
        // without its same-page check. The title bar and content are forced to the list-page state
        // even if they already show it.
        currentPage = PAGE_CONTENT_VIEW;

        mTitleContentSwitcher.setText(getResources().getString(R.string.hide_apps_content_view_title));
        mLeftBtnSwitcher.setPattern(-1);
        mRightBtnSwitcher.setPattern(R.integer.add);

        mHideAppsContentSwitcher.changeToView(HideAppsContentSwitcher.CONTENT_VIEW_INDEX);
    }

    public List<AppInfo> getHideApps(){
        return mHideAppsContentView.getApps();
    }

    public void closeHideAppsSearchResultPageView(){
        mHideAppsSelectView.closeHideAppsSearchResultPageView();
    }

}
