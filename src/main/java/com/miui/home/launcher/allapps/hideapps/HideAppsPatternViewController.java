/*
 * Extends the hidden-apps view contract with an initialize step that receives a Bundle.
 */
package com.miui.home.launcher.allapps.hideapps;

import android.os.Bundle;

public interface HideAppsPatternViewController extends HideAppsViewController {
    void initialize(Bundle bundle);
}
