package com.miui.home.launcher.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public enum ThreadPoolManager {
    sInstance;

    private final Executor mDbExecutor = Executors.newSingleThreadExecutor(r -> new Thread(r, "launcher-db"));

    /**
     * One thread, so database work runs in the order it was queued.
     */
    public Executor getDbExecutor() {
        return mDbExecutor;
    }
}
