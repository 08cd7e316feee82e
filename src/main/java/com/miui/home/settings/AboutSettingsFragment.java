/*
 * Hosts the About screen: inflates its layout, sets the activity title, shows the installed
 * version name, and fills a vertical list with AboutSettingsAdapter and a divider decoration. All
 * view setup happens in onCreateView, and only when the fragment is attached to an activity.
 */
package com.miui.home.settings;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.DividerItemDecoration;
import com.miui.home.launcher.util.Utilities;

public class AboutSettingsFragment extends Fragment {

    private TextView mLauncherVersion;
    /**
     * Captured in onCreateView and cleared in onDestroy; setUpViews relies on it being non-null.
     */
    private Activity mActivity;
    private RecyclerView mAboutSettingsList;
    private AboutSettingsAdapter mAboutSettingsAdapter;
    private View mMainView;

    /**
     * Must run after mMainView is inflated and mActivity is set; its only caller checks mActivity
     * first.
     */
    private void setUpViews() {
        mLauncherVersion = mMainView.findViewById(R.id.poco_version);
        mLauncherVersion.setText(Utilities.getVersionName(mActivity, mActivity.getPackageName()));
        mAboutSettingsList = mMainView.findViewById(R.id.about_settings_list);
        mAboutSettingsList.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        if (mActivity != null) {
            mAboutSettingsAdapter = new AboutSettingsAdapter(mActivity);
            mAboutSettingsList.setAdapter(mAboutSettingsAdapter);
        }
        DividerItemDecoration itemDecoration = new DividerItemDecoration(
                mActivity.getDrawable(R.color.opacity15black), true, true);
        mAboutSettingsList.addItemDecoration(itemDecoration);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.about_settings_fragment, container, false);
        mActivity = getActivity();
        // When not attached, the inflated view is returned without a title, version text or list
        // adapter.
        if (mActivity != null) {
            getActivity().setTitle(R.string.settings_about);
            setUpViews();
        }
        return mMainView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivity = null;
    }
}
