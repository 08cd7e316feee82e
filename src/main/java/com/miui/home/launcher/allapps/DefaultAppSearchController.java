/*
 * Supplies a DefaultAppSearchAlgorithm over the apps from the inherited mApps when search starts.
 */
package com.miui.home.launcher.allapps;

public class DefaultAppSearchController extends AllAppsSearchBarController {
    @Override
    public DefaultAppSearchAlgorithm onInitializeSearch() {
        return new DefaultAppSearchAlgorithm(this.mApps.getApps());
    }
}
