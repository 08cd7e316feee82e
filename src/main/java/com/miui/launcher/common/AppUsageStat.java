/*
 * Pairs an app's package name with a last-used time. The package is fixed at construction, while
 * the time can be updated in place.
 */
package com.miui.launcher.common;

public class AppUsageStat {
    private long mLastUsedTime;
    private String mPackageName;

    public AppUsageStat(String packageName, long lastUsedTime) {
        this.mPackageName = packageName;
        this.mLastUsedTime = lastUsedTime;
    }

    public long getLastUsedTime() {
        return this.mLastUsedTime;
    }

    public String getPackageName() {
        return this.mPackageName;
    }

    public void setLastUsedTime(long lastUsedTime) {
        this.mLastUsedTime = lastUsedTime;
    }
}
