/*
 * Lets the user pick a saved favorite address for the option named in the launch intent. It shows
 * one of three fragments in R.id.content: a no-network page, an authorization page or the favorite
 * address list. Every resume works out the state again from connectivity and the stored login
 * token, then swaps fragments to match. A child activity can also set the state by returning
 * result code 100 with an "access_token_status" extra. The action bar refresh button spins and
 * then reloads addresses or rechecks the state; each view update cancels the spin two seconds
 * later.
 */
package com.mi.android.dratalin.assistant.cards.ola.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.activity.BaseActionBarActivity;
import com.mi.android.dratalin.assistant.cards.ola.data.CabPreference;
import com.mi.android.dratalin.assistant.cards.ola.fragment.AuthorizationFragment;
import com.mi.android.dratalin.assistant.cards.ola.fragment.FavoriteAddressListFragment;
import com.mi.android.dratalin.assistant.cards.ola.fragment.NoNetworkFragment;
import com.mi.android.dratalin.assistant.util.Network;
import com.mi.android.dratalin.assistant.util.PALog;
import com.mi.android.dratalin.assistant.widget.CustomActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class AddAddressActivity extends BaseActionBarActivity {

    public static final String OLA_CARD = "ola_card";
    public static final String OPTION_HOME = "option_home";
    public static final String OPTION_SCHOOL = "option_school";
    private static final String TAG = AddAddressActivity.class.getSimpleName();

    /**
     * Set by judgeCurrentStatus or onActivityResult; it must be set before updateView runs,
     * because updateView calls equals on it.
     */
    private Status mCurrentState;
    private AuthorizationFragment mAuthorizationFragment;
    private FavoriteAddressListFragment mFavoriteAddressListFragment;
    private NoNetworkFragment mNoNetworkFragment;

    private ImageView mEndButton;
    private ObjectAnimator mObjectAnimator;
    /**
     * The token read by the most recent isAuthorized check.
     */
    private String accessToken;
    private FragmentManager mFragmentManager;
    /**
     * Holds only the latest transaction; each load method starts a new one.
     */
    private FragmentTransaction mFragmentTransaction;
    private String mOptionName;

    /**
     * Lets a child activity report whether it obtained a token; result code 100 is the only code
     * onActivityResult acts on.
     */
    public static void setResult(Activity activity, boolean hasAccessToken) {
        Intent intent = new Intent(activity, AddAddressActivity.class);
        intent.putExtra("access_token_status", hasAccessToken);
        activity.setResult(100, intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ms_layout_ola_favorite_address;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other result codes are ignored. This branch reads the extra from data, so a code-100
        // result must carry an intent, as the setResult helper provides.
        if (resultCode == 100) {
            boolean hasAccessToken = data.getBooleanExtra("access_token_status", false);
            PALog.d(TAG, "weather has access_token = " + hasAccessToken);
            if (hasAccessToken) {
                mCurrentState = Status.REQUESTING_FAVORITE_ADDRESS;
            } else {
                mCurrentState = Status.NOT_AUTHORIZED;
            }

            updateView();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpActionBar();
        initFragments();
        initAnimation();
    }

    /**
     * Starts the 500 ms spin, then either asks the list fragment to reload or, if the list isn't
     * shown, rechecks the state, for example once the network returns.
     */
    private View.OnClickListener mEndButtonClickListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            mObjectAnimator.start();
            if (mFavoriteAddressListFragment.isAdded()) {
                mFavoriteAddressListFragment.requestFavoriteAddress();
            } else {
                initView();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        PALog.d(TAG, " address activity onResume");
        initView();
    }

    private void initFragments() {
        mFragmentManager = getFragmentManager();
        mAuthorizationFragment = new AuthorizationFragment();
        mFavoriteAddressListFragment = new FavoriteAddressListFragment();
        mNoNetworkFragment = new NoNetworkFragment();
    }

    private void initView() {
        judgeCurrentStatus(); // judge current fragment status
        updateView();
    }

    /**
     * Authorization only means the stored login token is non-empty; the token is cached in
     * accessToken.
     */
    private boolean isAuthorized() {
        accessToken = CabPreference.getLoginToken(this);
        return !TextUtils.isEmpty(accessToken);
    }

    /**
     * The network is checked first: when offline the state is NO_NETWORK whether or not a token
     * exists.
     */
    private void judgeCurrentStatus() {
        if (!Network.isNetWorkConnected(this)) {
            mCurrentState = Status.NO_NETWORK;
            return;
        }
        if (isAuthorized()) {
            mCurrentState = Status.REQUESTING_FAVORITE_ADDRESS;
        } else {
            mCurrentState = Status.NOT_AUTHORIZED;
        }
    }

    private void loadNoAuthorizationData() {
        // The isAdded guard stops a repeat resume from replacing the fragment that is already
        // shown, which would recreate its view.
        if (!mAuthorizationFragment.isAdded()) {
            mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction.replace(R.id.content, mAuthorizationFragment).commit();
        }
    }

    private void loadNoNetWorkConnectionData() {
        if (!mNoNetworkFragment.isAdded()) {
            mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction.replace(R.id.content, mNoNetworkFragment).commit();
        }

    }

    private void loadRequestAddressData() {
        if (!mFavoriteAddressListFragment.isAdded()) {
            PALog.d(TAG, "mFavoriteAddressListFragment is not added");
            mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction.replace(R.id.content, mFavoriteAddressListFragment).commit();
            // The title is passed only when the list fragment is newly added; the "option" extra
            // serves as that title.
            mFavoriteAddressListFragment.setActionBarTitle(mOptionName);
        }
    }

    private void setUpActionBar() {
        CustomActionBar customActionBar = getCustomActionBar();
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        // May be null if the launcher omits the "option" extra; the value is only forwarded to the
        // list fragment.
        mOptionName = intent.getStringExtra("option");
        customActionBar.setTitle(title);
        customActionBar.setActionBtnImgRes(R.drawable.ms_ola_refresh);
        customActionBar.setActionBtnClickListener(mEndButtonClickListener);
        mEndButton = customActionBar.getActionBtn();

    }

    private void initAnimation() {
        // Rotates the refresh icon one full turn from 0 to 360 degrees in 500 ms.
        mObjectAnimator = ObjectAnimator.ofFloat(mEndButton, "rotation", 0F, 360F);
        mObjectAnimator.setDuration(500);
    }

    enum Status {
        NOT_AUTHORIZED, REQUESTING_FAVORITE_ADDRESS, NO_NETWORK
    }

    private void updateView() {
        // Called on every state change, so any spin started by the refresh button is cancelled by
        // the delayed task.
        stopRefreshAnimation();
        if (mCurrentState.equals(Status.NOT_AUTHORIZED)) {
            loadNoAuthorizationData();
        } else if (mCurrentState.equals(Status.REQUESTING_FAVORITE_ADDRESS)) {
            loadRequestAddressData();
        } else if (mCurrentState.equals(Status.NO_NETWORK)) {
            loadNoNetWorkConnectionData();
        }
    }

    private void stopRefreshAnimation() {
        // The Handler is bound to the calling thread's looper and cancels the animator 2 000 ms
        // later; cancelling an animator that isn't running has no effect.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mObjectAnimator != null) {
                    mObjectAnimator.cancel();
                }
            }
        }, 2 * 1000);
    }

}
