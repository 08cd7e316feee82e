/*
 * Lists launchable activities through LauncherApps and pairs each one with the user profile it was
 * queried for. The same component installed in two profiles therefore gives two distinct entries.
 * ComponentAndUser's equals and hashCode compare both parts, so these pairs work as set members or
 * map keys.
 */
package com.miui.home.launcher.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.os.UserHandle;
import android.os.UserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PortableUtils {

    /**
     * One launchable activity of one user profile.
     */
    public static class ComponentAndUser {
        /**
         * Compared with equals() in equals(), so it must be non-null on the receiving object.
         */
        public final ComponentName componentName;
        public final UserHandle user;

        public ComponentAndUser(ComponentName componentName, UserHandle user) {
            this.componentName = componentName;
            this.user = user;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ComponentAndUser)) {
                return false;
            }
            ComponentAndUser other = (ComponentAndUser) o;
            // The user is compared null-safely, so two pairs with a null user and equal components
            // are equal.
            return componentName.equals(other.componentName) && Objects.equals(user, other.user);
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields equals() compares, keeping equal pairs in the same hash
            // bucket.
            return Objects.hash(componentName, user);
        }
    }

    /**
     * The launchable activities of the package (all packages for null), of the given user or,
     * for null, of every profile.
     */
    public static List<ComponentAndUser> launcherApps_getActivityList(Context context, String packageName, UserHandle user) {
        LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        List<UserHandle> users = new ArrayList<>();
        if (user != null) {
            users.add(user);
        } else {
            // With no user given, every profile UserManager reports is queried, in the order it
            // returns them.
            users.addAll(((UserManager) context.getSystemService(Context.USER_SERVICE)).getUserProfiles());
        }
        List<ComponentAndUser> result = new ArrayList<>();
        for (UserHandle profile : users) {
            for (LauncherActivityInfo info : launcherApps.getActivityList(packageName, profile)) {
                // The profile stored is the one just queried, not one read back from the activity
                // info.
                result.add(new ComponentAndUser(info.getComponentName(), profile));
            }
        }
        return result;
    }
}
