/*
 * Backs the app drawer preference screen, loading its layout from XML and finding five preferences
 * by key. It fills them from DefaultPrefManager and then registers itself as both the change and
 * click listener. Checkbox changes are written straight back to DefaultPrefManager. Clicks either
 * open the group management fragment or show a lazily created scrollbar choice dialog. In
 * onCreate, findPreferences must come first, because both later steps dereference the fields it
 * sets.
 */
package com.miui.home.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.support.annotation.Nullable;

import com.miui.home.R;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.dialog.CommonDialog;
import com.miui.home.launcher.util.AllAppUtils;

public class AppDrawerSettings extends PocoPreferenceFragment implements
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * These keys must match those declared in app_drawer_settings; a missing key leaves a null
     * field that the later setup steps would dereference.
     */
    private static final String PREF_PREDICT_APP_KEY = "predict_app_pref";
    private static final String PREF_GROUP_KEY = "all_apps_group_pref";
    private static final String PREF_MANAGER_GROUP = "manager_group_settings";
    private static final String PREF_COLOR_KEY = "color_pref";
    private static final String PREF_DRAWER_USE_LETTER_FAST_SCROLL = "drawer_use_letter_fast_scroll";
    private CheckBoxPreference mPredictApps;
    private CheckBoxPreference mGroup;
    private CheckBoxPreference mColor;
    private Preference mManagerGroup;
    private Preference mUseLetterFastScrollPref;
    private CommonDialog mChooseScrollbarDialog;

    /**
     * The casts assume the XML declares these three keys as CheckBoxPreference.
     */
    private void findPreferences() {
        mPredictApps = (CheckBoxPreference) findPreference(PREF_PREDICT_APP_KEY);
        mGroup = (CheckBoxPreference) findPreference(PREF_GROUP_KEY);
        mManagerGroup = findPreference(PREF_MANAGER_GROUP);
        mColor = (CheckBoxPreference) findPreference(PREF_COLOR_KEY);
        mUseLetterFastScrollPref = findPreference(PREF_DRAWER_USE_LETTER_FAST_SCROLL);
    }

    private void setPreferenceListeners() {
        mPredictApps.setOnPreferenceChangeListener(this);
        mGroup.setOnPreferenceChangeListener(this);
        mColor.setOnPreferenceChangeListener(this);
        mUseLetterFastScrollPref.setOnPreferenceClickListener(this);
        mManagerGroup.setOnPreferenceClickListener(this);
    }

    private void setUpData() {
        mPredictApps.setChecked(DefaultPrefManager.sInstance.isPredictAppSwitchOn());
        boolean allAppsModeCategory = DefaultPrefManager.sInstance.isAllAppsModeCategory();
        mGroup.setChecked(allAppsModeCategory);
        // The group manager entry is usable only while category mode is on, and onPreferenceChange
        // keeps this in step when the checkbox is toggled.
        mManagerGroup.setEnabled(allAppsModeCategory);
        mColor.setChecked(DefaultPrefManager.sInstance.isAllAppsColorFilterSwitchOn());
        // The summary names the scrollbar style currently in use: letter scrollbar when
        // useLetterFastScrollBar is true, otherwise the original one.
        mUseLetterFastScrollPref.setSummary(
                AllAppUtils.useLetterFastScrollBar(
                        ) ? R.string.all_apps_setting_letter_scrollbar : R.string.all_apps_setting_original_scrollbar);
    }

    /**
     * The dialog is built once, on first use, and reused on later clicks.
     */
    private void showScrollbarChooseDialog() {
        if (mChooseScrollbarDialog == null && getActivity() != null) {
            mChooseScrollbarDialog = ChooseScrollbarDialog.create(getActivity(), mUseLetterFastScrollPref);
        }
        mChooseScrollbarDialog.show();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.app_drawer_settings);
        findPreferences();
        setUpData();
        setPreferenceListeners();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes a still-visible dialog when the view goes away, while keeping the instance for
        // the next show.
        if (mChooseScrollbarDialog != null && mChooseScrollbarDialog.isShowing()) {
            mChooseScrollbarDialog.dismiss();
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Only the three checkbox preferences are registered here, so newValue is a Boolean in
        // every branch.
        if (preference == mPredictApps) {
            DefaultPrefManager.sInstance.setPredictAppSwitch(
                    (Boolean) newValue);
        } else if (preference == mGroup) {
            mManagerGroup.setEnabled((Boolean) newValue);
            DefaultPrefManager.sInstance.setAllAppsGroupAppsSwitch(
                    (Boolean) newValue);
        } else if (preference == mColor) {
            DefaultPrefManager.sInstance.setAllAppsColorFilterSwitch(
                    (Boolean) newValue);
        }
        // Returning true accepts the change, so the checkbox takes on its new checked state.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        boolean handled = false;
        // Only the two click-registered keys are handled, and any other key returns false so the
        // default handling applies.
        switch (preference.getKey()) {
            case PREF_MANAGER_GROUP:
                openFragment(new ManageGroupSettingsFragment());
                handled = true;
                break;
            case PREF_DRAWER_USE_LETTER_FAST_SCROLL:
                showScrollbarChooseDialog();
                handled = true;
                break;
        }
        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // The title is set on every resume, not only at creation.
            getActivity().setTitle(R.string.drawer_settings);
        }
    }
}
