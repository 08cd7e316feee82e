package com.miui.home.launcher;

import android.content.ContentValues;
import android.os.Process;
import android.os.UserHandle;

/**
 * An item on the home screen: its row in the favorites table and its place on a screen.
 */
public class ItemInfo {
    public static final int NO_ID = -1;

    public long id = NO_ID;
    public int itemType;
    public long container = NO_ID;
    public long screenId = -1;
    public int cellX = -1;
    public int cellY = -1;
    public int spanX = 1;
    public int spanY = 1;
    protected UserHandle user = Process.myUserHandle();

    public UserHandle getUser() {
        return user;
    }

    /**
     * Ends a drag's hold on the item; nothing is held until the drag layer joins.
     */
    public void finishPending() {
    }

    void onAddToDatabase(ContentValues values) {
        values.put(LauncherSettings.BaseLauncherColumns.ITEM_TYPE, itemType);
        values.put(LauncherSettings.Favorites.CONTAINER, container);
        values.put(LauncherSettings.Favorites.SCREEN_ID, screenId);
        values.put(LauncherSettings.Favorites.CELLX, cellX);
        values.put(LauncherSettings.Favorites.CELLY, cellY);
        values.put(LauncherSettings.Favorites.SPANX, spanX);
        values.put(LauncherSettings.Favorites.SPANY, spanY);
    }

    @Override
    public String toString() {
        return "Item(id=" + id + " type=" + itemType + " container=" + LauncherSettings.Favorites.containerToString((int) container)
                + " screen=" + screenId + " cellX=" + cellX + " cellY=" + cellY + ")";
    }
}
