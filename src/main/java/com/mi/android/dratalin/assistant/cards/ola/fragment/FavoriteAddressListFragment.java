/*
 * Lists the user's saved favorite addresses, fetched over Retrofit with the stored login token,
 * and hands the picked one back to the host activity. Each onResume resets to a loading state and
 * starts a fresh request. The response callback then shows one of four panels (loading, list, no
 * addresses, failure). Picking an item stores its coordinates as home or school, chosen by the
 * option string given to setActionBarTitle, sends an update broadcast, and finishes the activity
 * with the name and first address line. A 401 reply clears the token and opens the sign-in web
 * view.
 */
package com.mi.android.dratalin.assistant.cards.ola.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.cards.ola.activity.AuthorizeWebViewActivity;
import com.mi.android.dratalin.assistant.cards.ola.bean.FavoriteAddress;
import com.mi.android.dratalin.assistant.cards.ola.data.CabPreference;
import com.mi.android.dratalin.assistant.cards.ola.request.OlaHttpRequest;
import com.mi.android.dratalin.assistant.cards.ola.request.OlaRequestService;
import com.mi.android.dratalin.assistant.ui.adapter.FavoriteAddressAdapter;
import com.mi.android.dratalin.assistant.util.PALog;
import com.mi.android.dratalin.assistant.util.ToastUtil;
import com.mi.android.dratalin.assistant.util.Util;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavoriteAddressListFragment extends Fragment {

    private static final String TAG = FavoriteAddressListFragment.class.getSimpleName();
    private static final String OLA_WEB_BASE_URL = "https://www.olacabs.com/";
    private static final String ADDRESS_CARD = "address_card";
    private static final String OLA_PACKAGE_NAME = "com.olacabs.customer";
    private View mView;
    private Button mSetAddressBtn;
    private ListView mListView;
    private FavoriteAddressAdapter mFavoriteAddressAdapter;
    private LinearLayout mLoadingLinearLayout;

    /**
     * Set when the user leaves to add addresses elsewhere;
     * reportWhetherGetAddressFromOlaWhenNoAddress clears it, together with hasRequestAddress,
     * after the next reply.
     */
    private boolean hasClickedAuthorizationBtn = false;
    /**
     * The one request in flight; it is cancelled before a new one is made and in onDestroy.
     */
    private Call<List<FavoriteAddress>> call;
    private boolean hasRequestAddress = false;

    /**
     * Holds the option string ("option_home" or "option_school") and not a display title. It must
     * be set before onCreateView, because setUpListViewAdapter reads it only once.
     */
    private String mActionBarTitle;
    private TextView mResultTextView;
    private LinearLayout mNoResultLinearLayout;
    private RelativeLayout mNoAddressLinearLayout;

    private View.OnClickListener setAddressClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            hasClickedAuthorizationBtn = true;

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Opens the app behind OLA_PACKAGE_NAME through its URI scheme if it is installed, and
            // the website in a browser if not; onResume reloads the list on return.
            if (Util.isInstalled(getActivity(), OLA_PACKAGE_NAME)) {
                intent.setData(Uri.parse("olacabs://app/launch"));
            } else {
                intent.setData(Uri.parse(OLA_WEB_BASE_URL));
            }
            getActivity().startActivity(intent);
        }
    };

    private AdapterView.OnItemClickListener AddressListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            SensorsDataAutoTrackHelper.trackListView(adapterView, view, position);
            reportClickingListItem();
            FavoriteAddress address = mFavoriteAddressAdapter.getItem(position);
            // Coordinates are stored before setResult and finish, so preferences are up to date by
            // the time the caller handles the result.
            saveAddressCoordinate(address);

            Intent intent = new Intent();
            // Uses the same KEY_PICKED_WORD and KEY_ADDRESS keys that HomeAndSchoolSettingFragment
            // reads in its result handlers.
            intent.putExtra(CabPreference.KEY_PICKED_WORD, address.getName());
            intent.putExtra(CabPreference.KEY_ADDRESS, address.getAddress_line1());
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    };

    private void reportClickingListItem() {
    }

    private void saveAddressCoordinate(FavoriteAddress favoriteAddress) {
        // Any other option, null included, stores no coordinates, but the broadcast below is still
        // sent.
        if ("option_home".equals(getActionBarTitle())) {
            CabPreference.saveHomeAddressLat(getActivity(), String.valueOf(favoriteAddress.getLat()));
            CabPreference.saveHomeAddressLng(getActivity(), String.valueOf(favoriteAddress.getLng()));
        } else if ("option_school".equals(getActionBarTitle())) {
            CabPreference.saveSchoolAddressLat(getActivity(), String.valueOf(favoriteAddress.getLat()));
            CabPreference.saveSchoolAddressLng(getActivity(), String.valueOf(favoriteAddress.getLng()));
        }
        Util.sendUpdateScreenBroadcastFromAddressSetting(getActivity(), ADDRESS_CARD);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setUpViews has to run first, because the adapter and listener setup use the views it
        // looks up.
        mView = inflater.inflate(R.layout.ms_layout_ola_favorite_address_list, container, false);
        setUpViews();
        setUpListViewAdapter();
        setUpListeners();
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the outstanding request so it does not outlive the fragment; the reference is
        // dropped after cancelling.
        if (call != null && !call.isCanceled()) {
            call.cancel();
            call = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the app or browser that the set-address
        // button opened, so newly added addresses appear.
        initViews();
        requestFavoriteAddress();
    }

    private void initViews() {
        mLoadingLinearLayout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mNoAddressLinearLayout.setVisibility(View.GONE);
        mNoResultLinearLayout.setVisibility(View.GONE);
    }

    public void requestFavoriteAddress() {
        // Can be empty after a 401 reply has cleared it; the request is still sent with that
        // value.
        String accessToken = CabPreference.getLoginToken(getActivity());
        PALog.d(TAG, "requesting favorite address");
        OlaRequestService olaRequestService = OlaHttpRequest.getOlaRequestService();
        // Cancels an earlier request that is still pending before replacing the reference, so at
        // most one request is outstanding.
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
        call = olaRequestService.requestFavoriteAddress(accessToken);
        call.enqueue(new Callback<List<FavoriteAddress>>() {
            @Override
            public void onResponse(Call<List<FavoriteAddress>> call, Response<List<FavoriteAddress>> response) {
                // A null response is handled like a network failure and reported with code 0.
                if (response == null) {
                    reportRequestAddressFailed(0);
                    showRequestNoResultView();
                } else {
                    PALog.d(TAG, "status code = " + response.code());
                    // 200 with a body shows the list if it is non-empty and the no-address panel
                    // if it is empty. 429 shows the failure panel with a rate-limit message. 401
                    // clears the token and opens sign-in, and no panel method is called. Any other
                    // code, such as 500, shows the plain failure panel.
                    if (response.code() == 200 && response.body() != null) {
                        reportListSize(response.body().size());
                        if (response.body().size() > 0) {
                            // Marks that at least one address arrived;
                            // reportWhetherGetAddressFromOlaWhenNoAddress may reset it right
                            // afterwards.
                            hasRequestAddress = true;
                            mFavoriteAddressAdapter.notifyDataHasChanged(response.body());
                            showAddressListView();
                        } else {
                            showNoAddressView();
                        }
                    } else {
                        reportRequestAddressFailed(response.code());
                        if (response.code() == 429) {
                            showRequestNoResultView();
                            // Replaces the default failure text after the panel is shown.
                            mResultTextView.setText(getActivity().getResources().getString(R.string.ms_ola_status_code_429));
                        } else if (response.code() == 401) {
                            // Stores an empty token so the next request does not reuse the one
                            // just rejected.
                            CabPreference.saveLoginToken(getActivity(), "");
                            ToastUtil.show(getActivity(), R.string.ms_ola_status_code_401);
                            Intent intent = new Intent(getActivity(), AuthorizeWebViewActivity.class);
                            // NEW_TASK is set on this sign-in intent, which is started from a
                            // network callback and not from a click.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivity().startActivity(intent);
                        } else {
                            showRequestNoResultView();
                        }
                    }
                }
                // Runs after every branch above, null response included.
                reportWhetherGetAddressFromOlaWhenNoAddress();
            }

            @Override
            public void onFailure(Call<List<FavoriteAddress>> call, Throwable t) {
                // Reached on transport errors such as no connection or a timeout; it is reported
                // with code 0 like a null response.
                PALog.d(TAG, "onFailure = " + t.toString());
                reportRequestAddressFailed(0);
                reportWhetherGetAddressFromOlaWhenNoAddress();
                showRequestNoResultView();
            }
        });
    }

    private void reportListSize(int size) {
    }

    private void reportRequestAddressFailed(int code) {
    }

    /**
     * Resets both flags only for the first reply after a set-address click, whether that reply
     * succeeded or failed.
     */
    private void reportWhetherGetAddressFromOlaWhenNoAddress() {
        if (hasClickedAuthorizationBtn) {
            hasClickedAuthorizationBtn = false;
            hasRequestAddress = false;
        }
    }

    /**
     * Each show method makes exactly one of the four panels visible and hides the other three.
     */
    private void showRequestNoResultView() {
        mNoResultLinearLayout.setVisibility(View.VISIBLE);
        mNoAddressLinearLayout.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mLoadingLinearLayout.setVisibility(View.GONE);
    }

    private void showNoAddressView() {
        mNoAddressLinearLayout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mLoadingLinearLayout.setVisibility(View.GONE);
        mNoResultLinearLayout.setVisibility(View.GONE);
    }

    private void showAddressListView() {
        mListView.setVisibility(View.VISIBLE);
        mNoAddressLinearLayout.setVisibility(View.GONE);
        mLoadingLinearLayout.setVisibility(View.GONE);
        mNoResultLinearLayout.setVisibility(View.GONE);
    }

    public void setActionBarTitle(String actionBarTitle) {
        this.mActionBarTitle = actionBarTitle;
    }

    public String getActionBarTitle() {
        return mActionBarTitle;
    }

    private void setUpListeners() {
        mSetAddressBtn.setOnClickListener(setAddressClickListener);
        mListView.setOnItemClickListener(AddressListItemClickListener);
    }

    private void setUpListViewAdapter() {
        mFavoriteAddressAdapter = new FavoriteAddressAdapter(getActivity());
        // The option is read only here; a later setActionBarTitle call does not reach the adapter.
        mFavoriteAddressAdapter.setOption(getActionBarTitle());
        mListView.setAdapter(mFavoriteAddressAdapter);
    }

    private void setUpViews() {
        mNoAddressLinearLayout = (RelativeLayout) mView.findViewById(R.id.no_favorite_address);
        mLoadingLinearLayout = (LinearLayout) mView.findViewById(R.id.loading);
        mNoResultLinearLayout = (LinearLayout) mView.findViewById(R.id.no_result_linearLayout);
        mListView = (ListView) mView.findViewById(R.id.favorite_address_list);
        mSetAddressBtn = (Button) mView.findViewById(R.id.set_address_btn);
        mResultTextView = (TextView) mView.findViewById(R.id.result);
    }

}
