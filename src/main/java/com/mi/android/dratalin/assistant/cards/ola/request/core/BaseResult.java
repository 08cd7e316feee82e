/*
 * Holds a result's status next to its typed payload. Subclasses supply the data, and the state
 * stays OK until a caller sets an error. Each state carries a string resource for display.
 */
package com.mi.android.dratalin.assistant.cards.ola.request.core;

import com.mi.android.dratalin.assistant.R;

/**
 * Base Result from server
 */
public abstract class BaseResult<T> {
    private State mState = State.OK;

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        mState = state;
    }

    public abstract T getData();

    public int getCount() {
        return 0;
    }

    /**
     * Each state maps to a string resource id that the UI can show through getDescription.
     */
    public enum State {
        NETWORK_ERROR(R.string.ms_network_unavaliable),
        NETWORK_ACCESS_ERROR(R.string.ms_network_access_denied),
        SERVICE_ERROR(R.string.ms_service_unavailiable),
        DATA_ERROR(R.string.ms_data_error),
        LOCATION_ERROR(R.string.ms_locating_fail),
        OK(android.R.string.ok);
        private int mDefaultDescription;

        State(int defaultDescription) {
            mDefaultDescription = defaultDescription;
        }

        public int getDescription() {
            return mDefaultDescription;
        }
    }
}
