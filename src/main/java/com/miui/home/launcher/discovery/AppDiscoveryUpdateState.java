package com.miui.home.launcher.discovery;

/**
 * Phases of an app-discovery search.
 */
public enum AppDiscoveryUpdateState {
    START, UPDATE, END
}
