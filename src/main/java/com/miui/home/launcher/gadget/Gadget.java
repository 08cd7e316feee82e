package com.miui.home.launcher.gadget;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * A home-screen view the launcher itself draws (clock, search bar, lock button...). The launcher
 * drives the lifecycle: onCreate once built, onAdded when placed, onStart/onResume and
 * onPause/onStop with the activity, onDeleted when removed and onDestroy at the end.
 */
public class Gadget extends FrameLayout {
    protected Context mContext;

    public Gadget(Context context) {
        super(context);
        mContext = context;
    }

    public void onAdded() {
    }

    public void onCreate() {
    }

    public void onDeleted() {
    }

    public void onDestroy() {
    }

    public void onEditDisable() {
    }

    public void onEditNormal() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void updateConfig(Bundle bundle) {
    }

    public void onWallpaperColorChanged() {
    }
}
