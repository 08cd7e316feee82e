/*
 * A RecyclerView that adds nothing of its own; its constructors pass straight through so it can be
 * built in code or inflated from XML, with or without a default style.
 */
package com.miui.home.launcher.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class SettingListView extends RecyclerView {
    private static final String TAG = "SettingListView";
    public SettingListView(Context context) {
        super(context);
    }

    public SettingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
