/*
 * Builds the launcher's top-level preference screen from R.xml.launcher_settings. It fills
 * summaries and checked states from the stored preferences, device config and package manager,
 * then routes clicks either to sub-screens swapped into R.id.activity_content or to outside
 * activities. onCreate fixes the order: the home-query intents are built first (only when
 * Utilities.isMiuiDefaultLauncher() holds), then rows are looked up, pruned per platform, filled
 * and given listeners. The default-launcher row either starts an activity for a result that
 * reports the chosen home package, or asks the Launcher to show its own flow. Work that must wait
 * until the user returns from a permission screen is queued in mOnResumeCallbacks and drained in
 * onResume.
 */
package com.miui.home.settings;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.DrataLin.moe.commonlib.ui.widget.PreferenceCategoryWithTitle;
import com.DrataLin.moe.commonlib.ui.widget.PreferenceWithTips;
import com.mi.launcher.analytics.AnalyticEvent;
import com.miui.home.R;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherAppState;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.dialog.CommonDialog;
import com.miui.home.launcher.settingdefault.SettingDefaultContract;
import com.miui.home.launcher.util.HideAppsLockUtils;
import com.miui.home.launcher.util.JumpRouter;
import com.miui.home.launcher.util.PermissionUtils;
import com.miui.home.launcher.util.Utilities;
import com.miui.home.settings.background.DrawerBackgroundFragment;
import com.miui.home.settings.background.DrawerColorProvider;
import com.miui.home.settings.customize.IconCustomizeFragment;
import com.miui.home.settings.iconpack.IconPackFragment;
import com.miui.home.settings.iconpack.IconPackUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class SettingsFragment extends PocoPreferenceFragment implements Preference.OnPreferenceClickListener,
        Preference.OnPreferenceChangeListener {

    private static final String TAG = SettingsFragment.class.getSimpleName();

    /**
     * Extra keys read by the preferred-app settings activity that mHomeSettingIntent targets.
     */
    public static final String PREFERRED_APP_PACKAGE_NAME = "preferred_app_package_name";
    public static final String PREFERRED_APP_INTENT_FILTER = "preferred_app_intent_filter";
    public static final String PREFERRED_APP_INTENT = "preferred_app_intent";
    public static final String PREFERRED_LABEL = "preferred_label";

    /**
     * Keys of the rows declared in R.xml.launcher_settings; onPreferenceClick and
     * onPreferenceChange dispatch on them.
     */
    private static final String PREF_ADDITIONAL_SETTINGS = "additional_settings";
    private static final String PREF_SYSTEM_SETTINGS = "system_settings";
    private static final String PREF_PERSONALIZATION = "personalization";
    private static final String PREF_DRAWER_SETTINGS = "drawer_settings";
    private static final String PREF_SETTING_DEFAULT = "setting_default";
    private static final String PREF_HOME_SCREEN_SETTINGS = "home_screen_settings";
    private static final String PREF_ICON_PACK = "icon_pack_pref";
    private static final String PREF_ICON_CUSTOMIZE_LAYOUT = "icon_customize_layout";
    private static final String PREF_DRAWER_BACKGROUND = "drawer_background";
    private static final String PREF_HIDE_APP_ICON = "hide_icon";
    private static final String PREF_NOTIFICATION_ICON_BADGE = "notification_badges";
    private static final String PREF_GESTURE_CONTROL = "gesture_control";
    private static final String PREF_ABOUT = "about";
    private static final String MULTIPLICATION = "*";
    private static final String PREFERREDSETTINGS_CALSS_NAME = "com.miui.home.settings.PreferredSettings";
    /**
     * Compared against the resolved home package to decide whether this app is the default home,
     * and used as the icon-pack fallback when no pack is stored.
     */
    private static final String MIUI_HOME_PACKAGE_NAME = "com.DrataLin.moe";

    /**
     * Built only in setUpDefaultHomePref and otherwise null, so getDefaultHomePackageName may only
     * run when isMiuiDefaultLauncher holds, as initData ensures.
     */
    private Intent mHomeQueryIntent;
    /**
     * Collects the extras for the preferred-app activity: filter, query intent and label from
     * setUpDefaultHomePref, plus the current home package from getDefaultHomePackageName or
     * onActivityResult.
     */
    private Intent mHomeSettingIntent = new Intent();

    private PreferenceCategoryWithTitle mPersonalization;
    private PreferenceCategoryWithTitle mAdditionalSettings;
    private Preference mIconPack;
    private Preference mIconCustomizeLayout;
    private Preference mDrawerBackground;
    private Preference mSettingDefault;
    /**
     * Subscription from enableSettingDefault; disposed in onDestroy so the callback no longer
     * reaches the row after teardown.
     */
    private Disposable mSettingDefaultTask;
    private Preference mSystemSettings;
    private Preference mDrawerSettings;
    private Preference mHomeScreenSettings;
    private String mTitle;
    private PreferenceWithTips mNotificationBadges;
    private CheckBoxPreference mHideIcon;
    private CheckBoxPreference mDoubleTap;
    private Preference mAbout;
    private PackageManager mPackageManager;

    private CommonDialog mChooseNotificationModeDialog;
    /**
     * Runnables queued while the user is away on the notification-access screen; each runs once on
     * the next onResume, then the list is cleared.
     */
    private ArrayList<Runnable> mOnResumeCallbacks = new ArrayList<>();

    /**
     * Disposes only a live task; a null or already disposed task is ignored, so calling this when
     * enableSettingDefault never subscribed does nothing.
     */
    private void cancelTask(Disposable task) {
        if (task != null && !task.isDisposed()) {
            task.dispose();
        }
    }

    /**
     * Asks the running Launcher on an IO thread whether it is already the default home and applies
     * the answer on the main thread, disabling the row when it is. With no Launcher the row keeps
     * the enabled state from the XML.
     */
    private void enableSettingDefault() {
        Launcher launcher = MainApplication.getLauncher();
        if (launcher != null) {
            mSettingDefaultTask = launcher.isDefaultLauncher().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(isDefaultLauncher -> {
                        mSettingDefault.setEnabled(!isDefaultLauncher);
                    });
        }
    }

    /**
     * Caches rows by key; the casts assume the XML declares these widget types. Must run before
     * setSpacialPreference, initData and setPreferenceListeners, which all read these fields.
     */
    private void findPreferences() {
        mSettingDefault = findPreference(PREF_SETTING_DEFAULT);
        mSystemSettings = findPreference(PREF_SYSTEM_SETTINGS);
        mPersonalization = (PreferenceCategoryWithTitle) findPreference(PREF_PERSONALIZATION);
        mIconPack = findPreference(PREF_ICON_PACK);
        mIconCustomizeLayout = findPreference(PREF_ICON_CUSTOMIZE_LAYOUT);
        mDrawerBackground = findPreference(PREF_DRAWER_BACKGROUND);
        mAdditionalSettings = (PreferenceCategoryWithTitle) findPreference(PREF_ADDITIONAL_SETTINGS);
        mDrawerSettings = findPreference(PREF_DRAWER_SETTINGS);
        mHomeScreenSettings = findPreference(PREF_HOME_SCREEN_SETTINGS);
        mNotificationBadges = (PreferenceWithTips) findPreference(PREF_NOTIFICATION_ICON_BADGE);
        mHideIcon = (CheckBoxPreference) findPreference(PREF_HIDE_APP_ICON);
        mDoubleTap = (CheckBoxPreference) findPreference(PREF_GESTURE_CONTROL);
        mAbout = findPreference(PREF_ABOUT);
    }


    /**
     * Starts from the "not selected" string and replaces it only when the package resolves, its
     * label is non-empty and the package is not "android"; so a resolver result of "android", an
     * empty name or an unknown package all give the fallback.
     */
    private String getApplicationLabel(String packageName) {
        String appLabel = MainApplication.getLauncherApplication().getString(R.string.preferred_app_settings_not_selected);
        try {
            ApplicationInfo applicationInfo;
            applicationInfo = mPackageManager.getApplicationInfo(packageName, 0);
            CharSequence label = applicationInfo.loadLabel(mPackageManager);
            if (!TextUtils.isEmpty(label) && !packageName.equals("android")) {
                appLabel = label.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appLabel;
    }

    /**
     * Returns the package of the activity that currently answers the home intent, or "" when
     * nothing resolves or the package is empty. A non-empty result is also stored on
     * mHomeSettingIntent for the preferred-app activity.
     */
    private String getDefaultHomePackageName() {
        String packageName = "";
        ResolveInfo info = mPackageManager.resolveActivity(mHomeQueryIntent, 0);
        if (info != null) {
            packageName = info.activityInfo.packageName;
            if (!TextUtils.isEmpty(packageName)) {
                mHomeSettingIntent.putExtra(PREFERRED_APP_PACKAGE_NAME, packageName);
            } else {
                packageName = "";
            }
        }
        return packageName;
    }

    /**
     * Uses the stored icon pack package, falling back to this app's own package when none is
     * saved, and maps it to a display name.
     */
    private String getIconPackName() {
        String iconPackPackageName = DefaultPrefManager.sInstance.getString("icon_pack_packagename", MIUI_HOME_PACKAGE_NAME);
        return IconPackUtil.getAppName(iconPackPackageName);
    }

    /**
     * Returns "" when detached or when notification access is missing, so the summary stays blank
     * until access is granted; otherwise it names the stored mode.
     */
    private String getNotificationBadgeMode() {
        String mode = "";
        Activity activity = getActivity();

        if (activity != null) {
            boolean hasPermission = PermissionUtils.hasNotificationPermission(getActivity());

            if (hasPermission) {
                mode = SettingsUtil.isCircleNotificationBadge() ? getString(R.string.circle_badge) : getString(R.string.number_badge);
            }
        }

        return mode;
    }

    /**
     * Fills titles, summaries and checked states. When isMiuiDefaultLauncher holds, the home
     * package is resolved at once and drives both the enabled rows and the summary; otherwise the
     * enabled state of the default row arrives later from the async check.
     */
    private void initData() {
        mSettingDefault.setTitle(Utilities.isMiuiDefaultLauncher() ? R.string.defalut_launcher_title : R.string.setting_default_title);
        String iconPackName = getIconPackName();
        mIconPack.setSummary(iconPackName);
        // Grid size summary, e.g. 4 columns and 5 rows give "4*5".
        String size = DeviceConfig.getCellCountX() + MULTIPLICATION + DeviceConfig.getCellCountY();
        mIconCustomizeLayout.setSummary(size);
        mDrawerBackground.setSummary(DrawerColorProvider.getColorNameAccordingToMode(getResources(), DefaultPrefManager.sInstance.getDrawerBackgroundMode()));
        mHideIcon.setChecked(HideAppsLockUtils.isHideAppsOpen());
        mDoubleTap.setChecked(DefaultPrefManager.sInstance.isDoubleTapOn());
        mNotificationBadges.setSummary(getNotificationBadgeMode());
        if (Utilities.isMiuiDefaultLauncher()) {
            String packageName = getDefaultHomePackageName();
            setEnabledForSomePreferences(packageName);
            String appLabel = getApplicationLabel(packageName);
            mSettingDefault.setSummary(appLabel);
        } else {
            enableSettingDefault();
        }
    }

    /**
     * Casts the host to HomeSettingsActivity, so this fragment must be hosted there; does nothing
     * while detached.
     */
    private void setDefaultLauncher(boolean isDefaultLauncher) {
        if (getActivity() != null) {
            ((HomeSettingsActivity) getActivity()).setDefaultLauncher(isDefaultLauncher);
        }
    }

    /**
     * Enables the customization rows only when the package equals this app's package and a
     * Launcher instance exists; any other package, including "", disables them and tells the host
     * it is not the default. mSettingDefault and mHomeScreenSettings are not touched here.
     */
    private void setEnabledForSomePreferences(String packageName) {
        Activity activity = getActivity();

        if (activity != null) {
            LauncherAppState appState = LauncherAppState.getInstance(activity);
            Launcher launcher = appState.getLauncher();

            if (MIUI_HOME_PACKAGE_NAME.equals(packageName) && launcher != null) {
                setDefaultLauncher(true);
                mPersonalization.setEnabled(true);
                mDrawerSettings.setEnabled(true);
                mHideIcon.setEnabled(true);
                mNotificationBadges.setEnabled(true);
                mAbout.setEnabled(true);
                mDoubleTap.setEnabled(true);
            } else {
                setDefaultLauncher(false);
                mPersonalization.setEnabled(false);
                mDrawerSettings.setEnabled(false);
                mHideIcon.setEnabled(false);
                mNotificationBadges.setEnabled(false);
                mAbout.setEnabled(false);
                mDoubleTap.setEnabled(false);
            }
        }
    }

    /**
     * All clickable rows share onPreferenceClick and the two checkboxes share onPreferenceChange.
     */
    private void setPreferenceListeners() {
        mSettingDefault.setOnPreferenceClickListener(this);
        mSystemSettings.setOnPreferenceClickListener(this);
        mIconPack.setOnPreferenceClickListener(this);
        mIconCustomizeLayout.setOnPreferenceClickListener(this);
        mDrawerBackground.setOnPreferenceClickListener(this);
        mDrawerSettings.setOnPreferenceClickListener(this);
        mHomeScreenSettings.setOnPreferenceClickListener(this);
        mNotificationBadges.setOnPreferenceClickListener(this);
        mAbout.setOnPreferenceClickListener(this);

        mHideIcon.setOnPreferenceChangeListener(this);
        mDoubleTap.setOnPreferenceChangeListener(this);
    }

    /**
     * Removes rows that do not apply: the system settings shortcut when isMiuiDefaultLauncher
     * holds, the badge row below Android O, and the double-tap row when isMiuiSystem is false.
     * Removed rows stay referenced by the fields, so later calls on them still run.
     */
    private void setSpacialPreference() {
        if (Utilities.isMiuiDefaultLauncher()) {
            getPreferenceScreen().removePreference(mSystemSettings);
        }
        if (!Utilities.isAtLeastO()) {
            mAdditionalSettings.removePreference(mNotificationBadges);
        } else {
            // The tips marker shows only while the one-time flag is set and notification access is
            // missing.
            mNotificationBadges.showTips(showNotificationTips());
        }
        if (!Utilities.isMiuiSystem()) {
            mAdditionalSettings.removePreference(mDoubleTap);
        }
    }

    /**
     * Builds a MAIN/HOME query intent and a matching filter, and packs them with the
     * default-launcher title into mHomeSettingIntent for the preferred-app activity.
     */
    private void setUpDefaultHomePref() {
        String label;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        mHomeQueryIntent = new Intent(Intent.ACTION_MAIN);
        mHomeQueryIntent.addCategory(Intent.CATEGORY_HOME);
        mHomeSettingIntent.setClassName(MIUI_HOME_PACKAGE_NAME, PREFERREDSETTINGS_CALSS_NAME);
        mHomeSettingIntent.putExtra(PREFERRED_APP_INTENT_FILTER, filter);
        mHomeSettingIntent.putExtra(PREFERRED_APP_INTENT, mHomeQueryIntent);
        Context context = MainApplication.getLauncherApplication();
        Resources resources = context.getResources();
        label = resources.getString(R.string.defalut_launcher_title);
        mHomeSettingIntent.putExtra(PREFERRED_LABEL, label);
    }

    /**
     * Creates the dialog on first use and reuses it afterwards; the listener gets the activity so
     * it can request notification access.
     */
    private void showNotificationModeChooseDialog() {
        Activity activity = getActivity();

        if (mChooseNotificationModeDialog == null && activity != null) {
            mChooseNotificationModeDialog = ChooseNotificationBadgeDialog.create(activity, new CustomDialogClickListener(activity));
        }

        mChooseNotificationModeDialog.show();
    }

    /**
     * With no activity, access counts as granted, which hides the tips.
     */
    private boolean showNotificationTips() {
        boolean check = DefaultPrefManager.sInstance.needShowingNotificationBadgeTips();
        boolean hasPermission = true;

        if (getActivity() != null) {
            hasPermission = PermissionUtils.hasNotificationPermission(getActivity());
        }

        return check && !hasPermission;
    }

    /**
     * Used when isMiuiDefaultLauncher is false; without a running Launcher the click has no
     * effect.
     */
    private void showSettingDefault() {
        Launcher launcher = MainApplication.getLauncher();
        if (launcher != null) {
            launcher.showSettingDefault(SettingDefaultContract.Source.FROM_SETTING, false);
        }
    }

    private void updateDefaultHomePackageName(String homePackageName) {
        mHomeSettingIntent.putExtra(PREFERRED_APP_PACKAGE_NAME, homePackageName);
    }

    public String getName() {
        return SettingsFragment.class.getName();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean status = false;
        // Only request code 1003 together with result code 1004 and non-null data is accepted; the
        // returned package then updates the summary, the stored extra and the enabled rows, as
        // initData does at creation.
        if (1003 == requestCode && 1004 == resultCode && data != null) {
            status = true;
        }

        if (status) {
            String homePackageName = data.getStringExtra("current_default_launcher_package_name");
            mSettingDefault.setSummary(getApplicationLabel(homePackageName));
            updateDefaultHomePackageName(homePackageName);
            setEnabledForSomePreferences(homePackageName);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.launcher_settings);
        // Must be set before initData, which resolves labels and the home activity through it.
        mPackageManager = MainApplication.getInstance().getPackageManager();

        if (Utilities.isMiuiDefaultLauncher()) {
            // Must run before initData, whose home lookup reads mHomeQueryIntent.
            setUpDefaultHomePref();
        }

        findPreferences();
        setSpacialPreference();

        // findPreferences() should be called before initData()
        initData();
        setPreferenceListeners();
        // Kept so onResume can apply it to the activity each time the fragment resumes.
        mTitle = getString(Utilities.isMiuiDefaultLauncher() ? R.string.launcher_title : R.string.poco_settings_title);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Besides disposing the pending check, destroying this fragment finishes the host
        // activity.
        cancelTask(mSettingDefaultTask);

        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes a visible badge dialog before the view goes away.
        if (mChooseNotificationModeDialog != null && mChooseNotificationModeDialog.isShowing()) {
            mChooseNotificationModeDialog.dismiss();
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning false rejects the new checkbox value, so the box keeps its old state.
        switch (preference.getKey()) {
            case PREF_HIDE_APP_ICON:
                // Turning on sets the switch at once and may close settings to show a guide.
                // Turning off while a password exists hands off to the Launcher and returns to it
                // instead of changing the switch here, and is refused without a Launcher; with no
                // password the switch is simply cleared.
                Boolean hideIconOpen = (Boolean) newValue;

                if (getActivity() != null) {
                    if (hideIconOpen) {
                        HideAppsLockUtils.changeHideAppsSwitch(hideIconOpen);

                        if (HideAppsLockUtils.handleIfNeedToShowGuideViewFromSetting()) {
                            getActivity().finish();
                        }
                    } else {
                        if (HideAppsLockUtils.isHideAppsOpen()) {
                            if (HideAppsLockUtils.hasHideAppsUnlockPassWord()) {
                                LauncherAppState launcherAppState = LauncherAppState.getInstance(getActivity());
                                Launcher launcher = launcherAppState.getLauncher();

                                if (launcher != null) {
                                    launcher.onHideAppsSwitchClick(false);
                                    getActivity().finish();
                                    JumpRouter.goToLauncher(launcher);
                                } else {
                                    return false;
                                }
                            } else {
                                HideAppsLockUtils.changeHideAppsSwitch(hideIconOpen);
                            }
                        }
                    }
                } else {
                    // While detached every change is refused.
                    return false;
                }

                break;
            case PREF_GESTURE_CONTROL:
                Boolean doubleTapOn = (Boolean) newValue;
                DefaultPrefManager.sInstance.setDoubleTap(doubleTapOn);
                break;
            default:
                return false;
        }

        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Each handled key returns true; an unknown key returns false, marking the click as not
        // handled.
        switch (preference.getKey()) {
            case PREF_SETTING_DEFAULT:
                if (Utilities.isMiuiDefaultLauncher()) {
                    // The 1003 request code is what onActivityResult matches.
                    startActivityForResult(mHomeSettingIntent, 1003);
                } else {
                    showSettingDefault();
                }
                break;
            case PREF_SYSTEM_SETTINGS:
                Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(settingsIntent);
                break;
            case PREF_ICON_PACK:
                openFragment(new IconPackFragment());
                break;
            case PREF_DRAWER_SETTINGS:
                openFragment(new AppDrawerSettings());
                AnalyticEvent.create("DrawerSetting_Click").report();
                break;
            case PREF_HOME_SCREEN_SETTINGS:
                openFragment(new HomeScreenSettings());
                AnalyticEvent.create("HomeScreenSetting_Click").report();
                break;
            case PREF_ICON_CUSTOMIZE_LAYOUT:
                openFragment(new IconCustomizeFragment());
                break;
            case PREF_DRAWER_BACKGROUND:
                openFragment(new DrawerBackgroundFragment());
                break;
            case PREF_NOTIFICATION_ICON_BADGE:
                // The first click clears the one-time tips flag and hides the marker before the
                // dialog opens.
                if (DefaultPrefManager.sInstance.needShowingNotificationBadgeTips()) {
                    DefaultPrefManager.sInstance.setShowingNotificationBadgeTips(false);
                    mNotificationBadges.showTips(false);
                }
                showNotificationModeChooseDialog();
                break;
            case PREF_ABOUT:
                openFragment(new AboutSettingsFragment());
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the title, then runs each queued callback once; size is re-read on every
        // pass, so a callback added during the loop also runs before the list is cleared.
        getActivity().setTitle(mTitle);

        if (mOnResumeCallbacks.size() > 0) {
            for (int i = 0; i < mOnResumeCallbacks.size(); i++) {
                mOnResumeCallbacks.get(i).run();
            }

            mOnResumeCallbacks.clear();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void openFragment(Fragment fragment) {
        // Replaces the content container and pushes the step onto the back stack so Back returns
        // here; commitAllowingStateLoss lets the commit proceed even after state was saved. A null
        // fragment is ignored.
        if (null != fragment) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.activity_content, fragment);
            ft.addToBackStack(null);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Applies the chosen badge mode, or sends the user to grant notification access first and
     * defers the feedback to the next onResume.
     */
    private class CustomDialogClickListener implements DialogInterface.OnClickListener {
        Context mContext;

        CustomDialogClickListener(Context context) {
            mContext = context;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(DialogInterface dialog, int which) {
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            // 0 is the circle badge mode, anything else the number badge mode
            int summaryResId = which == 0 ? R.string.circle_badge : R.string.number_badge;
            int mode = which == 0 ? 0 : 1;
            boolean hasPermission = PermissionUtils.hasNotificationPermission(mContext);

            if (hasPermission) {
                // With access, only a real change updates the summary and the stored mode.
                if (DefaultPrefManager.sInstance.getNotificationBadgeMode() != mode) {
                    mNotificationBadges.setSummary(summaryResId);
                    DefaultPrefManager.sInstance.setNotificationBadgeMode(which);
                }
            } else {
                // Without access the choice is stored right away while the toast and summary
                // refresh wait for the return; the cast needs the Activity passed in by
                // showNotificationModeChooseDialog.
                PermissionUtils.requestNotificationAccessPermission((Activity) mContext);
                DefaultPrefManager.sInstance.setNotificationBadgeMode(which);

                mOnResumeCallbacks.add(() -> {
                    boolean hasNotificationPermission = PermissionUtils.hasNotificationPermission(mContext);
                    if (hasNotificationPermission) {
                        Utilities.showImprovedToast(mContext, R.string.set_notification_access_successfully, Toast.LENGTH_SHORT);
                    } else {
                        Utilities.showImprovedToast(mContext, R.string.set_notification_access_failed, Toast.LENGTH_SHORT);
                    }

                    // Recomputed rather than set from the choice, so the summary stays blank if
                    // access was still refused.
                    mNotificationBadges.setSummary(getNotificationBadgeMode());
                });
            }

            // Closes the dialog after either branch.
            mChooseNotificationModeDialog.dismiss();
        }
    }
}
