/*
 * The cloud config, saved by updateNewShortcutConfig when its version is newer, is preferred to
 * the bundled default whenever any is stored. getShortcutJsonData reads that config and prunes it
 * to the items usable here. getLatestShortcutData gives the user's own list, or the defaults when
 * that list is missing, corrupt or empty. Names and icons each follow a fallback chain, ending at
 * the installed app's label or icon; launcher shortcuts are tried first through the personal
 * assistant bridge when one is set.
 */
package com.mi.android.dratalin.assistant.cards.shortcut.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.DrataLin.moe.commonlib.interfaces.PersonalAssistantBridge;
import com.DrataLin.moe.commonlib.util.GsonUtil;
import com.mi.android.dratalin.assistant.cards.shortcut.ShortcutDataParseHelper;
import com.mi.android.dratalin.assistant.cards.shortcut.ShortcutPreference;
import com.mi.android.dratalin.assistant.cards.shortcut.bean.ShortcutItem;
import com.mi.android.dratalin.assistant.cards.shortcut.bean.ShortcutJsonModel;
import com.mi.android.dratalin.assistant.util.AssistHolderController;
import com.mi.android.dratalin.assistant.util.Constants;
import com.mi.android.dratalin.assistant.util.MSAnalytic;
import com.mi.android.dratalin.assistant.util.PALog;
import com.mi.android.dratalin.assistant.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reads the shortcut config (cloud copy first, then the raw default) and the user's list, and
 * resolves an item's name, icon, launch and card view type.
 */
public class ShortcutUtil {
    private static final String TAG = "ShortcutUtil";

    /**
     * The user's saved list, or the config's defaults when nothing is saved. Never null.
     */
    public static List<ShortcutItem> getLatestShortcutData(Context context) {
        // This stays null when nothing is saved or the saved JSON can't be parsed, which triggers
        // the fallback below.
        List<ShortcutItem> list = null;
        String userData = ShortcutPreference.getShortcutUserConfig(context);
        if (!TextUtils.isEmpty(userData)) {
            try {
                // jsonToList throws on malformed JSON or a non-array, and the catch lets a corrupt
                // saved list fall back to the defaults.
                list = GsonUtil.jsonToList(userData, ShortcutItem.class);
            } catch (Exception e) {
                PALog.e(TAG, "bad user data", e);
            }
        }
        // A saved empty list "[]" also falls back, so the defaults are returned instead of no
        // shortcuts.
        if (list == null || list.isEmpty()) {
            list = ShortcutDataParseHelper.parseRaw2Shortcuts(context, getShortcutJsonString(context));
        }
        // Guards against a null from the raw parser, keeping the never-null promise.
        return list == null ? new ArrayList<>() : list;
    }

    private static String getShortcutJsonString(Context context) {
        // An empty stored copy means no cloud config has been accepted yet, so the bundled default
        // is parsed instead.
        String data = ShortcutPreference.getShortcutConfigData(context);
        return TextUtils.isEmpty(data) ? ShortcutDataParseHelper.getShortcutDataFromRaw(context) : data;
    }

    /**
     * The config with only the items usable on this device; groups left empty are dropped.
     */
    public static ShortcutJsonModel getShortcutJsonData(Context context) {
        ShortcutJsonModel model;
        try {
            model = ShortcutDataParseHelper.parseShortcutModel(getShortcutJsonString(context));
        } catch (Exception e) {
            // Any parse failure returns null, so callers must handle a null model.
            PALog.e(TAG, "getShortcutJsonData", e);
            return null;
        }
        if (model == null || model.data == null) {
            return null;
        }
        // Removal goes through the iterators, because removing from a list inside a for-each loop
        // throws ConcurrentModificationException; the freshly parsed model is changed in place.
        Iterator<ShortcutJsonModel.ShortcutParent> parents = model.data.iterator();
        while (parents.hasNext()) {
            ShortcutJsonModel.ShortcutParent parent = parents.next();
            if (parent.array != null) {
                Iterator<ShortcutItem> items = parent.array.iterator();
                while (items.hasNext()) {
                    ShortcutItem item = items.next();
                    // Null entries and items that isDisable rejects for this device are dropped.
                    if (item == null || ShortcutDataParseHelper.isDisable(context, item)) {
                        items.remove();
                    }
                }
            }
            // A group whose items were all removed disappears too: a group of two disabled items
            // leaves no group at all.
            if (parent.array == null || parent.array.isEmpty()) {
                parents.remove();
            }
        }
        return model;
    }

