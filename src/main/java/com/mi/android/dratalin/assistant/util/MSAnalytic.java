/*
 * Reports analytics events for user actions. Each method writes a debug log through PALog.d, then
 * creates and reports one AnalyticEvent with a fixed event name and properties taken from its
 * arguments. Some methods share an event name and differ only in a property: addItem and
 * removeItem both send MS_Shortcut_edit with action 1 and 2.
 */
package com.mi.android.dratalin.assistant.util;

import com.mi.launcher.analytics.AnalyticEvent;

public class MSAnalytic {

    private static final String TAG = "MSAnalytic";

    public static void addItem(String name) {
        PALog.d(TAG, " addItem: " + name);
        AnalyticEvent event = AnalyticEvent.create("MS_Shortcut_edit")
                .addIntProperty("action", 1)
                .addStringProperty("name", name);
        event.report();
    }

    public static void appOpen() {
        PALog.d(TAG, "appOpen: ");
        AnalyticEvent event = AnalyticEvent.create("MS_Enter");
        event.report();
    }

    /**
     * The duration is reported in seconds, exactly as passed.
     */
    public static void appStay(long secs) {
        PALog.d(TAG, "appStay: " + secs + "s");
        AnalyticEvent event = AnalyticEvent.create("MS_Stay")
                .addLongProperty("duration", secs);

        event.report();
    }

    /**
     * The banner index is sent under the "action" key.
     */
    public static void bannerReport(int index) {
        PALog.d(TAG, "bannerReport: " + index);
        AnalyticEvent event = AnalyticEvent.create("MS_Banner")
                .addIntProperty("action", index);
        event.report();
    }

    public static void clickCricketItem(int type) {
        PALog.d(TAG, "clickCricketItem: " + type);
        AnalyticEvent event = AnalyticEvent.create("MS_Cricket")
                .addIntProperty("action", type);
        event.report();
    }

    public static void clickPNRProcess(int process) {
        PALog.d(TAG, "clickPNRProcess: " + process);
        AnalyticEvent event = AnalyticEvent.create("MS_PNR")
                .addIntProperty("type", process);
        event.report();
    }

    public static void clickSearchCard(int type) {
        PALog.d(TAG, "clickSearchCard: " + type);
        // The "source" property is fixed at 2 for every search card click.
        AnalyticEvent event = AnalyticEvent.create("SearchView")
                .addIntProperty("type", type).addIntProperty("source", 2);
        event.report();
    }

    public static void clickShorcut(int action, String shortcutName) {
        PALog.d(TAG, "clickShorcut: type = " + action + " name = " + shortcutName);
        AnalyticEvent event = AnalyticEvent.create("MS_Shortcut")
                .addIntProperty("type", action)
                .addStringProperty("name", shortcutName);
        event.report();
    }

    public static void clickUtilitiesItem(String type) {
        PALog.d(TAG, "clickUtilitiesItem: " + type);
        AnalyticEvent event = AnalyticEvent.create("MS_Utilities").addStringProperty("type", type);
        event.report();
    }

    /**
     * Non-empty notes report status 1 and empty ones -1. isEmpty is a boxed Boolean, so null
     * throws NullPointerException at the log line, before any event is reported.
     */
    public static void finishNoteEdit(Boolean isEmpty) {
        PALog.d(TAG, "finishNoteEdit: " + (isEmpty ? -1 : 1));
        AnalyticEvent event =
                AnalyticEvent.create("MS_Note").addIntProperty("status", !isEmpty ? 1 : -1);
        event.report();
    }

    public static void removeItem(String name) {
        PALog.d(TAG, "removeItem: " + name);
        AnalyticEvent event = AnalyticEvent.create("MS_Shortcut_edit")
                .addIntProperty("action", 2)
                .addStringProperty("name", name);
        event.report();
    }
}
