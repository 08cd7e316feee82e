/*
 * Parcelable holders for an app's shortcut list: ShortcutsMode carries a title, package, icon and
 * a list of AppShortcutInfo entries, and each entry has an id, label, intent, icon, user and
 * component. Each class writes its fields in a fixed order, and its Parcel constructor reads them
 * back in that same order, so adding or reordering a field means changing both together. The
 * CREATOR fields let Android rebuild either class from a Parcel.
 */
package com.DrataLin.moe.commonlib.interfaces;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.UserHandle;

import java.util.ArrayList;
import java.util.List;

public class ShortcutsMode implements Parcelable {

  public String title;
  public String pkg;
  public Bitmap icon;
  public List<AppShortcutInfo> shortcutInfos;

  public ShortcutsMode() {

  }

  public ShortcutsMode(Parcel in) {
    title = in.readString();
    pkg = in.readString();
    icon = in.readParcelable(Bitmap.class.getClassLoader());
    // shortcutInfos is always null at this point, so a new empty list is created for readTypedList
    // to fill through AppShortcutInfo.CREATOR.
    if (shortcutInfos == null) {
      shortcutInfos = new ArrayList<>();
    }
    in.readTypedList(shortcutInfos, AppShortcutInfo.CREATOR);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(title);
    dest.writeString(pkg);
    // writeParcelable accepts a null icon, and readParcelable then returns null, so a missing icon
    // survives the round trip.
    dest.writeParcelable(icon, flags);
    dest.writeTypedList(shortcutInfos);
  }

  public static final Creator<ShortcutsMode> CREATOR = new Creator<ShortcutsMode>() {
    @Override
    public ShortcutsMode createFromParcel(Parcel in) {
      return new ShortcutsMode(in);
    }

    @Override
    public ShortcutsMode[] newArray(int size) {
      return new ShortcutsMode[size];
    }
  };


  public static class AppShortcutInfo implements Parcelable{

    public Bitmap sIcon;
    public String sLaber;
    public Intent sIntent;
    public String sId;
    public ComponentName componentName;
    public UserHandle userHandle;

    public AppShortcutInfo(){

    }

    public AppShortcutInfo(Parcel in) {
      // The id is read before the label to match writeToParcel, which differs from the order the
      // fields are declared in.
      sId = in.readString();
      sLaber = in.readString();
      sIntent = in.readParcelable(Intent.class.getClassLoader());
      sIcon = in.readParcelable(Bitmap.class.getClassLoader());
      userHandle = in.readParcelable(UserHandle.class.getClassLoader());
      componentName = in.readParcelable(ComponentName.class.getClassLoader());
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(sId);
      dest.writeString(sLaber);
      dest.writeParcelable(sIntent, flags);
      dest.writeParcelable(sIcon, flags);
      dest.writeParcelable(userHandle, flags);
      dest.writeParcelable(componentName, flags);
    }

    public static final Creator<AppShortcutInfo> CREATOR = new Creator<AppShortcutInfo>() {
      @Override
      public AppShortcutInfo createFromParcel(Parcel in) {
        return new AppShortcutInfo(in);
      }

      @Override
      public AppShortcutInfo[] newArray(int size) {
        return new AppShortcutInfo[size];
      }
    };
  }
}