    /**
     * Keeps a cloud config only when its version is newer than the stored one.
     */
    public static void updateNewShortcutConfig(Context context, String info) {
        // Null or empty input leaves the stored config untouched.
        if (TextUtils.isEmpty(info)) {
            return;
        }
        try {
            ShortcutJsonModel model = ShortcutDataParseHelper.parseShortcutModel(info);
            // A config that fails to parse or is not newer is ignored; the data is written before
            // its version.
            if (model != null && ShortcutPreference.isShortcutNewVersion(context, model.version)) {
                ShortcutPreference.setShortcutConfigData(context, info);
                ShortcutPreference.setShortcutConfigVersion(context, model.version);
            }
        } catch (Exception e) {
            // Parse errors are only logged, so the stored config stays as it was.
            PALog.e(TAG, "updateNewShortcutConfig", e);
        }
    }

    /**
     * Maps the item's type to the adapter's view type: the edit cell, a widget, or an app entry
     * (apps, invoking items and launcher shortcuts all bind as app entries).
     */
    public static int getType(ShortcutItem item) {
        // The edit item is checked first, so it becomes the edit cell even if its widget flag is
        // set; TextUtils.equals accepts a null name.
        if (TextUtils.equals(item.getLabelResName(), Constants.Name.NAME_EDIT_ITEM)) {
            return Constants.Type.TYPE_EDIT;
        }
        if (item.isWidget()) {
            return Constants.Type.TYPE_WIDGET;
        }
        return Constants.Type.TYPE_APP;
    }

    public static String getFunctionName(Context context, ShortcutItem item) {
        // For launcher shortcuts the title comes from the bridge; with no bridge or an empty title
        // the item's label is used.
        if (item.isShortcut()) {
            PersonalAssistantBridge bridge = AssistHolderController.getInstance().getPersonalBridge();
            String title = bridge == null ? null : bridge.getShortcutTitle(item.getPackageName(), item.getShortcutId(), item.getUserHandle());
            return TextUtils.isEmpty(title) ? item.getLabel() : title;
        }
        // Otherwise the chain is the string resource named by labelResName, then the label, the
        // app name and finally the installed app's label; the result is null when all of them are
        // empty.
        String name = StringUtil.getStringResource(context, item.getLabelResName());
        if (TextUtils.isEmpty(name)) {
            name = item.getLabel();
        }
        if (TextUtils.isEmpty(name)) {
            name = item.getAppName();
        }
        if (TextUtils.isEmpty(name)) {
            name = getAppLabel(context, item.getPackageName());
        }
        return name;
    }

    public static Drawable getFunctionIcon(Context context, ShortcutItem item) {
        // A shortcut bitmap is wrapped with the app's resources so it scales for the screen
        // density; without one the item falls through to the resource and app icons.
        if (item.isShortcut()) {
            PersonalAssistantBridge bridge = AssistHolderController.getInstance().getPersonalBridge();
            Bitmap bitmap = bridge == null ? null : bridge.getShortcutBitmap(item.getPackageName(), item.getShortcutId(), item.getUserHandle());
            if (bitmap != null) {
                return generateMiuiStyleIconIfNeed(new BitmapDrawable(context.getResources(), bitmap));
            }
        }
        Drawable icon = getDrawableByName(context, item.getIconResName());
        if (icon == null) {
            // The result can still be null when there is no drawable by that name and the package
            // is not installed.
            icon = getAppIcon(context, item.getPackageName(), item.getClassName());
        }
        return generateMiuiStyleIconIfNeed(icon);
    }

