/*
 * Identifies an app entry point per user profile: a component name plus a UserHandle, compared on
 * both and hashed once when built. The string constructor rebuilds a key from "package/class" with
 * an optional "#serial", the form in which the hidden-apps pref stores them.
 */
package com.miui.home.launcher.util;

import android.content.ComponentName;
import android.content.Context;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;

public class ComponentKey {
    public final ComponentName componentName;
    public final UserHandle user;
    private final int mHashCode;

    public ComponentKey(ComponentName componentName, UserHandle user) {
        this.componentName = componentName;
        this.user = user;
        // The hash is fixed at construction since both fields are final; equal keys get equal
        // hashes because equals compares the same two fields.
        mHashCode = componentName.hashCode() + user.hashCode() * 31;
    }

    /**
     * Parses a string made by flattenToString: "package/class" or "package/class#serial".
     */
    public ComponentKey(Context context, String componentKeyStr) {
        int userDelimiterIndex = componentKeyStr.indexOf("#");
        if (userDelimiterIndex != -1) {
            long serial = Long.parseLong(componentKeyStr.substring(userDelimiterIndex + 1));
            // A serial with no matching user yields null here, and the current user is used
            // instead below.
            UserHandle handle = ((UserManager) context.getSystemService(Context.USER_SERVICE)).getUserForSerialNumber(serial);
            this.componentName = ComponentName.unflattenFromString(componentKeyStr.substring(0, userDelimiterIndex));
            this.user = handle != null ? handle : Process.myUserHandle();
        } else {
            this.componentName = ComponentName.unflattenFromString(componentKeyStr);
            this.user = Process.myUserHandle();
        }
        mHashCode = componentName.hashCode() + user.hashCode() * 31;
    }

    @Override
    public int hashCode() {
        return mHashCode;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ComponentKey)) {
            return false;
        }
        ComponentKey other = (ComponentKey) o;
        return other.componentName.equals(componentName) && other.user.equals(user);
    }

    @Override
    public String toString() {
        return componentName.flattenToString() + "#" + user;
    }
}
