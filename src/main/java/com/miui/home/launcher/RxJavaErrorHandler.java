package com.miui.home.launcher;

import com.miui.home.launcher.util.Slogger;

import io.reactivex.functions.Consumer;

/**
 * Logs errors RxJava could not deliver instead of letting them crash the process.
 */
public class RxJavaErrorHandler implements Consumer<Throwable> {
    private static final String TAG = "RxJavaErrorHandler";

    @Override
    public void accept(Throwable throwable) {
        Slogger.e(TAG, "undeliverable: " + throwable);
    }
}
