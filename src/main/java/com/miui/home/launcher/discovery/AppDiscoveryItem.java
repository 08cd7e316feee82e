package com.miui.home.launcher.discovery;

import android.content.Intent;

/**
 * An app offered by an app-discovery search that is not installed yet.
 */
public class AppDiscoveryItem {
    public final String packageName;
    public final Intent clickIntent;
    public final String title;

    public AppDiscoveryItem(String packageName, Intent clickIntent, String title) {
        this.packageName = packageName;
        this.clickIntent = clickIntent;
        this.title = title;
    }
}
