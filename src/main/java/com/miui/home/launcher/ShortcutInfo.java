/*
 * The model of an app or shortcut icon. It holds the launch intent, the title, a lazily loaded
 * icon, the badge text and the edit-mode checked state. The component, package and toggle id are
 * all read from the intent. onAddToDatabase turns the title, intent, icon type and toggle id into
 * favorites columns.
 */
package com.miui.home.launcher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.launcher.util.ComponentKey;
import com.miui.launcher.utils.ToggleManagerUtils;

/**
 * An app or shortcut icon on the home screen or in the drawer.
 */
public class ShortcutInfo extends ItemInfo {
    public Intent intent;
    public boolean isRetained;
    public boolean fromAllAppps;
    public int mIconType;
    CharSequence mTitle;
    private Drawable mIconDrawable;
    private String mMessageText;
    private boolean mIsChecked;

    public ShortcutInfo() {
        // Items built with no arguments count as shortcuts.
        this.itemType = LauncherSettings.BaseLauncherColumns.ITEM_TYPE_SHORTCUT;
    }

    public ShortcutInfo(Context context, LauncherActivityInfo app, UserHandle user) {
        this.itemType = LauncherSettings.BaseLauncherColumns.ITEM_TYPE_APPLICATION;
        this.user = user;
        this.mTitle = app.getLabel();
        // A standard launcher intent that starts the activity in a new task, or brings its
        // existing task forward.
        this.intent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(app.getComponentName())
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    /**
     * The intent is copied, so changing the copy's extras leaves the source alone. The icon
     * drawable is shared. Message text, checked state, fromAllAppps and the buddy view are not
     * copied, nor are any ItemInfo fields besides itemType and user.
     */
    public ShortcutInfo(ShortcutInfo info) {
        this.itemType = info.itemType;
        this.user = info.user;
        this.mTitle = info.mTitle;
        this.intent = info.intent == null ? null : new Intent(info.intent);
        this.mIconDrawable = info.mIconDrawable;
        this.isRetained = info.isRetained;
        this.mIconType = info.mIconType;
    }

    public CharSequence getTitle(Context context) {
        // The context is ignored and the stored title is returned.
        return mTitle;
    }

    public String getTitleStr(Context context) {
        return mTitle == null ? "" : mTitle.toString();
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    public ComponentName getComponentName() {
        return intent == null ? null : intent.getComponent();
    }

    public String getPackageName() {
        if (intent == null) {
            return null;
        }
        // Uses the component's package when there is a component, otherwise the intent's package,
        // and null when neither is set.
        return intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
    }

    public ComponentKey toComponentKey() {
        return new ComponentKey(getComponentName(), getUser());
    }

    public boolean isShortcut() {
        return itemType == LauncherSettings.BaseLauncherColumns.ITEM_TYPE_SHORTCUT;
    }

    /**
     * The icon, loaded on first use through the launcher's IconLoader.
     */
    public Drawable getIconDrawable(Context context) {
        // The icon is loaded once and cached. A null result is not cached, so the load is tried
        // again on the next call. Items with no component keep whatever
        // setAppIconFromNormalDrawable stored.
        if (mIconDrawable == null && getComponentName() != null) {
            mIconDrawable = LauncherAppState.getInstance(context).getIconLoader().getIcon(getComponentName(), user);
        }
        return mIconDrawable;
    }

    /**
     * Title and picture of the toggle its intent names.
     */
    public void loadToggleInfo(Context context) {
        // The toggle id comes from the intent extra and defaults to 0. The intent must be non-null
        // here.
        int toggle = intent.getIntExtra(LauncherSettings.BaseLauncherColumns.TOGGLE_ID, 0);
        setTitle(context.getString(ToggleManagerUtils.getName(toggle)));
        setAppIconFromNormalDrawable(new ToggleDrawable(com.miui.home.launcher.util.compat.ToggleCompat.loadToggleBackground(context),
                ToggleManagerUtils.getImageDrawable(toggle, context)));
    }

    public void setAppIconFromNormalDrawable(Drawable drawable) {
        mIconDrawable = drawable;
    }

    public String getMessageText() {
        return mMessageText;
    }

    public void setMessageText(String text) {
        mMessageText = text;
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public void setIsChecked(boolean checked) {
        mIsChecked = checked;
    }

    public void invertChecked() {
        mIsChecked = !mIsChecked;
    }

    @Override
    void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        // The context argument is unused, so null is passed; a null title is stored as "".
        values.put(LauncherSettings.BaseLauncherColumns.TITLE, getTitleStr(null));
        // The intent is stored as its toUri(0) string, and a missing intent as null.
        values.put(LauncherSettings.BaseLauncherColumns.INTENT, intent == null ? null : intent.toUri(0));
        values.put(LauncherSettings.BaseLauncherColumns.ICON_TYPE, mIconType);
        // The toggle id gets its own column, 0 when there is no intent or extra.
        values.put(LauncherSettings.BaseLauncherColumns.TOGGLE_ID, intent == null ? 0 : intent.getIntExtra(LauncherSettings.BaseLauncherColumns.TOGGLE_ID, 0));
    }

    // edit mode
    private View mBuddyIconView;

    /**
     * The item's icon on the home screen, null once it was taken away.
     */
    public void setBuddyIconView(View view, ViewGroup parent) {
        // The parent argument is not used.
        mBuddyIconView = view;
    }

    View getBuddyIconView() {
        return mBuddyIconView;
    }
}
