/*
 * Detects a double tap on empty launcher space and locks the device when one occurs. Only
 * ACTION_DOWN and ACTION_UP are read: a down stores the start point, and an up that stays within
 * the slop counts as a tap, checked against the first tap's position and time. markClickedItem
 * sets a flag for MAX_DURATION through a delayed Runnable on mHandler, and a tap while it is set
 * starts a new count. Both callbacks return false, so touches are only watched, never consumed.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.miui.home.launcher.util.DeviceUtil;
import com.miui.home.launcher.util.TouchController;

public class GestureController implements TouchController {
    private int mTouchSlop;
    private int mClickCount;
    private float mFirstClickRawX;
    private float mFirstClickRawY;
    private long mLastClickTime;
    private boolean mViewClicked;
    private final long MAX_DURATION = 500;

    private Handler mHandler = new Handler();
    private Runnable mDelayAction = () -> mViewClicked = false;

    private Context mContext;

    private float mActionDownRawX;
    private float mActionDownRawY;

    public GestureController() {
        mContext = MainApplication.getInstance();
        int touchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
        // Doubling the system slop allows more finger drift; with a scaled slop of 8 px, a tap may
        // move up to 16 px on each axis.
        mTouchSlop = 2 * touchSlop;
    }

    private void onDoubleTapEvent() {
        DeviceUtil.lockNow(mContext);
    }

    public void markClickedItem(View view) {
        if (view != null) {
            mViewClicked = true;
            // Removing the pending reset first makes each marked click restart the full 500 ms
            // window, so an older post cannot clear the flag early.
            mHandler.removeCallbacks(mDelayAction);
            mDelayAction = () -> mViewClicked = false;
            mHandler.postDelayed(mDelayAction, MAX_DURATION);
        }
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            mActionDownRawX = ev.getRawX();
            mActionDownRawY = ev.getRawY();
        } else if (action == MotionEvent.ACTION_UP){
            float rawX = ev.getRawX();
            float rawY = ev.getRawY();

            if (Math.abs(rawX - mActionDownRawX) <= mTouchSlop && Math.abs(rawY - mActionDownRawY) <= mTouchSlop) {
                // Time is measured from the first tap only, since mLastClickTime is set only when
                // the count is 1: a first tap at 1000 ms and a second at 1400 ms give 400 ≤ 500
                // and go on, while a second tap at 1600 ms resets here and becomes the new first
                // tap.
                if (SystemClock.elapsedRealtime() - mLastClickTime > MAX_DURATION
                        || Math.abs(rawY - mFirstClickRawY) > mTouchSlop
                        || Math.abs(rawX - mFirstClickRawX) > mTouchSlop
                        || mViewClicked) {
                    mClickCount = 0;
                }
                mClickCount++;
                if(mClickCount == 1){
                    mFirstClickRawX = rawX;
                    mFirstClickRawY = rawY;
                    mLastClickTime = SystemClock.elapsedRealtime();
                }else {
                    if (Math.abs(rawY - mFirstClickRawY) <= mTouchSlop
                            && Math.abs(rawX - mFirstClickRawX) <= mTouchSlop
                            && SystemClock.elapsedRealtime() - mLastClickTime <= MAX_DURATION) {
                        onDoubleTapEvent();
                    }
                    // The count resets after every second tap, whether or not it locked, so a
                    // third quick tap starts a fresh pair.
                    mClickCount = 0;
                }
            } else {
                mClickCount = 0;
            }
        }
        return false;
    }

    @Override
    public boolean onControllerTouchEvent(MotionEvent ev) {
        return false;
    }

}
