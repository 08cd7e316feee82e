/*
 * Declares the contract between a home-screen view and the presenter that prompts the user to make
 * this app the default home app, plus the integer source codes that tag each prompt for analytics
 * and ride in an intent extra.
 */
package com.miui.home.launcher.settingdefault;

import android.content.Context;
import android.content.Intent;

import io.reactivex.Observable;

public interface SettingDefaultContract {

    /**
     * Extra key for a Source code; the presenter puts it on the settings intent, and onNewIntent
     * reports a result only when it is present.
     */
    String KEY_INTENT_SOURCE = "source_from";

    interface Source {

        /**
         * Fallback code that SettingDefaultDialog.mapFrom reports as "unknown".
         */
        int UNKNOWN = -1;

        int FROM_FIRST_AFTER_CLEAN = 1;

        int FROM_DAILY_FIRST_RESUME = 2;

        int FROM_SETTING = 9;
    }

    interface View {

        Context getContext();

        void showSettingDefault(int from, boolean showDialog);

        boolean isOtherPageOpen();

        Observable<Boolean> isDefaultLauncher();
    }

    interface ActionListener {

        void showSettingDefault(int source, String msg, boolean showDialog);

        void showSettingDefaultAfterClean(String msg);

        void showDailySettingDefault();

        Observable<Boolean> isDefaultAsync();

        Observable<Boolean> clearLastChosenDefaultLauncher();

        void onNewIntent(Intent intent);

        void destroy();
    }

}
