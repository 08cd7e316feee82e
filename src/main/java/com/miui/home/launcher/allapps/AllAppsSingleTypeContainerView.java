/*
 * Lays out the app drawer as a single page: a header with a settings button and a title above one
 * AllAppsNormalContainerView, to which most controller calls are forwarded. onFinishInflate binds
 * the settings button and the title. setUp finds the inner container and the header, adds top
 * padding to the container's recycler view and hands it the app list. Methods that use the inner
 * container or the header need setUp to have run first. Paging is fixed: one recycler view, page 0
 * and no horizontal scrolling.
 */
package com.miui.home.launcher.allapps;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.util.JumpRouter;
import com.miui.home.launcher.util.typeface.TypefaceIconView;
import com.miui.home.settings.background.DrawerColorProvider;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部程序界面只支持一种排列方式
 */
public class AllAppsSingleTypeContainerView extends LinearLayout implements AllAppContentViewController {
    private AllAppsNormalContainerView mAllAppsNormalContainerView;
    private View mHeaderView;
    private TextView mPageTitle;
    private TypefaceIconView mSettingBtn;

    public AllAppsSingleTypeContainerView(Context context) {
        this(context, null);
    }

    public AllAppsSingleTypeContainerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Recolors the page, the header, the settings glyph, the title and the inner container from
     * the shared drawer color provider, then lets the inner container recolor its own children;
     * mHeaderView and the inner container exist only after setUp.
     */
    public void changeColorAccordingToDrawerColorInfo() {
        setBackgroundColor(DrawerColorProvider.sInstance.getAllAppsContainerBackgroundColor());
        this.mHeaderView.setBackgroundColor(DrawerColorProvider.sInstance.getAllAppsContainerBackgroundColor());
        this.mSettingBtn.setPatternColor(DrawerColorProvider.sInstance.getSettingBtnPatternColor());
        this.mPageTitle.setTextColor(DrawerColorProvider.sInstance.getTextColor());
        this.mAllAppsNormalContainerView.setBackgroundColor(DrawerColorProvider.sInstance.getAllAppsIconsBackgroundColor());
        this.mAllAppsNormalContainerView.changeColorAccordingToDrawerColorInfo();
    }

    /**
     * Applies only the top inset as padding; the left, right and bottom insets are ignored and the
     * current padding is kept.
     */
    public void fitSystemWindows(int left, int top, int right, int bottom) {
        setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
    }

    /**
     * Returns a one-element list, as there is a single page.
     */
    public List<AllAppsRecyclerView> getAllRecyclerView() {
        List<AllAppsRecyclerView> list = new ArrayList<>();
        list.add(getCurrentRecyclerView());
        return list;
    }

    public int getCurrentPagePosition() {
        return 0;
    }

    public AllAppsRecyclerView getCurrentRecyclerView() {
        return this.mAllAppsNormalContainerView.getCurrentRecyclerView();
    }

    public boolean isHorizontalScrolling() {
        return false;
    }

    public void onAppsChanged(List<AppInfo> appInfos, ArrayList<AppInfo> updatedAppInfos) {
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        this.mSettingBtn = (TypefaceIconView) findViewById(R.id.all_apps_setting_btn);
        // The click is reported to the analytics helper before launcher settings open.
        this.mSettingBtn.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                JumpRouter.goToLauncherSettings(AllAppsSingleTypeContainerView.this.getContext());
            }
        });
        this.mPageTitle = (TextView) findViewById(R.id.all);
    }

    public void onHide() {
    }

    public void onShow() {
        this.mAllAppsNormalContainerView.showScrollBar(true, false);
    }

    public void release() {
    }

    public void reset() {
        this.mAllAppsNormalContainerView.getCurrentRecyclerView().scrollToTop();
    }

    public void setUp(AlphabeticalAppsList appsList, AllAppsContainerView container) {
        this.mAllAppsNormalContainerView = (AllAppsNormalContainerView) findViewById(R.id.all_apps_normal_container_view);
        this.mHeaderView = findViewById(R.id.all_apps_single_type_header);
        AllAppsRecyclerView recyclerView = this.mAllAppsNormalContainerView.getCurrentRecyclerView();
        // Adds dp12 to the recycler view's current top padding, so each setUp call adds it again.
        recyclerView.setPadding(recyclerView.getPaddingStart(), (int) (((float) recyclerView.getPaddingTop()) + getResources().getDimension(R.dimen.dp12)), recyclerView.getPaddingEnd(), recyclerView.getPaddingBottom());
        this.mAllAppsNormalContainerView.setUp(appsList, container);
        // The inner container drives the header's elevation through this controller.
        this.mAllAppsNormalContainerView.setElevationController(new HeaderElevationController(this.mHeaderView));
    }

    public void showScrollBar(boolean show, boolean animation) {
        this.mAllAppsNormalContainerView.showScrollBar(show, animation);
    }

    /**
     * Only a change to visible shows the scroll bar, without animation; a change to hidden leaves
     * it as it is.
     */
    public void visibilityChanged(boolean isVisibility) {
        if (isVisibility) {
            this.mAllAppsNormalContainerView.showScrollBar(true, false);
        }
    }
}
