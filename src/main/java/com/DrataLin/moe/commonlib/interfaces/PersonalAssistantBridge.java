/*
 * Contract for looking up and launching shortcuts identified by package name, cid and UserHandle,
 * and for fetching every ShortcutsMode in a HashMap keyed by String.
 */
package com.DrataLin.moe.commonlib.interfaces;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.UserHandle;

import java.util.HashMap;

public interface PersonalAssistantBridge {

  String getShortcutTitle(String packageName, String cid, UserHandle user);

  boolean hasShorcutItem(String packageName, String cid, UserHandle user);

  Bitmap getShortcutBitmap(String packageName, String cid, UserHandle user);

  void startShortcut(Context context, String packageName, String cid, UserHandle user);

  HashMap<String ,ShortcutsMode> getAllShortcutsMode();
}
