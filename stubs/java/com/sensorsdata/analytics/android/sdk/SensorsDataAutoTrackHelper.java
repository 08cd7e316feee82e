// Stand-in for the SensorsData analytics SDK's auto-track hooks: they log the interaction only.
package com.sensorsdata.analytics.android.sdk;

import android.content.DialogInterface;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

public class SensorsDataAutoTrackHelper {

    private static final String TAG = "SensorsDataAutoTrack";

    public static void trackViewOnClick(View view) {
        Log.v(TAG, "click " + view);
    }

    /**
     * Only the position is logged here, while the SDK builds its click event from the list view
     * and item view.
     */
    public static void trackListView(AdapterView<?> parent, View view, int position) {
        Log.v(TAG, "list item " + position);
    }

    public static void trackDialog(DialogInterface dialog, int which) {
        Log.v(TAG, "dialog button " + which);
    }

    public static void trackMenuItem(Object object, MenuItem item) {
        Log.v(TAG, "menu item " + item);
    }
}
