/*
 * Gson target for the shortcut JSON configuration: a list of per-package groups, each holding its
 * ShortcutItem children, plus default data and a version. ShortCutModel merges these groups with
 * the shortcuts found on the phone, matching them by package name.
 */
package com.mi.android.dratalin.assistant.cards.shortcut.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShortcutJsonModel {

    public List<ShortcutParent> data;

    public List<Integer> defaultData;

    public int version;


    public static class ShortcutParent {

        /**
         * Child entries of this group; ShortCutModel appends the matching group's entries here
         * when it merges two lists.
         */
        public List<ShortcutItem> array;

        public String iconResName;

        public int level;


        /**
         * Mapped from the JSON key "package", which is also the key ShortCutModel uses to match
         * groups.
         */
        @SerializedName("package")
        public String packageName;

        public String title;

        public String laber;

        @Override
        public String toString() {
            // Leaves out the children and laber, so log output stays one short line.
            return "ShortcutParent{" +
                    "title='" + title + '\'' +
                    ", iconResName='" + iconResName + '\'' +
                    ", level=" + level +
                    ", packageName='" + packageName + '\'' +
                    '}';
        }
    }

}
