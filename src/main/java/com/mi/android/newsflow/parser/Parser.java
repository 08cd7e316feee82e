/*
 * Turns a content string into a T, and implementations must never return null.
 */
package com.mi.android.newsflow.parser;

import android.support.annotation.NonNull;

public interface Parser<T> {
    @NonNull
    T parseData(String content);
}
