/*
 * Lets the user set a home and a school address. Each row opens an address-picking activity for a
 * result, with a request code that names the row. Returned names and addresses are written to
 * preferences only when they are non-empty and differ from the stored values. The row text is
 * refreshed from the stored addresses on every resume.
 */
package com.mi.android.dratalin.assistant.cards.ola.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.cards.ola.activity.AddAddressActivity;
import com.mi.android.dratalin.assistant.cards.ola.data.CabPreference;
import com.mi.android.dratalin.assistant.util.PALog;
import com.mi.android.dratalin.assistant.util.Permission;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class HomeAndSchoolSettingFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "HomeAndSchoolSettingFragment";
    /**
     * Request codes sent from this fragment; onActivityResult dispatches on them.
     */
    private static final int REQUEST_HOME_NAME = 0;
    private static final int REQUEST_SCHOOL_NAME = 1;
    private static final int REQUEST_LOCATION_SETTING = 2;

    private TextView mHomeContent;
    private TextView mSchoolContent;
    private String mPermissionLocation;

    private LinearLayout mPlaceHome;
    private LinearLayout mPlaceSchool;

    /**
     * Initialize view.
     * @param view
     */
    private void initView(View view) {
        // Both rows reuse one row layout with the same child IDs, so each title and content lookup
        // is scoped to its own row.
        mPlaceHome = (LinearLayout) view.findViewById(R.id.place_home);
        mPlaceHome.setOnClickListener(this);
        TextView homeTitle = (TextView) mPlaceHome.findViewById(R.id.place_setting_title);
        homeTitle.setText(getString(R.string.ms_home));

        mHomeContent = (TextView) mPlaceHome.findViewById(R.id.place_setting_symbol);
        // Placeholder until updateUI finds a stored address.
        mHomeContent.setText(R.string.ms_no_settings);

        mPlaceSchool = (LinearLayout) view.findViewById(R.id.place_school);
        mPlaceSchool.setOnClickListener(this);
        TextView schoolTitle = (TextView) mPlaceSchool.findViewById(R.id.place_setting_title);
        schoolTitle.setText(getString(R.string.ms_company));

        mSchoolContent = (TextView) mPlaceSchool.findViewById(R.id.place_setting_symbol);
        mSchoolContent.setText(R.string.ms_no_settings);
    }

    /**
     * Save home name after selecting.
     * @param extras
     */
    private void onHomeNameSelected(Bundle extras) {
        if (extras != null) {
            String name = extras.getString(CabPreference.KEY_PICKED_WORD);
            // Writes only non-empty values that differ from the stored ones: if "Home" is stored
            // and "Home" comes back, nothing is written; a null or empty name keeps the old value.
            if (!TextUtils.isEmpty(name) && !name.equals(CabPreference.getPickedWordHome(this.getActivity()))) {
                CabPreference.savePickedWordHome(this.getActivity(), name);
            }

           String address = extras.getString(CabPreference.KEY_ADDRESS);
           // The address is checked the same way but separately, so the name and the address can
           // change independently.
           if (!TextUtils.isEmpty(address) && !address.equals(CabPreference.getHomeAddress(this.getActivity()))) {
               CabPreference.saveAddressHome(this.getActivity(), address);
           }
        }
    }

    /**
     * Save School name after selecting.
     * @param extras
     */
    private void onSchoolNameSelected(Bundle extras) {
        if (extras != null) {
            String name = extras.getString(CabPreference.KEY_PICKED_WORD);
            // Same rule as for home, applied to the school keys.
            if (!TextUtils.isEmpty(name) && !name.equals(CabPreference.getPickedWordSchool(this.getActivity()))) {
                CabPreference.savePickedWordSchool(this.getActivity(), name);
            }

           String address = extras.getString(CabPreference.KEY_ADDRESS);
           if (!TextUtils.isEmpty(address) && !address.equals(CabPreference.getSchoolAddress(this.getActivity()))) {
               CabPreference.saveSchoolAddress(this.getActivity(), address);
           }
        }
    }

    /**
     * Update home and school status when you come back to this fragment.
     */
    private void updateUI() {
        // An empty stored address leaves the text set earlier, which is the placeholder from
        // initView on a fresh view.
        String address = CabPreference.getHomeAddress(this.getActivity());
        if (!TextUtils.isEmpty(address)) {
            mHomeContent.setText(address);
        }

        address =  CabPreference.getSchoolAddress(this.getActivity());
        if (!TextUtils.isEmpty(address)) {
            mSchoolContent.setText(address);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results arrive here because startActivityForResult is called on the fragment and not on
        // its activity.
        switch (requestCode) {
            case REQUEST_HOME_NAME:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    onHomeNameSelected(data.getExtras());
                }
                break;
            case REQUEST_SCHOOL_NAME:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    onSchoolNameSelected(data.getExtras());
                }
                break;
            // A return from location settings needs no handling here.
            case REQUEST_LOCATION_SETTING:
                break;
            default:
                PALog.e(TAG, "Unknown request code!");
                break;
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
        final int id = view.getId();
        switch (id) {
            case R.id.place_home:
                // The extra is "permission" when location access is allowed and an empty string
                // when it is not.
                if (Permission.locationingAllowed(getActivity())) {
                    mPermissionLocation = "permission";
                } else {
                    mPermissionLocation = "";
                }

                Intent homeIntent = new Intent(getActivity(), AddAddressActivity.class);
                homeIntent.putExtra("title", getString(R.string.ms_setting_home_label));
                homeIntent.putExtra("permission_location", mPermissionLocation);
                // The same option strings that FavoriteAddressListFragment compares in
                // saveAddressCoordinate.
                homeIntent.putExtra("option", "option_home");
                startActivityForResult(homeIntent, REQUEST_HOME_NAME);

                break;
            case R.id.place_school:
                if (Permission.locationingAllowed(getActivity())) {
                    mPermissionLocation = "permission";
                } else {
                    mPermissionLocation = "";
                }

                Intent schoolIntent = new Intent(getActivity(), AddAddressActivity.class);
                schoolIntent.putExtra("title", getString(R.string.ms_setting_school_label));
                schoolIntent.putExtra("permission_location", mPermissionLocation);
                schoolIntent.putExtra("option", "option_school");
                startActivityForResult(schoolIntent, REQUEST_SCHOOL_NAME);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params are not resolved against a
        // container.
        View view = inflater.inflate(R.layout.ms_setting_home_school_fragment, null);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Android delivers onActivityResult before onResume, so an address saved from a result is
        // already shown here.
        updateUI();
    }
}
