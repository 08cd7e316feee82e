package com.miui.home.launcher.data.pref;

import android.os.Handler;

/**
 * Told of a change to one key of the default preferences; runs onChange on the given handler, or
 * on the caller's thread when the handler is null.
 */
public abstract class OnDefaultSharedPreferenceChangeListener {
    private final Handler mHandler;

    public OnDefaultSharedPreferenceChangeListener(Handler handler) {
        mHandler = handler;
    }

    public abstract void onChange(String key);

    void dispatchChange(final String key) {
        if (mHandler == null) {
            onChange(key);
        } else {
            mHandler.post(() -> onChange(key));
        }
    }
}
