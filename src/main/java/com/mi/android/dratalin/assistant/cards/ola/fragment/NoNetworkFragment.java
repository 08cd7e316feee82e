/*
 * Shows a static no-network layout; it has no listeners or state.
 */
package com.mi.android.dratalin.assistant.cards.ola.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mi.android.dratalin.assistant.R;

public class NoNetworkFragment extends Fragment {
    private static final String NO_NETWORK_PAGE = "no_network_page";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.ms_layout_ola_setting_no_network, container, false);
    }
}
