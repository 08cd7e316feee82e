/*
 * Singleton that follows whether the minus screen is showing and relays that state to a
 * PocoAssistHolderView. onCreate must run first: it stores the application context, keeps the view
 * behind a WeakReference and registers a local broadcast receiver, which onDestroy unregisters.
 * The receiver switches mIsInMinusScreen on enter and leave broadcasts, calling the view's onEnter
 * or onExit, moving focus and starting or ending a stay timer. The lifecycle callbacks inherited
 * from BaseLifePersenter forward pause and resume to the view only while that flag is set,
 * stopping and restarting the timer so background time isn't counted. Every view call is skipped
 * once the view has been collected.
 */
package com.mi.android.dratalin.assistant.util;

import android.arch.lifecycle.LifecycleOwner;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.DrataLin.moe.commonlib.interfaces.PersonalAssistantBridge;
import com.mi.android.dratalin.assistant.env.WallPaperStateCallBack;
import com.mi.android.dratalin.assistant.interfaces.BaseLifePersenter;
import com.mi.android.dratalin.assistant.sync.FirebaseSync;
import com.mi.android.dratalin.assistant.ui.PocoAssistHolderView;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class AssistHolderController extends BaseLifePersenter {
    private static final String TAG = "AssistHolderController";
    /**
     * Created lazily by getInstance and not cleared in onDestroy.
     */
    private static AssistHolderController mInstance;
    private Context mContext;
    /**
     * Start of the current stay in epoch milliseconds, or -1 when no stay is open; set by
     * trackAppOpen and reset by trackAppClose.
     */
    private long mEnterTime = -1L;
    /**
     * volatile so a write made on one thread is seen by readers such as isInMinusScreen on any
     * other thread.
     */
    private volatile boolean mIsInMinusScreen;
    /**
     * Held weakly so the controller does not keep the view alive; each use re-checks get() for
     * null.
     */
    private WeakReference<PocoAssistHolderView> mAssistHolderView;
    private PersonalAssistantBridge personalBridge = null;
    private WallPaperStateCallBack mWallPaperStateCallBack;
    private ReentrantReadWriteLock mReadWriteLock = new ReentrantReadWriteLock();
    private BroadcastReceiver mMinusScreenViewUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PALog.i(TAG, " " + intent.toString());
            String strMinusScreenViewUpdateAction = "miui.intent.action.MINUS_SCREEN_UPDATE_dratalin";
            if (TextUtils.equals(strMinusScreenViewUpdateAction, intent.getAction())) {
                // A leave is handled only while a stay is open, so a repeated leave returns early
                // and is not reported twice. The order is: end the timer, drop focus, clear the
                // flag, then call the view's onExit.
                if (intent.getBooleanExtra("leavePersonalAssistant", false)) {
                    if (mIsInMinusScreen) {
                        PALog.i(TAG, "go out of minus screen");
                        AssistHolderController.this.trackAppClose();
                        AssistHolderController.this.resetMinusScreenFocus(false);
                        mIsInMinusScreen = false;
                        exitMinusScreen();
                    } else {
                        return;
                    }
                } else if (intent.getBooleanExtra("isFromSetting", false)) {
                    // A card's settings changed (Util.sendUpdateScreenBroadcastFromAddressSetting):
                    // reload the cards without counting an enter.
                    notifyAssistHolderView();
                } else {
                    PALog.i(TAG, "go into minus screen");
                    // An enter broadcast without an extras bundle is ignored. Otherwise the sync
                    // and the view's onEnter run before the flag turns on, and trackAppOpen runs
                    // last to start the stay timer.
                    if (intent.getExtras() != null) {
                        enterMinusScreen();
                        mIsInMinusScreen = true;
                        AssistHolderController.this.resetMinusScreenFocus(true);
                        AssistHolderController.this.trackAppOpen();
                    } else {
                        return;
                    }
                }
            }
            // Reached only for broadcasts that were handled; the early returns skip this log.
            PALog.d(TAG, "onReceive: " + Thread.currentThread() + mIsInMinusScreen);
        }
    };

    private void enterMinusScreen() {
        // Uses the application context stored by onCreate.
        FirebaseSync.sync(getContext());
        if (mAssistHolderView != null && mAssistHolderView.get() != null) {
            PocoAssistHolderView pal = mAssistHolderView.get();
            pal.onEnter();
        }
    }

    private void exitMinusScreen() {
        if (mAssistHolderView != null && mAssistHolderView.get() != null) {
            PocoAssistHolderView pal = mAssistHolderView.get();
            pal.onExit();
        }
    }

    public static AssistHolderController getInstance() {
        // Double-checked: the second test inside the lock stops two threads that both saw null
        // from creating two instances.
        if (mInstance == null) {
            synchronized (AssistHolderController.class) {
                if (mInstance == null) {
                    mInstance = new AssistHolderController();
                }
            }
        }
        return mInstance;
    }

    private void registerMinusScreenReceiver(Context context) {
        // LocalBroadcastManager delivers only intents sent through it within this process, not
        // system-wide broadcasts.
        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(context);
        IntentFilter intentFilter = new IntentFilter("miui.intent.action.MINUS_SCREEN_UPDATE_dratalin");
        instance.registerReceiver(mMinusScreenViewUpdateReceiver, intentFilter);
    }

    private void resetMinusScreenFocus(boolean isFocus) {
        if (mAssistHolderView != null && mAssistHolderView.get() != null) {
            PocoAssistHolderView pal = mAssistHolderView.get();
            if (isFocus) {
                // Focusable-in-touch-mode has to be set for requestFocus to succeed while the
                // device is in touch mode; on leave it is turned off again and focus is cleared.
                pal.setFocusableInTouchMode(true);
                pal.requestFocus();
            } else {
                pal.setFocusableInTouchMode(false);
                pal.clearFocus();
            }
        }
    }

    private void unRegisterMinusScreenReceiver(Context context) {
        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(context);
        instance.unregisterReceiver(mMinusScreenViewUpdateReceiver);
    }

    public void enableNewFlowView(boolean enable) {
        if (mAssistHolderView == null || mAssistHolderView.get() == null) {
            return;
        }
        if (enable) {
            mAssistHolderView.get().enableNewFlow();
        } else {
            mAssistHolderView.get().disableNewFlow();
        }
    }

    public Context getContext() {
        return mContext;
    }

    public PersonalAssistantBridge getPersonalBridge() {
        try {
            // The read lock lets many readers in at once while the write lock in setPersonalBridge
            // excludes them; the finally block releases it after the return value is read.
            mReadWriteLock.readLock().lock();
            return personalBridge;
        } finally {
            mReadWriteLock.readLock().unlock();
        }
    }

    public boolean isInMinusScreen() {
        return mIsInMinusScreen;
    }

    public boolean isLightWallPaper() {
        // Without a callback, the wallpaper is treated as not light.
        if (mWallPaperStateCallBack == null) {
            return false;
        } else {
            return mWallPaperStateCallBack.isLightWallPaper();
        }
    }

    public void notifyAssistHolderView() {
        if (mAssistHolderView == null || mAssistHolderView.get() == null) {
            return;
        }
        mAssistHolderView.get().reloadAllCard();
    }

    public void onAttachedCards() {
        // Cards attached while the minus screen is hidden are not reloaded here.
        if (mIsInMinusScreen) {
            notifyAssistHolderView();
        }
    }

    public void onCreate(Context context, PocoAssistHolderView assistHolderView) {
        PALog.i(TAG, "onCreate");
        mAssistHolderView = new WeakReference<>(assistHolderView);
        // Only the application context is kept, so the long-lived singleton holds no shorter-lived
        // Context.
        mContext = context.getApplicationContext();
        registerMinusScreenReceiver(mContext);
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        super.onDestroy(owner);
        PALog.d(TAG, "onDestroy: ");
        if (mAssistHolderView != null && mAssistHolderView.get() != null) {
            PocoAssistHolderView pal = mAssistHolderView.get();
            pal.onDestroy();
        }

        unRegisterMinusScreenReceiver(mContext);
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        super.onPause(owner);
        PALog.d(TAG, "onPause: ");
        // Leaving the app while the minus screen shows ends the stay so time in the background is
        // not counted; onResume starts a new one.
        if (mIsInMinusScreen) {
            trackAppClose();
            if (mAssistHolderView != null && mAssistHolderView.get() != null) {
                PocoAssistHolderView pal = mAssistHolderView.get();
                pal.onPause();
            }
        }
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        super.onResume(owner);
        if (mIsInMinusScreen) {
            trackAppOpen();
            if (mAssistHolderView != null && mAssistHolderView.get() != null) {
                PocoAssistHolderView pal = mAssistHolderView.get();
                pal.onResume();
            }
        }
    }

    public void setPersonalBridge(PersonalAssistantBridge pocoAssistantBridge) {
        mReadWriteLock.writeLock().lock();
        this.personalBridge = pocoAssistantBridge;
        mReadWriteLock.writeLock().unlock();
    }

    public void setWallPaperStateCallBack(WallPaperStateCallBack wallPaperStateCallBack) {
        mWallPaperStateCallBack = wallPaperStateCallBack;
    }

    public void trackAppClose() {
        PALog.d(TAG, "trackAppClose: ");
        // Example: an enter at 1,000,000 ms and a leave at 1,095,500 ms give 95,500 ms, which
        // truncates to 95 s and is reported. A stay under one second truncates to 0 and is
        // dropped, as is anything over 86,400 s or a clock that moved backwards.
        if (mEnterTime != -1L) {
            long leaveTime = System.currentTimeMillis();
            if (leaveTime > mEnterTime) {
                long stayTime = TimeUnit.MILLISECONDS.toSeconds(leaveTime - mEnterTime);
                PALog.d(TAG, "trackAppClose: stay time = " + stayTime);
                if (stayTime > 0L && stayTime <= TimeUnit.DAYS.toSeconds(1L)) {
                    MSAnalytic.appStay(stayTime);
                }
            }
            // Reset in every case, so a second close without a new open reports nothing.
            mEnterTime = -1L;
        }
    }

    public void trackAppOpen() {
        MSAnalytic.appOpen();
        // Opening again before a close overwrites the start, so only the latest open is measured.
        mEnterTime = System.currentTimeMillis();
    }

    public void updateAssistHolderViewAlpha(boolean isReverseAnim) {
        if (mAssistHolderView == null || mAssistHolderView.get() == null) {
            return;
        }
        mAssistHolderView.get().playAlphaAnimation(isReverseAnim);
    }
}
