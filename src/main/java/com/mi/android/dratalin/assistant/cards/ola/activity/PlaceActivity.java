/*
 * Lets the user set a home place and a company or school place, and toggle an assistant slider.
 * Tapping either row opens AddAddressActivity for a result; onActivityResult writes the picked
 * word and address to CabPreference, and onResume reads the picked words back into the row labels
 * and enables Next once at least one is set. Next launches an implicit preferences activity, and a
 * RESULT_OK from it closes this screen. Back, whether from the key or from the menu item, goes
 * through goBack, which may ask for confirmation. The slider offset is read from Preference in
 * initView and written back in onDestroy.
 */
package com.mi.android.dratalin.assistant.cards.ola.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DrataLin.moe.commonlib.ui.widget.SlidingButton;
import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.activity.BaseActivity;
import com.mi.android.dratalin.assistant.cards.ola.data.CabPreference;
import com.mi.android.dratalin.assistant.util.PALog;
import com.mi.android.dratalin.assistant.util.Permission;
import com.mi.android.dratalin.assistant.util.Preference;

public class PlaceActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "PlaceActivity";
    private static final String PREFACTION = "com.mi.android.dratalin.assistant.PREFERENCES";
    /**
     * Request codes told apart in onActivityResult; each startActivityForResult call in this class
     * uses one of these four.
     */
    private static final int REQUEST_HOME_NAME = 0;
    private static final int REQUEST_SCHOOl_NAME = 1;
    private static final int REQUEST_LOCATION_SETTING = 2;
    private static final int REQUEST_NEXT = 3;

    private TextView mHomeName;
    private TextView mSchoolName;
    private TextView mHomeView;
    private TextView mSchoolView;
    private LinearLayout mHome;
    private LinearLayout mSchool;
    private Button mNext;
    /**
     * Picked words as last read in onResume; isInfoEmpty and isInfoFilled test these copies, not
     * the stored preferences.
     */
    private String mHomeString;
    private String mSchoolString;
    private SlidingButton mSlidingButton;
    /**
     * Either "permission" or an empty string, recomputed on each row tap and passed to
     * AddAddressActivity as permission_location.
     */
    private String mPermissionLocation;
    /**
     * When true, Next is shown, and leaving with a place missing asks for confirmation.
     */
    private boolean isFromModule = false;

    /**
     * Runs once from onCreate. When location is not allowed, it starts whatever activity handles
     * the LOCATION_SETTING action for REQUEST_LOCATION_SETTING, and a missing handler is only
     * logged.
     */
    private void checkNetworkLocationProviderSetting(){
        //检查定位权限是否关闭
        boolean locationingAllowed = Permission.locationingAllowed(this);
        if (!locationingAllowed) {
            //禁止
            try {
                Intent intent = new Intent("com.mi.android.dratalin.assistant.LOCATION_SETTING");
                startActivityForResult(intent,REQUEST_LOCATION_SETTING);
            } catch (ActivityNotFoundException e) {
                PALog.e(TAG, "Activity not found!", e);
            }
        }
    }

    private void goBack(){
        // The dialog appears only when isFromModule is set and at least one place is missing; for
        // example, a home with no school asks before leaving.
        if (isFromModule && !isInfoFilled()) {
            new AlertDialog.Builder(this)
                    .setMessage(getResources().getString(R.string.ms_setting_dialog_title))
                    .setPositiveButton(getResources()
                            .getString(R.string.ms_setting_dialog_quit), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Calls the superclass directly because this class's onBackPressed
                            // leads back into goBack, which would show the dialog again.
                            PlaceActivity.super.onBackPressed();
                        }
                    })
                    .setNegativeButton(getResources()
                            .getString(R.string.ms_setting_dialog_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            //do nothing
                        }
                    }).show();
        }else {
            super.onBackPressed();
        }
    }

    private void initView() {
        mSlidingButton = (SlidingButton) findViewById(R.id.checkbox_select);
        // The stored int serves as both the slider offset and the checked state: 0 leaves the
        // slider unchecked, and any other value checks it.
        int oldAlgorithm = Preference.getInt(this, CabPreference.KEY_ASSISTANT, 0);
        mSlidingButton.setSliderOffset(oldAlgorithm);
        if (oldAlgorithm != 0) {
            mSlidingButton.setChecked(true);
        }

        mHome = (LinearLayout) findViewById(R.id.home);
        mHome.setOnClickListener(this);
        mSchool = (LinearLayout) findViewById(R.id.company_school);
        mSchool.setOnClickListener(this);
        // Both rows share one layout, so the same view ids are looked up inside each row container
        // to reach that row's symbol, title and image.
        mHomeName = (TextView) mHome.findViewById(R.id.place_setting_symbol);
        mSchoolName = (TextView) mSchool.findViewById(R.id.place_setting_symbol);
        mHomeView = (TextView) mHome.findViewById(R.id.place_setting_title);
        mHomeView.setText(getString(R.string.ms_home));
        mSchoolView = (TextView) mSchool.findViewById(R.id.place_setting_title);
        mSchoolView.setText(getString(R.string.ms_company_or_school));
        ImageView homeiImage = (ImageView) mHome.findViewById(R.id.image);
        homeiImage.setVisibility(View.VISIBLE);
        ImageView schoolImage = (ImageView) mSchool.findViewById(R.id.image);
        schoolImage.setVisibility(View.VISIBLE);
        homeiImage.setImageResource(R.drawable.ms_home);
        schoolImage.setImageResource(R.drawable.ms_school);

        mNext = (Button) findViewById(R.id.btn_place_next);
        mNext.setOnClickListener(this);

        if(isFromModule){
            mNext.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            mNext.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * True only when both names are empty; one set name is enough to make it false and enable Next
     * in onResume.
     */
    private boolean isInfoEmpty() {
        return TextUtils.isEmpty(mHomeString)
                && TextUtils.isEmpty(mSchoolString);
    }

    /**
     * True only when both names are set; goBack uses it, so having a single name still triggers
     * the confirmation.
     */
    private boolean isInfoFilled(){
        return !TextUtils.isEmpty(mHomeString)
                && !TextUtils.isEmpty(mSchoolString);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_LOCATION_SETTING:
                //一般返回都认为用户打开定位了,不做结果处理
                break;
            case REQUEST_NEXT:
                if(resultCode == Activity.RESULT_OK){
                    // The following activity reported success, so this screen closes through the
                    // superclass, skipping goBack's dialog.
                    super.onBackPressed();
                }
                break;
            // The picked name and address go to the cab store; onResume reads the names again.
            case REQUEST_HOME_NAME:
                // A cancelled pick or a null result intent leaves the stored values untouched.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    CabPreference.savePickedWordHome(this, data.getStringExtra(CabPreference.KEY_PICKED_WORD));
                    CabPreference.saveAddressHome(this, data.getStringExtra(CabPreference.KEY_ADDRESS));
                }
                break;
            case REQUEST_SCHOOl_NAME:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    CabPreference.savePickedWordSchool(this, data.getStringExtra(CabPreference.KEY_PICKED_WORD));
                    CabPreference.saveSchoolAddress(this, data.getStringExtra(CabPreference.KEY_ADDRESS));
                }
                break;
            default:
                PALog.e(TAG, "Unknown request code!");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_place_next) {
            Intent intent01 = new Intent();
            // An implicit intent on PREFACTION; its result comes back under REQUEST_NEXT.
            intent01.setAction(PREFACTION);
            try {
                startActivityForResult(intent01, REQUEST_NEXT);
            } catch (ActivityNotFoundException e) {
                PALog.e(TAG, "Activity not found!", e);
            }
        } else if (id == R.id.home) {
            // Checked on each tap, so the value passed reflects the location permission at that
            // moment.
            if (Permission.locationingAllowed(this)) {
                mPermissionLocation = "permission";
            } else {
                mPermissionLocation = "";
            }
            Intent addressActivity = new Intent(this, AddAddressActivity.class);
            addressActivity.putExtra("title", getString(R.string.ms_setting_home_label));
            addressActivity.putExtra("permission_location", mPermissionLocation);
            // option tells AddAddressActivity which place is being edited, while the request code
            // tells onActivityResult where to save the result.
            addressActivity.putExtra("option", "option_home");
            startActivityForResult(addressActivity, REQUEST_HOME_NAME);
        } else if (id == R.id.company_school) {
            if (Permission.locationingAllowed(this)) {
                mPermissionLocation = "permission";
            } else {
                mPermissionLocation = "";
            }
            Intent addressActivity1 = new Intent(this, AddAddressActivity.class);
            addressActivity1.putExtra("title", getString(R.string.ms_setting_school_label));
            addressActivity1.putExtra("permission_location", mPermissionLocation);
            addressActivity1.putExtra("option", "option_school");
            startActivityForResult(addressActivity1, REQUEST_SCHOOl_NAME);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_place);
        checkNetworkLocationProviderSetting();
        initView();
    }

    @Override
    protected void onDestroy(){
        // mSlidingButton is null if onDestroy runs before initView has assigned it, so the offset
        // is saved only when the view exists.
        if(mSlidingButton != null){
            Preference.putInt(this, CabPreference.KEY_ASSISTANT, mSlidingButton.getSliderOffset());
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item is matched by its title text, not by its id.
        if(item.getTitle().equals(getResources().getString(R.string.ms_place_label))) {
            goBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When returning from a pick, onActivityResult runs before onResume, so a freshly saved
        // name shows up here at once.
        mHomeString = CabPreference.getPickedWordHome(this);
        // An empty value leaves the label with whatever text it already had.
        if (!TextUtils.isEmpty(mHomeString)) {
            mHomeName.setText(mHomeString);
        }
        mSchoolString = CabPreference.getPickedWordSchool(this);
        if (!TextUtils.isEmpty(mSchoolString)) {
            mSchoolName.setText(mSchoolString);
        }
        // Next is disabled only when neither place is set.
        mNext.setEnabled(!isInfoEmpty());
    }
}
