/*
 * Base for hidden-apps content pages: each owns an AlphabeticalAppsList and shows it in the
 * AllAppsNormalContainerView found at inflation. setUp must come after onFinishInflate, since it
 * binds that container with this view as click and long-click listener and with the subclass's
 * isCheckBoxShow choice. Clicks go to the Launcher after tracking, and data changes go to the
 * list.
 */
package com.miui.home.launcher.allapps.hideapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.miui.home.R;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.allapps.AllAppsNormalContainerView;
import com.miui.home.launcher.allapps.AlphabeticalAppsList;
import com.miui.home.launcher.allapps.HeaderElevationController;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public abstract class HideAppsContentBaseView extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {
    protected Launcher mLauncher;
    protected HideAppsContentContainerView mHideAppsContentContainerView;
    protected AllAppsContainerView mAllAppsContainerView;
    protected AlphabeticalAppsList mApps;
    protected AllAppsNormalContainerView mNormalContainerView;


    public HideAppsContentBaseView(Context context) {
        this(context, null);
    }

    public HideAppsContentBaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HideAppsContentBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mLauncher = Launcher.getLauncher(context);
        // The list is created here and owned by this view, so data can be set on it before setUp
        // binds it.
        mApps = new AlphabeticalAppsList(context);
    }

    public void setUp(HideAppsContentContainerView hideAppsContentContainerView,
                         AllAppsContainerView allAppsContainerView, HeaderElevationController elevationController) {
        mHideAppsContentContainerView = hideAppsContentContainerView;
        mAllAppsContainerView = allAppsContainerView;
        initRecylerView(elevationController);
    }
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        // Tracked, then handled by the Launcher's onClick.
        mLauncher.onClick(v);
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns false so long presses are not consumed here; subclasses may override.
        return false;
    }

    public abstract void onTitleBarLeftBtnClick();

    public abstract void onTitleBarRightBtnClick();

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mNormalContainerView = findViewById(R.id.hide_apps_nomal_container_view);
        mNormalContainerView.setBackgroundColor(getResources().getColor(R.color.color_drawer_bg));
        mNormalContainerView.needShowScrollBar(false);
    }

    /**
     * Subclasses override this to show check boxes; it is read once, when setUp binds the
     * container.
     */
    public boolean isCheckBoxShow() {
        return false;
    }


    private void initRecylerView(HeaderElevationController headerElevationController) {
        // Passes this view twice, matching its two listener interfaces, and fixes the last
        // argument to true.
        mNormalContainerView.setUp(mApps, mAllAppsContainerView, this, this, isCheckBoxShow(), true);
        mNormalContainerView.setElevationController(headerElevationController);
    }

    public void setApps(List<AppInfo> apps) {
        // These forward to the owned list, which is the same list the bound container reads from.
        mApps.setApps(apps);
    }

    public void updateApps(List<AppInfo> appInfos) {
        mApps.updateApps(appInfos);
    }

    public void updateApps(AppInfo appInfo) {
        mApps.updateApps(appInfo);
    }

    public void removeApps(List<AppInfo> appInfos) {
        mApps.removeApps(appInfos);
    }

    public List<AppInfo> getApps() {
        return mApps.getApps();
    }
}
