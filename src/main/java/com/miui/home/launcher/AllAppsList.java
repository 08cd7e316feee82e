package com.miui.home.launcher;

import android.os.UserHandle;

/**
 * The model's list of installed apps; RemoveInfo tells which package left it.
 */
public class AllAppsList {

    public static class RemoveInfo {
        public final String packageName;
        public final boolean replacing;
        public final UserHandle user;

        public RemoveInfo(String packageName, boolean replacing, UserHandle user) {
            this.packageName = packageName;
            this.replacing = replacing;
            this.user = user;
        }
    }
}
