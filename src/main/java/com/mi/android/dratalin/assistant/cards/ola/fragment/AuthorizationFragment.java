/*
 * Shows a screen that offers two ways forward: sign in through a web view, or skip sign-in and
 * search for a place instead. The sign-in button starts the web view activity for a result on the
 * host activity, so the host, not this fragment, receives that result. The search button passes
 * the host's intent extras and its result target on to the search screen, then closes the host.
 */
package com.mi.android.dratalin.assistant.cards.ola.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.cards.ola.activity.AuthorizeWebViewActivity;
import com.mi.android.dratalin.assistant.cards.ola.activity.SearchAddressActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class AuthorizationFragment extends Fragment {

    /**
     * Request code for the sign-in web view; the host activity's onActivityResult has to compare
     * against this value, since the request is started from the activity.
     */
    public static final int AUTHORIZATION = 100;
    private static final String NEED_TO_AUTHORIZE_PAGE = "need_to_authorize_page";
    private static final String CLICK_SIGN_IN_BUTTON = "click_sign_in_button";

    View.OnClickListener authorizationClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            Intent intent = new Intent(getActivity(), AuthorizeWebViewActivity.class);
            // Started through getActivity(), so the result with code 100 is delivered to the
            // activity's onActivityResult and not routed to this fragment.
            getActivity().startActivityForResult(intent, AUTHORIZATION);
        }
    };
    /**
     * Without signing in, a place can be found by search instead. The search screen answers the
     * screen that opened this one, with the same result extras.
     */
    View.OnClickListener searchAddressClickListener = view -> {
        Intent intent = new Intent(getActivity(), SearchAddressActivity.class);
        intent.putExtras(getActivity().getIntent());
        // The forward-result flag moves the host's reply target to the search screen; it only
        // works with startActivity, not startActivityForResult.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        getActivity().startActivity(intent);
        // Finishing the host right after the start leaves the search screen as the one that
        // replies to the caller.
        getActivity().finish();
    };
    private Button authorizationBtn;
    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the container is used only for layout params, and the
        // fragment manager adds the view.
        mView = inflater.inflate(R.layout.ms_layout_ola_authorization_fragment, container, false);
        authorizationBtn = (Button) mView.findViewById(R.id.authorization_btn);
        authorizationBtn.setOnClickListener(authorizationClickListener);
        mView.findViewById(R.id.search_address_btn).setOnClickListener(searchAddressClickListener);
        return mView;
    }

}
