package com.miui.home.settings;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.R;
import com.miui.home.launcher.allapps.AllAppsSettingContainerView;

/**
 * Drawer settings > Manage groups: the category list in which groups are dragged into order and
 * between "Display" and "Not display".
 */
public class ManageGroupSettingsFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        AllAppsSettingContainerView view = (AllAppsSettingContainerView) inflater.inflate(
                R.layout.manage_group_settings_fragment, container, false);
        view.show();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            getActivity().setTitle(R.string.manage_group_settings);
        }
    }
}
