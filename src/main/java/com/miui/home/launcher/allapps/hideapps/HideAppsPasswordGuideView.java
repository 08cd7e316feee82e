/*
 * Shows a page asking the user to set a password before using hidden apps. Its only action is the
 * set-password button, which asks the current launcher to turn the hide-apps switch on. The
 * lifecycle callbacks it implements do nothing, and it always asks the container to handle touches
 * and scrolling itself.
 */
package com.miui.home.launcher.allapps.hideapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherAppState;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class HideAppsPasswordGuideView extends RelativeLayout implements HideAppsViewController{
    public HideAppsPasswordGuideView(Context context) {
        this(context, null);
    }

    public HideAppsPasswordGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HideAppsPasswordGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onEnter() {

    }

    @Override
    public void onExit() {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        TextView setPasswordTv = findViewById(R.id.btn_set_password);
        setPasswordTv.setOnClickListener(v -> {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            // The launcher can be absent from the app state, so the click is ignored in that case
            // instead of failing.
            Launcher launcher = LauncherAppState.getInstance(getContext()).getLauncher();
            if(launcher != null) {
                launcher.onHideAppsSwitchClick(true);
            }
        });
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void reset() {

    }

    @Override
    public boolean shouldContainerHandleTouchEventBySelf() {
        // There is no scrollable content here, so the container always handles touches and
        // scrolling; both checks return true.
        return true;
    }

    @Override
    public boolean shouldContainerScroll(MotionEvent ev) {
        return true;
    }
}
