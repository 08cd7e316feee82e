/*
 * Launcher's pop-up menu, inflated from a layout. Each constructor casts its context to Launcher,
 * so the view has to be hosted by that activity. onFinishInflate binds the rows, where a tap
 * either closes the menu and hands off to Launcher (transition effects, default-screen preview,
 * settings) or toggles the row's checkbox. That checkbox's change listener then stores the new
 * value. onShow brings all three checkboxes back in line with stored state each time the menu
 * appears. The hide-apps switch turns on directly, but turning it off passes through Launcher when
 * an unlock password exists.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.miui.home.R;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.HideAppsLockUtils;
import com.miui.home.launcher.util.JumpRouter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class LauncherMenu extends LinearLayout {
    private LinearLayout mMenuTransEffect;
    private LinearLayout mDefaultScreenPreview;
    private LinearLayout mAutoFill;
    private LinearLayout mLock;
    private LinearLayout mHideApps;
    private LinearLayout mMore;
    private Context mContext;
    private Launcher mLauncher;

    private CheckBox mHideAppsSlidingButton;
    private CheckBox mLockSlidingButton;
    private CheckBox mAutoFillSlidingButton;

    /**
     * The cast throws ClassCastException if the view is inflated with any context other than a
     * Launcher.
     */
    public LauncherMenu(Context context) {
        super(context);
        mLauncher = (Launcher) context;
        mContext = context;
    }

    public LauncherMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLauncher = (Launcher) context;
        mContext = context;
    }

    public LauncherMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLauncher = (Launcher) context;
        mContext = context;
    }

    /**
     * Syncs only the auto-fill and lock checkboxes; the hide-apps checkbox keeps its default until
     * onShow runs.
     */
    private void initCellSetting() {
        mAutoFillSlidingButton.setChecked(DefaultPrefManager.sInstance.isAutoFillEmptyCellsSwitchOn());
        mLockSlidingButton.setChecked(DefaultPrefManager.sInstance.isLockScreenCellsSwitchOn());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mMenuTransEffect = findViewById(R.id.menu_trans_effect);
        mDefaultScreenPreview = findViewById(R.id.menu_default_screen_preview);
        mAutoFill = findViewById(R.id.menu_auto_fill);
        mLock = findViewById(R.id.menu_lock);
        mHideApps = findViewById(R.id.menu_hide_apps);
        mMore = findViewById(R.id.menu_more);
        mAutoFillSlidingButton = findViewById(R.id.auto_fill_sliding_button);
        mHideAppsSlidingButton = findViewById(R.id.hide_apps_sliding_button);
        mLockSlidingButton = findViewById(R.id.lock_sliding_button);

        mMenuTransEffect.setOnClickListener(v -> {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            mLauncher.showMenu(false);
            mLauncher.setEditingState(Launcher.EDITING_STATE_TRANSITION_EFFECT);
        });

        mDefaultScreenPreview.setOnClickListener(v -> {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            mLauncher.showMenu(false);
            mLauncher.showDefaultScreenPreviewView(true);
        });

        // A row tap only flips the checkbox, and the checkbox's change listener is what writes the
        // preference; tapping the checkbox itself goes through the same listener.
        mAutoFill.setOnClickListener(v -> {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            mAutoFillSlidingButton.setChecked(!mAutoFillSlidingButton.isChecked());
        });

        mLock.setOnClickListener(v -> {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            mLockSlidingButton.setChecked(!mLockSlidingButton.isChecked());
        });

        // CheckBox calls this listener only when the checked state actually changes, including
        // changes made with setChecked in onShow and initCellSetting, which write back the value
        // they just read.
        mLockSlidingButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            DefaultPrefManager.sInstance.setLockScreenCellsSwitchOn(isChecked);
        });

        mAutoFillSlidingButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            DefaultPrefManager.sInstance.setAutoFillEmptyCellsSwitchOn(isChecked);
        });


        mHideApps.setOnClickListener(v -> {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            mHideAppsSlidingButton.setChecked(!mHideAppsSlidingButton.isChecked());
        });


        // Comparing against the stored hide-apps state makes this a no-op when onShow sets the
        // checkbox to the stored value, so only a real user change acts.
        mHideAppsSlidingButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            if (isChecked != HideAppsLockUtils.isHideAppsOpen()) {
                // Turning the switch on stores it immediately; if a guide is due, the menu closes,
                // edit mode ends and the all-apps view opens.
                if (isChecked) {
                    HideAppsLockUtils.changeHideAppsSwitch(isChecked);
                    if (HideAppsLockUtils.handleIfNeedToShowGuideViewFromSetting()) {
                        // closes the menu and leaves edit mode; the drawer shows the hide-apps guide
                        mLauncher.showMenu(false);
                        mLauncher.setEditingState(Launcher.EDITING_STATE_NONE);
                        mLauncher.showAppsView(true,false);
                    }
                } else {
                    if (HideAppsLockUtils.isHideAppsOpen()) {
                        // When a password is set, the stored switch is left unchanged here and
                        // Launcher.onHideAppsSwitchClick(false) takes over; with no password it is
                        // switched off directly.
                        if (HideAppsLockUtils.hasHideAppsUnlockPassWord()) {
                            mLauncher.showMenu(false);
                            mLauncher.onHideAppsSwitchClick(false);
                        } else {
                            HideAppsLockUtils.changeHideAppsSwitch(isChecked);
                        }
                    }
                }
            }
        });

        // Runs after the listeners are attached, so a preference that is on fires the change
        // listener, which calls the click tracker and writes the same value back.
        initCellSetting();

        mMore.setOnClickListener((v) -> {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            mLauncher.showMenu(false);
            JumpRouter.goToLauncherSettings(mLauncher);
        });
    }

    /**
     * Called each time the menu is shown so the checkboxes reflect changes made elsewhere, such as
     * in settings or a hide-apps switch-off handled by Launcher.
     */
    public void onShow() {
        mAutoFillSlidingButton.setChecked(DefaultPrefManager.sInstance.isAutoFillEmptyCellsSwitchOn());
        mLockSlidingButton.setChecked(DefaultPrefManager.sInstance.isLockScreenCellsSwitchOn());
        mHideAppsSlidingButton.setChecked(HideAppsLockUtils.isHideAppsOpen());
    }
}
