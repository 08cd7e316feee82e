/*
 * Process-wide singleton around a fixed thread pool. submit records each Future under a fresh
 * integer code, so cancel can later remove it and interrupt it, while execute runs work that is
 * never tracked.
 */
package com.mi.android.dratalin.assistant.manager;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class AssistTaskManager {

    private static volatile AssistTaskManager mAssistTaskManager;
    private static final int CPU_CPUNT = Runtime.getRuntime().availableProcessors();
    /**
     * A 4-core device gets 5 threads; further work waits in the pool's queue.
     */
    private static final int CORE_CPU_COUNT = CPU_CPUNT + 1;
    private ExecutorService mPool;
    /**
     * Shared by thread names and request codes. Codes come from incrementAndGet, so they start at
     * 2 and never repeat, but they skip numbers because each new thread also advances the counter.
     */
    private AtomicInteger mAtomicInteger = new AtomicInteger(1);
    /**
     * SparseArray is not thread-safe, so every access synchronizes on this array.
     */
    private SparseArray<Future> mTaskList = new SparseArray<>();

    private AssistTaskManager() {
        mPool = Executors.newFixedThreadPool(CORE_CPU_COUNT, new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable r) {
                return new Thread(r, "AssistTaskManager #"+mAtomicInteger.getAndIncrement());
            }
        });
    }

    public static AssistTaskManager getInstance() {

        // Double-checked locking; the volatile field ensures other threads see a fully constructed
        // instance.
        if (mAssistTaskManager == null) {
            synchronized (AssistTaskManager.class) {
                if (mAssistTaskManager == null) {
                    mAssistTaskManager = new AssistTaskManager();
                }
            }
        }
        return mAssistTaskManager;
    }

    /**
     * Cancels the task registered under the given request code.
     *
     * @param requestCode code returned by {@link #submit(Runnable)}
     */
    public void cancel(int requestCode) {
        Future future = null;
        // The lookup and removal happen under the lock, but the cancel happens outside it; an
        // unknown or already cancelled code gives null and does nothing.
        synchronized (mTaskList) {
            future = mTaskList.get(requestCode);
            mTaskList.remove(requestCode);
        }
        if (future != null) {
            future.cancel(true);
        }
    }

    /**
     * Not recorded in mTaskList, so this work cannot be cancelled by code.
     */
    public void execute(Runnable runnable) {
        this.mPool.execute(runnable);
    }

    /**
     * submit
     *
     * @param runnable
     * @return requestCode
     */
    public int submit(Runnable runnable) {
        int cardId = mAtomicInteger.incrementAndGet();
        synchronized (mTaskList) {
            // Only cancel removes entries, so finished tasks stay here until cancelled.
            mTaskList.put(cardId, mPool.submit(runnable));
        }
        return cardId;
    }
}
