/*
 * Contract through which the host app supplies the application context and the light-wallpaper
 * flag to the news module.
 */
package com.mi.android.newsflow.env;

import android.content.Context;

public interface NewsEnvFactory {
    Context getApplicationContext();

    boolean isLightWallPaper();
}
