/*
 * Shows two check boxes from R.xml.home_screen_settings. onCreate seeds them from
 * DefaultPrefManager's current switches, and onPreferenceChange writes each toggle back there.
 * onResume sets the activity title.
 */
package com.miui.home.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.support.annotation.Nullable;

import com.miui.home.R;
import com.miui.home.launcher.data.pref.DefaultPrefManager;

/**
 * Home screen settings: the lock-layout and auto-fill switches the home menu also offers, stored
 * through DefaultPrefManager only; the wallpaper scrolling row opens LauncherPreferenceActivity.
 */
public class HomeScreenSettings extends PocoPreferenceFragment implements Preference.OnPreferenceChangeListener {
    /**
     * These keys must match the keys in home_screen_settings.xml, or findPreference returns null.
     */
    private static final String PREF_LOCK_SCREEN_CELLS = "lock_screen_cells_pref";
    private static final String PREF_AUTO_FILL_EMPTY_CELLS = "auto_fill_empty_cells_pref";
    private CheckBoxPreference mLockScreenCells;
    private CheckBoxPreference mAutoFillEmptyCells;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.home_screen_settings);
        mLockScreenCells = (CheckBoxPreference) findPreference(PREF_LOCK_SCREEN_CELLS);
        mAutoFillEmptyCells = (CheckBoxPreference) findPreference(PREF_AUTO_FILL_EMPTY_CELLS);
        mLockScreenCells.setChecked(DefaultPrefManager.sInstance.isLockScreenCellsSwitchOn());
        mAutoFillEmptyCells.setChecked(DefaultPrefManager.sInstance.isAutoFillEmptyCellsSwitchOn());
        mLockScreenCells.setOnPreferenceChangeListener(this);
        mAutoFillEmptyCells.setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Compares identity against the fields set in onCreate. For a CheckBoxPreference, newValue
        // is a Boolean.
        if (preference == mLockScreenCells) {
            DefaultPrefManager.sInstance.setLockScreenCellsSwitchOn((Boolean) newValue);
        } else if (preference == mAutoFillEmptyCells) {
            DefaultPrefManager.sInstance.setAutoFillEmptyCellsSwitchOn((Boolean) newValue);
        }
        // Returning true accepts the change, so the box shows its new state.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getActivity is null once the fragment is detached.
        if (getActivity() != null) {
            getActivity().setTitle(R.string.home_screen_settings);
        }
    }
}
