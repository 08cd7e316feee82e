/*
 * Abstract base for cab setting screens. onCreateView inflates the settings layout and hands it to
 * initView, which embeds a home-and-school setting fragment in a child container and looks up the
 * trip type list for subclasses. A subclass that overrides initView has to call super to keep
 * both.
 */
package com.mi.android.dratalin.assistant.cards.ola.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.mi.android.dratalin.assistant.R;

public abstract class CabSettingFragment extends Fragment {

    private static final String TAG = CabSettingFragment.class.getName();
    protected ListView mTypeList;

    /**
     * display home_scholl fragment.
     * @param view
     */
    public void initView(View view) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace rather than add, so a second initView call leaves one child fragment in the
        // container instead of stacking two.
        transaction.replace(R.id.home_scholl_container, new HomeAndSchoolSettingFragment());
        // commit is asynchronous; the child fragment is attached after onCreateView has returned.
        transaction.commit();
        // Stays null until initView runs, so subclasses may use it only after onCreateView.
        mTypeList = (ListView) view.findViewById(R.id.trip_type_list);
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params are not resolved against a
        // container.
        View view = inflater.inflate(R.layout.ms_setting_cab_fragment, null);
        initView(view);
        return view;
    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    protected void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener listener) {
    }

}
