/*
 * Holds the extra keys shared by the caller and PreferredSettings for the package, intent, intent
 * filter and title label.
 */
package com.miui.home.settings;

public class PreferredListSettings {
    public static final String PREFERRED_APP_PACKAGE_NAME = "preferred_app_package_name";
    public static final String PREFERRED_APP_INTENT = "preferred_app_intent";
    public static final String PREFERRED_APP_INTENT_FILTER = "preferred_app_intent_filter";
    public static final String PREFERRED_LABEL = "preferred_label";

    public PreferredListSettings() {
    }

}
