/*
 * A lazily created, process-wide singleton for moving work between threads. postToMainThread
 * queues runnables on a handler bound to the main looper, while the background methods hand work
 * to AssistTaskManager.
 */
package com.mi.android.dratalin.assistant.cards.ola.utils;

import android.os.Handler;
import android.os.Looper;

import com.mi.android.dratalin.assistant.manager.AssistTaskManager;

/**
 * thread  dispacth for POCO Assistant
 */

public class ThreadDispatcher {

    protected Handler mHandler;

    private static ThreadDispatcher sInstance;

    private ThreadDispatcher(){
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ThreadDispatcher getInstance(){
        if(sInstance == null){
            sInstance = new ThreadDispatcher();
        }
        return sInstance;
    }

    public void postToMainThread(Runnable runnable){
        if(mHandler != null){
            mHandler.post(runnable);
        }
    }

    public void runInBackgroud(Runnable runnable){
        AssistTaskManager.getInstance().execute(runnable);
    }

    /**
     * Returns whatever int AssistTaskManager.submit gives back for the task.
     */
    public int submitRunable(Runnable runnable){
        return AssistTaskManager.getInstance().submit(runnable);
    }
}
