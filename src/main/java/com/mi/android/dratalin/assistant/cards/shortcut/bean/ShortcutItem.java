/*
 * Describes one entry of the shortcut grid: an app, widget, invoking entry or system shortcut,
 * identified by package, class, action or shortcut id together with the user it belongs to. Gson
 * reads the same object from JSON, with the "package" and "class" keys mapped onto packageName and
 * className, and Android passes it between components as a Parcelable. ShortCutModel builds
 * shortcut-type items from the phone's shortcuts and keeps lists of these items as the user's
 * configuration.
 */
package com.mi.android.dratalin.assistant.cards.shortcut.bean;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.UserHandle;

import com.google.gson.annotations.SerializedName;

public class ShortcutItem implements Parcelable {

    /**
     * 缺省为App类型
     */
    private static final int TYPE_APP = 0;

    /**
     * 微件类型
     */
    private static final int TYPE_WIDGET = 1;


    /**
     * 调用类型
     */
    private static final int TYPE_INVOKING = 2;

    /**
     * 快捷方式
     */
    public static final int TYPE_SHORTCUT = 3;
    private String appName;
    private String labelResName;
    private int id;

    // 该item对应的app的包名
    @SerializedName("package")
    private String packageName;

    // 该item相关联的类名
    @SerializedName("class")
    private String className;

    // 该item相关联的动作
    private String action;

    private Intent intent;

    /**
     * User profile that owns the shortcut; ShortCutModel checks it together with packageName and
     * shortcutId to decide whether a TYPE_SHORTCUT item still exists.
     */
    private UserHandle userHandle;

    private int type;

    private String tag;

    private String label;

    /**
     * Shortcut id inside its package, set by ShortCutModel for items it builds from the phone's
     * shortcuts.
     */
    private String shortcutId;
    private String iconResName;

    public ShortcutItem() {
    }

    public String getAction() {
        return action;
    }

    public String getAppName() {
        return appName;
    }

    public String getClassName() {
        return className;
    }

    public String getIconResName() {
        return iconResName;
    }

    public int getId() {
        return id;
    }

    public Intent getIntent() {
        return intent;
    }

    public String getLabel() {
        return label;
    }

    public String getLabelResName() {
        return labelResName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getShortcutId() {
        return shortcutId;
    }

    public String getTag() {
        return tag;
    }

    public int getType() {
        return type;
    }

    public UserHandle getUserHandle() {
        return userHandle;
    }

    /**
     * These checks only compare the stored code, so an app item (type 0) makes isInvoking,
     * isShortcut and isWidget all return false.
     */
    public boolean isInvoking() {
        return type == TYPE_INVOKING;
    }

    public boolean isShortcut() {
        return type == TYPE_SHORTCUT;
    }

    public boolean isWidget() {
        return type == TYPE_WIDGET;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setIconResName(String iconResName) {
        this.iconResName = iconResName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }


    public void setLabel(String label) {
        this.label = label;
    }

    public void setLabelResName(String labelResName) {
        this.labelResName = labelResName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setShortcutId(String shortcutId) {
        this.shortcutId = shortcutId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserHandle(UserHandle userHandle) {
        this.userHandle = userHandle;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field in one
     * method without the other shifts every later read onto the wrong value.
     */
    protected ShortcutItem(Parcel in) {
        this.labelResName = in.readString();
        this.iconResName = in.readString();
        this.appName = in.readString();
        this.id = in.readInt();
        this.packageName = in.readString();
        this.className = in.readString();
        this.action = in.readString();
        this.type = in.readInt();
        this.tag = in.readString();
        this.label = in.readString();
        // The nested Parcelables need their own class loader so readParcelable can rebuild them; a
        // null written by writeParcelable reads back as null.
        this.userHandle = in.readParcelable(UserHandle.class.getClassLoader());
        this.shortcutId = in.readString();
        this.intent = in.readParcelable(Intent.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.labelResName);
        dest.writeString(this.iconResName);
        dest.writeString(this.appName);
        dest.writeInt(this.id);
        dest.writeString(this.packageName);
        dest.writeString(this.className);
        dest.writeString(this.action);
        dest.writeInt(this.type);
        dest.writeString(this.tag);
        dest.writeString(this.label);
        // flags are passed on so the nested UserHandle and later Intent are written under the same
        // flags as this item.
        dest.writeParcelable(this.userHandle, flags);
        dest.writeString(this.shortcutId);
        dest.writeParcelable(this.intent, flags);
    }

    /**
     * The Android Parcelable framework looks up this static CREATOR to rebuild single items and
     * arrays of items from a Parcel.
     */
    public static final Creator<ShortcutItem> CREATOR = new Creator<ShortcutItem>() {
        @Override
        public ShortcutItem createFromParcel(Parcel source) {
            return new ShortcutItem(source);
        }

        @Override
        public ShortcutItem[] newArray(int size) {
            return new ShortcutItem[size];
        }
    };
}
