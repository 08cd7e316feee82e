/*
 * Runs work on one shared background thread with a Looper, which is created and started the first
 * time the enum singleton is used. Every static method posts to or removes from the same Handler,
 * so tasks run one at a time in queue order.
 */
package com.DrataLin.moe.commonlib.concurrent;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

public enum AsyncThreadHelper {
  INSTANCE;

  private HandlerThread mAsyncThread;
  private Handler mWorker;

  AsyncThreadHelper() {
    mAsyncThread = new HandlerThread("async_thread_data", Process.THREAD_PRIORITY_DEFAULT);
    mAsyncThread.start();
    mWorker = new Handler(mAsyncThread.getLooper());
  }

  public static void post(Runnable run) {
    INSTANCE.mWorker.post(run);
  }

  public static void postDelayed(Runnable run, long delay) {
    INSTANCE.mWorker.postDelayed(run, delay);
  }

  public static void removeCallbacks(Runnable run) {
    INSTANCE.mWorker.removeCallbacks(run);
  }

  public static void runOnWorkerThread(Runnable run) {
    runOnWorkerThread(run, 0);
  }

  public static void runOnWorkerThread(Runnable run, long delay) {
    // When the worker thread itself calls with no delay, the task runs inline before this method
    // returns; a delay above 0, or a call from any other thread, queues it instead.
    if (INSTANCE.mAsyncThread.getThreadId() == Process.myTid() && delay == 0) {
      run.run();
    } else {
      INSTANCE.mWorker.postDelayed(run, delay);
    }
  }

}
