/*
 * Default ILifePresenter whose callbacks only write a debug log line for each lifecycle event;
 * subclasses can override just the events they need. Because the interface also binds ON_ANY,
 * onLifecycleChanged is logged alongside every specific callback.
 */
package com.mi.android.dratalin.assistant.interfaces;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.support.annotation.NonNull;

import com.mi.android.dratalin.assistant.util.PALog;

public class BaseLifePersenter implements ILifePresenter {
    private static final String TAG = "BaseLifePersenter";

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        PALog.d(TAG, "onCreate: ");
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        PALog.d(TAG, "onDestroy: ");
    }

    @Override
    public void onLifecycleChanged(@NonNull LifecycleOwner owner, @NonNull Lifecycle.Event event) {
        PALog.d(TAG, "onLifecycleChanged: ");
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        PALog.d(TAG, "onPause: ");
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        PALog.d(TAG, "onResume: ");
    }
}
