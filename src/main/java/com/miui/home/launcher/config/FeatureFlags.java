package com.miui.home.launcher.config;

public final class FeatureFlags {
    /**
     * The drawer opens with a swipe up from the home screen.
     */
    public static final boolean LAUNCHER3_ALL_APPS_PULL_UP = true;
}
