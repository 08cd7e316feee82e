/*
 * Models a user folder as a home-screen item. The constructor fixes its item type, contents holds
 * its shortcuts in order, and the title and the folder's home-screen icon view travel with it.
 * When stored, the title is written as plain text next to ItemInfo's columns.
 */
package com.miui.home.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;

public class FolderInfo extends ItemInfo {
    public ArrayList<ShortcutInfo> contents = new ArrayList<>();

    public FolderInfo() {
        // Every FolderInfo is a user folder from construction on.
        this.itemType = LauncherSettings.Favorites.ITEM_TYPE_USER_FOLDER;
    }

    public int count() {
        return contents.size();
    }

    // edit mode: folders made by Group
    public CharSequence title;
    private View mBuddyIconView;

    public CharSequence getTitle(Context context) {
        return title;
    }

    /**
     * The folder's icon on the home screen, null once it was taken away.
     */
    public void setBuddyIconView(View view) {
        mBuddyIconView = view;
    }

    View getBuddyIconView() {
        return mBuddyIconView;
    }

    @Override
    void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        // A null title is stored as a null column instead of being converted.
        values.put(LauncherSettings.BaseLauncherColumns.TITLE, title == null ? null : title.toString());
    }
}
