package com.miui.home.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.miui.home.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Components whose home-screen items must stay, so they are never offered for uninstall; read
 * from R.array.retained_list ("package/class" strings).
 */
public class RetainedList {
    private Set<ComponentName> mRetainedComponents = new HashSet<>();

    public RetainedList(Context context) {
        for (String name : context.getResources().getStringArray(R.array.retained_list)) {
            ComponentName componentName = ComponentName.unflattenFromString(name);
            if (componentName != null) {
                mRetainedComponents.add(componentName);
            }
        }
    }

    public boolean contain(Intent intent) {
        return intent != null && intent.getComponent() != null && mRetainedComponents.contains(intent.getComponent());
    }
}
