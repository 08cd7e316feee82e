/*
 * Turns a shortcut request into a new row in the favorites table. onReceive handles the install
 * broadcast. checkToAddShortcut, which is also called directly for pin requests, checks the
 * extras, skips an intent already stored, accepts the pin request, then writes the row at the cell
 * findEmptyCell picks. findEmptyCell reads the screens in order and builds an occupancy grid from
 * each screen's desktop items, inserting a new screen when none has room. A running model is then
 * told to reload.
 */
package com.miui.home.launcher;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.home.launcher.shortcuts.PinItemRequestCompat;
import com.miui.home.launcher.util.Slogger;

import java.util.ArrayList;

/**
 * Adds a shortcut an app asks for to the first free cell of the home screens: from the old
 * INSTALL_SHORTCUT broadcast, or from a pin request confirmed through AddItemActivity. The
 * request carries the shortcut's intent and name as Intent.EXTRA_SHORTCUT_INTENT/_NAME.
 */
public class InstallShortcutReceiver extends BroadcastReceiver {
    private static final String TAG = "InstallShortcutReceiver";
    public static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    @Override
    public void onReceive(Context context, Intent data) {
        if (ACTION_INSTALL_SHORTCUT.equals(data.getAction())) {
            // The broadcast path has no pin request and no icon package, and it always stores a
            // plain shortcut.
            checkToAddShortcut(context, null, data, null, LauncherSettings.BaseLauncherColumns.ITEM_TYPE_SHORTCUT);
        }
    }

    /**
     * A shortcut whose intent is already on the home screen is not added twice. A pin request is
     * accepted before the shortcut is stored.
     */
    public static void checkToAddShortcut(Context context, PinItemRequestCompat request, Intent data, String packageName, int itemType) {
        Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        // Both the target intent and a non-empty name are required; without them nothing is
        // written.
        if (intent == null || TextUtils.isEmpty(name)) {
            Slogger.w(TAG, "invalid install shortcut request");
            return;
        }
        // The intent's URI string serves both as the duplicate key and as the stored INTENT value,
        // so only an identical serialization counts as a duplicate.
        String uri = intent.toUri(0);
        ContentResolver cr = context.getContentResolver();
        Cursor c = cr.query(LauncherSettings.Favorites.CONTENT_URI, new String[]{LauncherSettings.Favorites._ID},
                LauncherSettings.BaseLauncherColumns.INTENT + "=?", new String[]{uri}, null);
        // A null cursor counts as no match, and the shortcut is still added.
        if (c != null) {
            try {
                if (c.getCount() > 0) {
                    // The cursor is closed in finally even on this early return.
                    return;
                }
            } finally {
                c.close();
            }
        }
        // A refused pin request stops the add after the duplicate check and before any row is
        // written.
        if (request != null && !request.accept()) {
            return;
        }
        // This can insert a new screen row as a side effect when every screen is full.
        long[] cell = findEmptyCell(cr);
        ContentValues values = new ContentValues();
        values.put(LauncherSettings.BaseLauncherColumns.TITLE, name);
        values.put(LauncherSettings.BaseLauncherColumns.INTENT, uri);
        values.put(LauncherSettings.BaseLauncherColumns.ITEM_TYPE, itemType);
        values.put(LauncherSettings.Favorites.CONTAINER, LauncherSettings.Favorites.CONTAINER_DESKTOP);
        values.put(LauncherSettings.Favorites.SCREEN_ID, cell[0]);
        values.put(LauncherSettings.Favorites.CELLX, cell[1]);
        values.put(LauncherSettings.Favorites.CELLY, cell[2]);
        // Every installed shortcut takes exactly one cell.
        values.put(LauncherSettings.Favorites.SPANX, 1);
        values.put(LauncherSettings.Favorites.SPANY, 1);
        values.put(LauncherSettings.BaseLauncherColumns.ICON_PACKAGE, packageName);
        cr.insert(LauncherSettings.Favorites.CONTENT_URI, values);
        // With no app state yet, no reload is requested.
        LauncherAppState appState = LauncherAppState.getInstanceNoCreate();
        if (appState != null) {
            appState.getModel().forceReload();
        }
    }

    /**
     * {screen id, x, y} of the first free desktop cell, screen by screen in order; a new screen
     * at the end when all are full.
     */
    private static long[] findEmptyCell(ContentResolver cr) {
        int countX = DeviceConfig.getCellCountX();
        int countY = DeviceConfig.getCellCountY();
        // Screens come sorted by ORDER, so the cell returned is on the earliest screen that has
        // room.
        ArrayList<ScreenUtils.ScreenInfo> screens = LauncherDbUtils.getScreenIdsFromCursor(cr.query(
                LauncherSettings.Screens.CONTENT_URI, null, null, null, LauncherSettings.Screens.ORDER));
        // A null list is handled as no screens, which leads straight to creating one.
        if (screens == null) {
            screens = new ArrayList<>();
        }
        for (ScreenUtils.ScreenInfo screen : screens) {
            // The grid is indexed [x][y], countX by countY, and starts all free.
            boolean[][] occupied = new boolean[countX][countY];
            Cursor c = cr.query(LauncherSettings.Favorites.CONTENT_URI, new String[]{LauncherSettings.Favorites.CELLX,
                            LauncherSettings.Favorites.CELLY, LauncherSettings.Favorites.SPANX, LauncherSettings.Favorites.SPANY},
                    LauncherSettings.Favorites.CONTAINER + "=? AND " + LauncherSettings.Favorites.SCREEN_ID + "=?",
                    new String[]{String.valueOf(LauncherSettings.Favorites.CONTAINER_DESKTOP), String.valueOf(screen.screenId)}, null);
            if (c != null) {
                try {
                    while (c.moveToNext()) {
                        // Each item marks its whole span, treated as at least 1 by 1 even when a
                        // span is stored as 0. Cells past the right or bottom edge are cut off.
                        // Example: cellX 3 with spanX 2 on a 4-wide grid marks only x=3.
                        for (int x = c.getInt(0); x < c.getInt(0) + Math.max(1, c.getInt(2)) && x < countX; x++) {
                            for (int y = c.getInt(1); y < c.getInt(1) + Math.max(1, c.getInt(3)) && y < countY; y++) {
                                // Negative coordinates are skipped so a row with them cannot index
                                // outside the array.
                                if (x >= 0 && y >= 0) {
                                    occupied[x][y] = true;
                                }
                            }
                        }
                    }
                } finally {
                    c.close();
                }
            }
            // The scan goes row by row, left to right. On a 4 by 5 grid with (0,0) and (1,0)
            // taken, the result is x 2, y 0.
            for (int y = 0; y < countY; y++) {
                for (int x = 0; x < countX; x++) {
                    if (!occupied[x][y]) {
                        return new long[]{screen.screenId, x, y};
                    }
                }
            }
        }
        ContentValues values = new ContentValues();
        // The new screen's ORDER equals the number of existing screens, which places it after
        // them. With screens 0 to 2, it gets 3.
        values.put(LauncherSettings.Screens.ORDER, screens.size());
        values.put(LauncherSettings.Screens.TYPE, LauncherSettings.Screens.SCREEN_TYPE_MIX);
        Uri uri = cr.insert(LauncherSettings.Screens.CONTENT_URI, values);
        // The new screen's id is the last path segment of the inserted row's URI, and the shortcut
        // goes in its top-left cell.
        return new long[]{Long.parseLong(uri.getLastPathSegment()), 0, 0};
    }
}
