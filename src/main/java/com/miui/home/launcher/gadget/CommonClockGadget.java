/*
 * Shows the current time and date as a launcher gadget, opening the system clock or alarm screen
 * when tapped. The constructor fixes the tap target and the date pattern, and onCreate builds the
 * views and hands this gadget to a Clock as its ClockStyle. The Clock is then driven by the
 * lifecycle callbacks: start, stop, resume and pause are passed straight through to it.
 * updateAppearance writes the formatted time and date into the two text views, and
 * onWallpaperColorChanged recolors both views. Both of these need onCreate to have run first.
 */
package com.miui.home.launcher.gadget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.text.format.DateFormat;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.LauncherApplication;
import com.miui.home.launcher.WallpaperUtils;
import com.miui.home.launcher.util.Slogger;
import com.miui.home.launcher.util.Utilities;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.Calendar;

public class CommonClockGadget extends Gadget implements Clock.ClockStyle {
    private static final String TAG = "CommonClockGadget";
    private static final String TIME_FORMAT_12 = "hh:mm";
    private static final String TIME_FORMAT_24 = "HH:mm";
    private final String DATE_FORMAT;
    /**
     * Bit set of lifecycle flags that can be on at the same time. For example, onCreate, onStart
     * and onResume give 1|2|4 = 7, and a later onPause clears bit 4, leaving 3.
     */
    private int mStatus = UNINITIALIZED;
    private final Clock mClock;
    private TextView mTimeTv;
    private TextView mDateTv;
    private static final int UNINITIALIZED = 0;
    private static final int CREATED = 1;
    private static final int STARTED = 2;
    private static final int RESUMED = 4;
    private Context mContext;

    public CommonClockGadget(Context context) {
        super(context);
        mContext = context;
        mClock = new Clock(context);

        Intent intent;
        // The target is chosen once, here, and the click listener captures it, so later changes
        // are not seen until a new gadget is built.
        if (Utilities.isMiuiSystem()) {
            intent = Utilities.getDeskClockTabActivityIntent();
        } else {
            intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
        }
        setOnClickListener(view -> {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            LauncherApplication.startActivity(getContext(), intent, this);
        });
        // Date pattern comes from a string resource, so it can differ per locale.
        DATE_FORMAT = mContext.getString(R.string.gadget_common_clock_date);
    }

    private CharSequence formatDate(Calendar calendar) {
        return DateFormat.format(DATE_FORMAT, calendar);
    }

    /**
     * The 24-hour setting is read on every call rather than cached, so a system change applies on
     * the next update. For example, 13:05 becomes "13:05" in 24-hour mode and "01:05" in 12-hour
     * mode, with no AM/PM marker.
     */
    private CharSequence formatTime(Calendar calendar) {
        return is24HourFormat() ? formatTime24(calendar) : formatTime12(calendar);
    }

    private CharSequence formatTime12(Calendar calendar) {
        return DateFormat.format(TIME_FORMAT_12, calendar);
    }

    private CharSequence formatTime24(Calendar calendar) {
        return DateFormat.format(TIME_FORMAT_24, calendar);
    }

    private void setupViews() {
        inflate(mContext, R.layout.gadget_common_clock, this);
        LinearLayout container = findViewById(R.id.clock_gadget_container);
        RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centres the time and date block under the default launcher and pins it to the top
        // otherwise.
        if (Utilities.isMiuiDefaultLauncher()) {
            containerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }
        container.setLayoutParams(containerLayoutParams);
        mTimeTv = findViewById(R.id.clock_gadget_time);
        mDateTv = findViewById(R.id.clock_gadget_date);
        Typeface utc = null;
        Typeface dateTf = null;
        // Both fonts are created before either is applied. If either asset fails to load, the
        // exception skips both setTypeface calls and both views keep their layout font.
        try {
            utc = Typeface.createFromAsset(mContext.getAssets(),
                    "fonts/common_clock_time.otf");
            dateTf = Typeface.createFromAsset(mContext.getAssets(),
                    "fonts/common_clock_date.ttf");
            mTimeTv.setTypeface(utc);
            mDateTv.setTypeface(dateTf);
        } catch (RuntimeException e) {
            Slogger.d(CommonClockGadget.class.getSimpleName(), "exception:" + e.getMessage());
        }
    }

    /**
     * Sixty seconds, in milliseconds, which matches the minute precision of the time patterns.
     */
    public int getUpdateInterval() {
        return 60000;
    }

    public void initConfig(String config) {
    }

    public boolean is24HourFormat() {
        return DateFormat.is24HourFormat(mContext);
    }

    public void onAdded() {
    }

    /**
     * The flag is set and the views are built before the Clock is initialised, so the text views
     * exist by the time the Clock starts.
     */
    public void onCreate() {
        mStatus |= CREATED;
        setupViews();
        mClock.setClockStyle(this);
        mClock.init();
    }

    public void onDeleted() {
    }

    /**
     * Only the CREATED bit is cleared here, and the Clock is paused rather than stopped.
     */
    public void onDestroy() {
        mStatus &= ~CREATED;
        mClock.pause();
    }

    public void onEditDisable() {
    }

    public void onEditNormal() {
    }

    public void onPause() {
        mStatus &= ~RESUMED;
        mClock.pause();
    }

    public void onResume() {
        mStatus |= RESUMED;
        mClock.resume();
    }

    public void onStart() {
        mStatus |= STARTED;
        mClock.onStart();
    }

    public void onStop() {
        mStatus &= ~STARTED;
        mClock.onStop();
    }

    @Override
    public void onWallpaperColorChanged() {
        super.onWallpaperColorChanged();
        // A light wallpaper selects the dark text color; any other wallpaper uses the regular
        // color.
        int textColor = mContext.getResources().getColor(WallpaperUtils.hasAppliedLightWallpaper() ? R.color.common_clock_text_color_dark : R.color.common_clock_text_color);
        mTimeTv.setTextColor(textColor);
        mDateTv.setTextColor(textColor);
    }

    public void updateAppearance(Calendar calendar) {
        mTimeTv.setText(formatTime(calendar));
        mDateTv.setText(formatDate(calendar));
    }

    public void updateConfig(Bundle bundle) {
    }
}
