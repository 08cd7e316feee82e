/*
 * Callback with one method for failed and one for successful authentication.
 */
package com.miui.home.launcher.allapps.hideapps;

public interface AuthenticationCallbackHideAppsLock {

    void onAuthenticationFailed();

    void onAuthenticationSucceeded();
}
