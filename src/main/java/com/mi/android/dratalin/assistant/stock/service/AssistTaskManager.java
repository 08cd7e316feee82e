/*
 * A lazily created, process-wide singleton that runs work on a fixed thread pool and posts
 * callbacks to the main thread. Tasks started with submit are stored in a shared map of id to
 * Future, so remove can cancel them later; execute gives no id.
 */
package com.mi.android.dratalin.assistant.stock.service;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class AssistTaskManager {
    private static AssistTaskManager sManager = null;
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * One thread more than the processor count, so 4 processors give a pool of 5 threads.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    /**
     * Both thread naming and submit take numbers from this counter, so task ids and thread numbers
     * come from one increasing sequence.
     */
    private static AtomicInteger idAtomicInteger = new AtomicInteger(1);
    private Handler mHandler;
    private ExecutorService pool;
    private static SparseArray<Future> taskList = new SparseArray<>();

    private AssistTaskManager() {
        mHandler = new Handler(Looper.getMainLooper());
        pool = Executors.newFixedThreadPool(CORE_POOL_SIZE, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "AssistTask #" + idAtomicInteger.getAndIncrement());
            }
        });
    }

    public static synchronized AssistTaskManager getInstance() {
        if (sManager == null) {
            sManager = new AssistTaskManager();
        }
        return sManager;
    }

    public void execute(Runnable task) {
        pool.execute(task);
    }


    public void postToMainThread(Runnable task) {
        if (mHandler != null)
            mHandler.post(task);
    }


    /**
     * Removes the entry while holding the map lock, then cancels the task with interruption
     * outside the lock. An unknown id does nothing.
     */
    public void remove(int taskId) {
        Future future;
        synchronized (taskList) {
            future = taskList.get(taskId);
            taskList.remove(taskId);
        }
        if (future != null) {
            future.cancel(true);
        }
    }


    public int submit(Runnable task) {
        int taskId = idAtomicInteger.getAndIncrement();
        synchronized (taskList) {
            // An entry stays in the map until remove is called with its id, even after the task
            // has finished.
            taskList.put(taskId, pool.submit(task));
        }
        return taskId;
    }

}
