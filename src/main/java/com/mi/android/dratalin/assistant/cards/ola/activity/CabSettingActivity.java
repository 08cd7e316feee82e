/*
 * Hosts the Ola settings screen. onCreate places a new OlaSettingFragment with an empty arguments
 * bundle into the fragment container of the common setting layout, then sets the action bar title.
 */
package com.mi.android.dratalin.assistant.cards.ola.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.activity.BaseActionBarActivity;
import com.mi.android.dratalin.assistant.cards.ola.fragment.OlaSettingFragment;

public class CabSettingActivity extends BaseActionBarActivity {

    public static String TYPE_KEY = "setting_type";

    /**
     * The type read from TYPE_KEY does not change the result; every key, null included, gives a
     * new OlaSettingFragment.
     */
    private Fragment getFragmentByKey(String type) {
        return new OlaSettingFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ms_common_setting_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String type = getIntent().getStringExtra(TYPE_KEY);
        Fragment fragment = getFragmentByKey(type);
        fragment.setArguments(new Bundle());
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.commit();
        getCustomActionBar().setTitle(R.string.ms_ola_trip);
    }
}
