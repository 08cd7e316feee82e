package com.miui.home.launcher.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared background executors. Database work runs one task at a time, in order.
 */
public enum ThreadPoolManager {
    sInstance;

    private final ExecutorService mDbExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "launcher-db");
        thread.setDaemon(true);
        return thread;
    });

    public Executor getDbExecutor() {
        return mDbExecutor;
    }
}
