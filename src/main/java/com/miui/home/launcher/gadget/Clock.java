/*
 * Drives a ClockStyle on the main thread. Each lifecycle call sets mStarted or mResumed and then
 * lets update() decide what to do. When the clock is started, resumed and has a style, update()
 * draws at once, schedules mTick and registers the time-change receiver. Otherwise it cancels the
 * tick and unregisters the receiver. mResumed starts true, so onStart alone is enough to begin
 * ticking.
 */
package com.miui.home.launcher.gadget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.Calendar;

/**
 * Ticks a ClockStyle: once at init, then every getUpdateInterval() ms (aligned to the interval)
 * while both started and resumed, and at once when the time or the time zone changes.
 */
public class Clock {
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ClockStyle mClockStyle;
    private boolean mStarted;
    private boolean mResumed = true;
    private boolean mReceiverRegistered;
    private final Runnable mTick = new Runnable() {
        public void run() {
            updateTime();
            int interval = mClockStyle.getUpdateInterval();
            // Delays to the next multiple of the interval. With a 60000 ms interval at 45000 ms
            // past the minute, it waits 15000 ms, so ticks land on minute boundaries.
            mHandler.postDelayed(this, interval - System.currentTimeMillis() % interval);
        }
    };
    private final BroadcastReceiver mTimeChangedReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };

    public Clock(Context context) {
        mContext = context;
    }

    /**
     * Does not call update(), so a style set after onStart only starts ticking at the next
     * lifecycle call.
     */
    public void setClockStyle(ClockStyle clockStyle) {
        mClockStyle = clockStyle;
    }

    public void init() {
        updateTime();
    }

    public void onStart() {
        mStarted = true;
        update();
    }

    public void onStop() {
        mStarted = false;
        update();
    }

    public void resume() {
        mResumed = true;
        update();
    }

    public void pause() {
        mResumed = false;
        update();
    }

    private void update() {
        // Cleared first so that repeated lifecycle calls never leave two ticks queued.
        mHandler.removeCallbacks(mTick);
        boolean running = mStarted && mResumed && mClockStyle != null;
        if (running) {
            mTick.run();
            if (!mReceiverRegistered) {
                IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
                filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
                mContext.registerReceiver(mTimeChangedReceiver, filter);
                mReceiverRegistered = true;
            }
        } else if (mReceiverRegistered) {
            mContext.unregisterReceiver(mTimeChangedReceiver);
            mReceiverRegistered = false;
        }
    }

    private void updateTime() {
        if (mClockStyle != null) {
            mClockStyle.updateAppearance(Calendar.getInstance());
        }
    }

    public interface ClockStyle {
        int getUpdateInterval();

        void initConfig(String config);

        boolean is24HourFormat();

        void updateAppearance(Calendar calendar);
    }
}
