package com.miui.home.launcher;

import android.content.Context;
import android.content.pm.ResolveInfo;

/**
 * A settings page offered as a shortcut; its intent carries the shortcut extras.
 */
public class SettingShortcutPlaceholderProviderInfo extends ShortcutPlaceholderProviderInfo {
    public final ResolveInfo mResolveInfo;

    public SettingShortcutPlaceholderProviderInfo(int addType, ResolveInfo resolveInfo) {
        super(addType);
        mResolveInfo = resolveInfo;
    }

    public void setTitle(CharSequence title, Context context) {
        setTitle(title);
    }
}
