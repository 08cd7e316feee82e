/*
 * Checked error that wraps a cause under a fixed "Network not available" message.
 */
package com.mi.android.newsflow.exceptions;

public class NetworkError extends Throwable {

    public NetworkError(String message, Throwable throwable) {
        super(message, throwable);
    }

    /**
     * Returns Throwable, not NetworkError, so callers can pass it straight to Throwable-typed
     * error paths.
     */
    public static Throwable create(Throwable throwable) {
        String message = "Network not available";
        return new NetworkError(message, throwable);
    }
}
