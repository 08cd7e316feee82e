/*
 * An application entry in the launcher, built on ShortcutInfo. It adds the lower-case first
 * letters of the title's words, a hidden flag, and a set of ShortcutIcon views that show this app.
 * After the app's data changes, updateBuddyIconInfo pushes it to each icon in that set.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.os.UserHandle;
import android.text.TextUtils;

import com.miui.home.launcher.allapps.bean.LetterInfo;
import com.miui.home.launcher.util.StringUtil;
import com.miui.home.launcher.util.Utilities;

import java.util.HashSet;

public class AppInfo extends ShortcutInfo {
    /**
     * A set, so adding the same icon twice keeps one reference; 3 is only the initial capacity.
     */
    private HashSet<ShortcutIcon> mBuddyIconViewSet = new HashSet(3);
    private LetterInfo mLetterInfo;
    private boolean isHideApp;

    /**
     * Sets only the item type, and mLetterInfo stays null.
     */
    public AppInfo() {
        this.itemType = LauncherSettings.BaseLauncherColumns.ITEM_TYPE_APPLICATION;
    }

    public AppInfo(Context context, LauncherActivityInfo app, UserHandle user) {
        super(context, app, user);
        String trimTitle = getTitleStr(context);
        initLetterInfo(trimTitle);
    }

    /**
     * Takes the first character of each word, for example "Sound Recorder" gives "sr". Runs of
     * spaces give empty words, which are skipped. The CJK flag uses the untrimmed title. A blank
     * title leaves mLetterInfo null.
     */
    private void initLetterInfo(String title) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        String trimTitle = Utilities.trim(title);
        if (!TextUtils.isEmpty(trimTitle)) {
            String[] titlesSplit = trimTitle.split(" ");
            mLetterInfo = new LetterInfo();
            StringBuffer letter = new StringBuffer();
            for(String word : titlesSplit){
                if (!TextUtils.isEmpty(word)) {
                    letter.append(word.charAt(0));
                }
            }
            mLetterInfo.mLetterFirst = letter.toString().toLowerCase();
            mLetterInfo.mContainsCjk = StringUtil.containsCJK(title);
        }
    }

    public void addBuddyIcon(ShortcutIcon icon) {
        this.mBuddyIconViewSet.add(icon);
    }

    public LetterInfo getLetterInfo() {
        return this.mLetterInfo;
    }

    public boolean isHideApp() {
        return this.isHideApp;
    }

    /**
     * Returns a new ShortcutInfo built from this app by the ShortcutInfo(AppInfo) constructor.
     */
    public ShortcutInfo makeShortcut() {
        return new ShortcutInfo(this);
    }

    public void removeBuddyIcon(ShortcutIcon icon) {
        this.mBuddyIconViewSet.remove(icon);
    }

    public void setIsHideApp(boolean isHideApp) {
        this.isHideApp = isHideApp;
    }

    public String toString() {
        return "AppInfo(title=" + getTitle(null) + ",itemtype= " + this.itemType + ")";
    }

    /**
     * Gives each registered icon the current launcher and this info.
     */
    public void updateBuddyIconInfo() {
        for (ShortcutIcon appsView : this.mBuddyIconViewSet) {
            appsView.updateInfo(MainApplication.getLauncher(), this);
        }
    }
}
