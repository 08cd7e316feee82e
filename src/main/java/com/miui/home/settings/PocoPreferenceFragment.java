/*
 * Restyles the list of a preference screen once its activity exists, and gives subclasses a helper
 * to show another fragment. onActivityCreated turns off footer dividers, sets the overscroll
 * footer and divider drawables, adds a footer view with a divider-line background and removes the
 * list padding. openFragment puts a fragment in the activity's content container and records the
 * change on the back stack.
 */
package com.miui.home.settings;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import com.miui.home.R;
import com.miui.home.launcher.util.Slogger;

public abstract class PocoPreferenceFragment extends PreferenceFragment {
    private static final String TAG = PocoPreferenceFragment.class.getSimpleName();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Any exception in these steps, such as a missing view or a missing list, is only logged.
        // Styling stops at the step that failed and the screen keeps the defaults for the rest.
        try {
            super.onActivityCreated(savedInstanceState);
            ListView listView = (ListView) getView().findViewById(android.R.id.list);
            listView.setFooterDividersEnabled(false);
            listView.setOverscrollFooter(getResources().getDrawable(R.color.transparent));
            listView.setDivider(getResources().getDrawable(R.drawable.preference_category_divider));
            View view = new View(getActivity());
            view.setBackgroundResource(R.drawable.preference_first_last_divider_line_light);
            // The empty footer view draws its line background under the last row.
            listView.addFooterView(view);
            listView.setPadding(0, 0, 0, 0);
        } catch (Exception e) {
            Slogger.d(TAG, "exception = " + e.getMessage());
        }
    }

    protected void openFragment(Fragment fragment) {
        // A null fragment does nothing. Because of addToBackStack, Back pops the replacement and
        // returns to the previous content. commitAllowingStateLoss lets the commit run even after
        // state has been saved.
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.activity_content, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }
}
