/*
 * Exposes the framework's internal View styleable attribute array to launcher code.
 */
package com.miui.launcher.common;

import com.android.internal.R;

public class InternalResource {
    public static final int[] VIEW_ATTR = R.styleable.View;
}
