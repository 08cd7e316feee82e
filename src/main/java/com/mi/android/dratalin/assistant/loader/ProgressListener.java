/*
 * Callback contract for load progress: the initial state with a Reloadable for retrying, then the
 * start of a load, any failure with a BaseResult.State, and its stop.
 */
package com.mi.android.dratalin.assistant.loader;

import com.mi.android.dratalin.assistant.cards.ola.request.core.BaseResult;

public interface ProgressListener {
	
	void onInit(boolean hasData, boolean isLoading, Reloadable reloadable);
	
	void onStartLoading(boolean append);

	void onError(boolean append, BaseResult.State state);

	void onError(boolean append, BaseResult.State state, String description);

	void onStopLoading(boolean append);
}
