/*
 * Enum singleton that either hands work to AssistTaskManager's pool or posts it to the main
 * looper's queue.
 */
package com.mi.android.dratalin.assistant.manager;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

public enum ThreadDispatcher {
	Instance;
	/**
	 * Bound to the main looper, so posted work runs on the UI thread whichever thread calls.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public void runInBackgroud(Runnable work) {
		final ThreadDispatcher dispatcher = ThreadDispatcher.Instance;
		dispatcher.runInBackground(work);
	}

	public void runInBackground(@NonNull final Runnable work) {
		AssistTaskManager.getInstance().execute(work);
	}

	public void runOnMainThread(@NonNull final Runnable assistUi) {
		handler.post(assistUi);
	}

}
