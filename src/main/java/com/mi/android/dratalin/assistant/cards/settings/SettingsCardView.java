/*
 * A LinearLayout that, once inflated from XML, makes its ms_setting_layout child open
 * CardSettingsActivity on click; each tap is reported to the Sensors Data tracker before the
 * activity starts.
 */
package com.mi.android.dratalin.assistant.cards.settings;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.mi.android.dratalin.assistant.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class SettingsCardView extends LinearLayout {
    private LinearLayout mLayout;

    public SettingsCardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private void setUpView() {
        // Runs from onFinishInflate because the child exists only after inflation; the child must
        // be present and must be a LinearLayout.
        mLayout = (LinearLayout) findViewById(R.id.ms_setting_layout);
        mLayout.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // No intent flags are added, so the view's context is expected to be able to start
                // activities directly.
                Intent intent = new Intent(getContext(), CardSettingsActivity.class);
                getContext().startActivity(intent);
            }

        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setUpView();
    }
}
