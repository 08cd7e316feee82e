/*
 * Base screen that places each subclass layout under a shared custom action bar. onCreate sets a
 * fixed base layout, tints the status bar white, inflates getLayoutId() into the container frame,
 * then wires the bar's back control to close the activity. Subclasses reach the bar through
 * getCustomActionBar.
 */
package com.mi.android.dratalin.assistant.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.githang.statusbar.StatusBarCompat;
import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.widget.CustomActionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public abstract class BaseActionBarActivity extends BaseActivity {
    private FrameLayout mContentView;
    private CustomActionBar mCustomActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_activity_base);
        StatusBarCompat.setStatusBarColor(this, getStatusBarColor());
        mContentView =  findViewById(R.id.container);
        // attachToRoot is true, so the subclass views are added straight into the container frame,
        // and getLayoutId() must return a valid layout before super.onCreate returns.
        LayoutInflater.from(this).inflate(getLayoutId(),mContentView,true);
        mCustomActionBar = findViewById(R.id.action_bar);
        mCustomActionBar.setOnBackPressListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Records the click for analytics before closing the screen.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                finish();
            }
        });
        // Passes a color resource id, not a resolved color value.
        mCustomActionBar.setBackGroundColor(R.color.white);
    }

    protected abstract int getLayoutId();

    protected CustomActionBar getCustomActionBar() {
        return mCustomActionBar;
    }

    private int getStatusBarColor() {
        return Color.WHITE;
    }
}