    /**
     * Starts the item's own intent, else its action and/or component. A missing target is logged.
     */
    public static void startFunctionActivity(Context context, ShortcutItem item) {
        // The item's intent is copied, so the flag added below doesn't change the intent stored in
        // the item.
        Intent intent = item.getIntent() != null ? new Intent(item.getIntent()) : new Intent();
        if (item.getIntent() == null) {
            if (!TextUtils.isEmpty(item.getAction())) {
                intent.setAction(item.getAction());
            }
            // Package plus class give an explicit component; a class without a package is ignored.
            if (!TextUtils.isEmpty(item.getPackageName()) && !TextUtils.isEmpty(item.getClassName())) {
                intent.setComponent(new ComponentName(item.getPackageName(), item.getClassName()));
            } else if (!TextUtils.isEmpty(item.getPackageName())) {
                // With only a package and no action, the package's launch intent is used; if the
                // package has none, the empty intent keeps just the package.
                if (TextUtils.isEmpty(item.getAction())) {
                    Intent launch = context.getPackageManager().getLaunchIntentForPackage(item.getPackageName());
                    if (launch != null) {
                        intent = launch;
                    }
                }
                // With an action, setPackage limits resolving to that package.
                intent.setPackage(item.getPackageName());
            }
        }
        // NEW_TASK is needed because the context may not be an activity, and starting an activity
        // from any other context requires it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Failures such as ActivityNotFoundException are caught and logged; the click is
            // counted only after a successful start, keyed by labelResName or else by package
            // name.
            context.startActivity(intent);
            MSAnalytic.clickShorcut(1, TextUtils.isEmpty(item.getLabelResName()) ? item.getPackageName() : item.getLabelResName());
        } catch (Exception e) {
            PALog.e(TAG, "startFunctionActivity " + intent, e);
        }
    }

    /**
     * Icons are shown as they come; the launcher's icon style is not applied here.
     */
    public static Drawable generateMiuiStyleIconIfNeed(Drawable drawable) {
        // The drawable is returned unchanged, null included.
        return drawable;
    }

    public static String getModelString(Context context, ShortcutJsonModel.ShortcutParent parent) {
        // The group's name follows the same chain: the string resource named by laber, then the
        // title, then the app label, and an empty string instead of null.
        String name = StringUtil.getStringResource(context, parent.laber);
        if (TextUtils.isEmpty(name)) {
            name = parent.title;
        }
        if (TextUtils.isEmpty(name)) {
            name = getAppLabel(context, parent.packageName);
        }
        return name == null ? "" : name;
    }

    public static Drawable getModelIcon(Context context, ShortcutJsonModel.ShortcutParent parent) {
        // Tries the drawable named in the config first, then the package's application icon; the
        // result can be null.
        Drawable icon = getDrawableByName(context, parent.iconResName);
        if (icon == null) {
            icon = getAppIcon(context, parent.packageName, null);
        }
        return generateMiuiStyleIconIfNeed(icon);
    }

    /**
     * The children not yet added; an item counts as added when id, package and shortcut id match.
     */
    public static List<ShortcutItem> filterChildrenAppsData(List<ShortcutItem> children, List<ShortcutItem> added) {
        // Always returns a new list, empty when children is null; a null added list means nothing
        // counts as added.
        List<ShortcutItem> result = new ArrayList<>();
        if (children == null) {
            return result;
        }
        for (ShortcutItem child : children) {
            boolean isAdded = false;
            if (added != null) {
                for (ShortcutItem item : added) {
                    // TextUtils.equals treats two nulls as equal, so two app items without a
                    // shortcut id match on id and package alone, while two shortcuts of one app
                    // with different shortcut ids do not match.
                    if (item != null && item.getId() == child.getId()
                            && TextUtils.equals(item.getPackageName(), child.getPackageName())
                            && TextUtils.equals(item.getShortcutId(), child.getShortcutId())) {
                        // One match is enough, so the inner loop stops there; the whole check
                        // costs children times added comparisons.
                        isAdded = true;
                        break;
                    }
                }
            }
            if (!isAdded) {
                result.add(child);
            }
        }
        return result;
    }

    private static Drawable getDrawableByName(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        // The name is looked up in this app's own package; getIdentifier gives 0 when there is no
        // such drawable.
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        // Loaded without a theme.
        return id > 0 ? context.getResources().getDrawable(id, null) : null;
    }

    private static Drawable getAppIcon(Context context, String packageName, String className) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        try {
            if (!TextUtils.isEmpty(className)) {
                // An activity icon is tried when a class is named; if that activity is not found,
                // the catch falls back to the application icon.
                return pm.getActivityIcon(new ComponentName(packageName, className));
            }
            return pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            try {
                return pm.getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e1) {
                // Null means the package itself is not installed.
                return null;
            }
        }
    }

    private static String getAppLabel(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        try {
            // Null when the package is not installed; the CharSequence label is turned into a
            // String.
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return String.valueOf(pm.getApplicationLabel(info));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
