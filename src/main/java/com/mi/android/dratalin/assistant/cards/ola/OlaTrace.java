/*
 * Sends an "MS_Ola" analytics event whose integer "action" property identifies which card control
 * was tapped, and logs each report.
 */
package com.mi.android.dratalin.assistant.cards.ola;

import com.mi.android.dratalin.assistant.util.PALog;
import com.mi.launcher.analytics.AnalyticEvent;

public class OlaTrace {
    private static final String TAG = "OlaTrace";
    /**
     * These codes are the exact values sent as "action"; changing them changes what analytics
     * receives.
     */
    private static final int KEY_CURRENT_CLICK = 1;
    private static final int KEY_COMPANY_CLICK = 5;
    private static final int KEY_ENTER_CLICK = 2;
    private static final int KEY_HOME_CLICK = 4;
    private static final int KEY_OTHER_TARGET_CLICK = 3;

    static void goCompanyClicked() {
        report(KEY_COMPANY_CLICK);
    }

    static void goHomeClicked() {
        report(KEY_HOME_CLICK);
    }

    /**
     * Builds, fills and sends one event per call, then logs the code.
     */
    private static  void report(int actionNmber){
        AnalyticEvent.create("MS_Ola").addIntProperty("action",actionNmber).report();
        PALog.i(TAG," report ola action :" + actionNmber);
    }

    static void reportClickedCurrentLocation() {
        report(KEY_CURRENT_CLICK);
    }

    static void reportClickedEnterAddress() {
        report(KEY_ENTER_CLICK);
    }

    static void reportClickedOtherPosition() {
        report(KEY_OTHER_TARGET_CLICK);
    }


}
