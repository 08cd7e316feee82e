package com.miui.home.launcher;

import java.util.ArrayList;

public class FolderInfo extends ItemInfo {
    public ArrayList<ShortcutInfo> contents = new ArrayList<>();

    public FolderInfo() {
        this.itemType = LauncherSettings.Favorites.ITEM_TYPE_USER_FOLDER;
    }

    public int count() {
        return contents.size();
    }
}
