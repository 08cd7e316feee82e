/*
 * Turns the shortcut JSON bundled as a raw resource into lists of ShortcutItem objects. The raw
 * text is read into a string, parsed by Gson into a ShortcutJsonModel, and child items with no
 * package name are given their parent's before any filtering, because the install checks read that
 * name. From each parent group only the first item that is not disabled is taken. One path keeps
 * just those whose id is in the model's default id list, ordered by that list, and the other keeps
 * one per group. The entry points that read and parse raw text log any exception and return null,
 * as they do for empty input.
 */
package com.mi.android.dratalin.assistant.cards.shortcut;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.DrataLin.moe.commonlib.util.GsonUtil;
import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.cards.shortcut.bean.ShortcutItem;
import com.mi.android.dratalin.assistant.cards.shortcut.bean.ShortcutJsonModel;
import com.mi.android.dratalin.assistant.util.PALog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ShortcutDataParseHelper {
    private static final String TAG = "ShortcutDataParseHelper";

    /**
     * Returns null for a null model or an empty default id list, so callers must tell "no defaults
     * configured" apart from an empty result.
     */
    private static List<ShortcutItem> findDefaultShortcuts(Context context, ShortcutJsonModel
            model) {
        if (model == null) {
            return null;
        }

        List<ShortcutItem> defaultShortcuts = new ArrayList<>();

        List<Integer> defaultData = model.defaultData;
        if (defaultData == null || defaultData.isEmpty()) {
            return null;
        }

        HashSet<Integer> set = new HashSet<>();
        List<ShortcutJsonModel.ShortcutParent> data = model.data;

        Iterator<ShortcutJsonModel.ShortcutParent> iterator = data.iterator();
        while (iterator.hasNext()) {
            ShortcutJsonModel.ShortcutParent next = iterator.next();
            List<ShortcutItem> array = next.array;
            // Only the first non-null, non-disabled item of a group is examined, and the break
            // runs whether or not its id is a default. Example: with defaultData [2, 9] and a
            // group [A id 5 disabled, B id 9, C id 2], B is kept and C is never reached.
            for (ShortcutItem item : array) {
                if (item != null && !isDisable(context, item)) {
                    int id = item.getId();
                    if (defaultData.contains(id)) {
                        // The set stops a default id from being added twice when two groups pick
                        // items with the same id.
                        if (!set.contains(id)) {
                            defaultShortcuts.add(item);
                            set.add(id);
                        }
                    }
                    break;
                }
            }
        }
        // Keep the order given by the default id list
        Collections.sort(defaultShortcuts, (o1, o2) -> defaultData.indexOf(o1.getId()) - defaultData
                .indexOf(o2.getId()));
        // Example of the sort above: with defaultData [7, 3] and collected ids 3 then 7, the
        // indices are 1 and 0, so the result is 7, 3. Every collected id passed the contains
        // check, so no index is -1.
        return defaultShortcuts;
    }

    /**
     * Returns null when the resource cannot be opened or read; the stream is closed by
     * inputStream2String.
     */
    public static String getShortcutDataFromRaw(Context context) {
        String data = null;
        try {
            InputStream inputStream = context.getResources()
                    .openRawResource(R.raw.ms_quick_start_picker);
            if (inputStream != null) {
                data = inputStream2String(inputStream);
            }
        } catch (Exception e) {
            PALog.e(TAG, "exception", e);
        }
        return data;
    }

    public static List<ShortcutItem> getShortcutsFromRaw(Context context) {
        return parseRaw2Shortcuts(context, getShortcutDataFromRaw(context));
    }

    /**
     * Copies the stream in 2048-byte chunks and always closes it in the finally block, whether
     * reading succeeds or not. Returns null on any exception.
     */
    public static String inputStream2String(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[2048];
        try {
            for (int n; (n = in.read(b)) != -1; ) {
                out.write(b, 0, n);
            }
            // Decodes the bytes with the platform default charset.
            return out.toString();
        } catch (IOException e) {
            Log.e(TAG, "inputStream2String:", e);
        } catch (Exception e) {
            Log.e(TAG, "inputStream2String:", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Example: an item with an empty package name that is neither invoking nor a widget is
     * disabled, while the same item marked as a widget is not.
     */
    public static boolean isDisable(Context context, ShortcutItem next) {
        // Disabled only when the app is not installed, the item cannot be invoked and the shortcut is not enabled
        return !isInstalled(context, next.getPackageName()) && !next
                .isInvoking() && !isShortcutEnable(context, next);
    }

    /**
     * An empty name, or a package the PackageManager cannot find, counts as not installed.
     */
    public static boolean isInstalled(Context context, String pkgName) {
        boolean isInstalled = false;
        if (!TextUtils.isEmpty(pkgName)) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(pkgName, 0);
                isInstalled = info != null;
            } catch (PackageManager.NameNotFoundException e) {
                PALog.e(TAG, "NameNotFound " + pkgName);
            }
        }
        return isInstalled;
    }

    /**
     * With no package name the widget flag alone decides; otherwise the package must be installed
     * and the item must also be a widget.
     */
    private static boolean isShortcutEnable(Context context, ShortcutItem item) {
        return TextUtils.isEmpty(item.getPackageName()) ? item.isWidget() : isInstalled(context,
                item.getPackageName()) && item.isWidget();
    }

    /**
     * Returns one item per group rather than only the defaults. A null item also ends the scan of
     * its group and is added as it is.
     */
    public static List<ShortcutItem> jsonMode2ShortcutList(Context context, ShortcutJsonModel
            model) {
        if (model == null) {
            return null;
        }

        List<ShortcutItem> shortcuts = new ArrayList<>();
        List<ShortcutJsonModel.ShortcutParent> data = model.data;
        for (ShortcutJsonModel.ShortcutParent parent : data) {
            List<ShortcutItem> array = parent.array;
            for (ShortcutItem next : array) {
                if (next == null || !isDisable(context, next)) {
                    shortcuts.add(next);
                    break;
                }
            }
        }
        return shortcuts;
    }

    /**
     * Parses and then keeps only default shortcuts; empty text or any parse failure gives null.
     */
    public static List<ShortcutItem> parseRaw2Shortcuts(Context context, String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                ShortcutJsonModel model = parseShortcutModel(data);
                return findDefaultShortcuts(context, model);
            } catch (Exception e) {
                PALog.e(TAG, "parsejsonData2Shortcuts: ", e);
            }
        }
        return null;
    }

    /**
     * The package names must be copied down before the returned model is filtered, since isDisable
     * reads each item's package name.
     */
    public static ShortcutJsonModel parseShortcutModel(String data) {
        ShortcutJsonModel model = GsonUtil.GsonToBean(data, ShortcutJsonModel.class);
        setPackageNameToChild(model);
        return model;
    }

    /**
     * Same flow as parseRaw2Shortcuts but keeps the first enabled item of every group.
     */
    private static List<ShortcutItem> parsejsonData2Shortcuts(Context context, String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                ShortcutJsonModel model = parseShortcutModel(data);
                return jsonMode2ShortcutList(context, model);
            } catch (Exception e) {
                PALog.e(TAG, "parsejsonData2Shortcuts: ", e);
            }
        }
        return null;
    }

    /**
     * Items that already have a package name keep it; only empty ones take the parent's.
     */
    private static void setPackageNameToChild(ShortcutJsonModel model) {
        for (ShortcutJsonModel.ShortcutParent parent : model.data) {
            List<ShortcutItem> array = parent.array;
            for (ShortcutItem item : array) {
                if (TextUtils.isEmpty(item.getPackageName())) {
                    item.setPackageName(parent.packageName);
                }
            }
        }
    }
}
