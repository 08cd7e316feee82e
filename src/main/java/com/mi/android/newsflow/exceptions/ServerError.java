/*
 * Unchecked error that carries only a message.
 */
package com.mi.android.newsflow.exceptions;

public class ServerError extends RuntimeException {
    public ServerError(String message) {
        super(message);
    }
}
