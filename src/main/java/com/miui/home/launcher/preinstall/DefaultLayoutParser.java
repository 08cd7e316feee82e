/*
 * Reads a layout XML resource and inserts one favorites row for each installed app it names, and
 * one row for each folder plus rows for that folder's apps. loadLayout walks the children of the
 * root tag, writes the cell values into the shared mValues, and hands off to addFavorite or
 * addFolder; both end in inserts through the callback, which also provides the ids. mValues and
 * mDb are shared instance state, so loadLayout must be called before any insert, and each item's
 * values are built up in a fixed order of steps.
 */
package com.miui.home.launcher.preinstall;

import android.appwidget.AppWidgetHost;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.util.Slogger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fills the favorites table from a layout xml:
 * <pre>
 * &lt;favorites&gt;
 *   &lt;favorite packageName="..." className="..." screen="0" x="0" y="0" [container="-101"] /&gt;
 *   &lt;folder name="recommend" title="@string/..." screen="0" x="1" y="0"&gt; &lt;favorite .../&gt; &lt;/folder&gt;
 * &lt;/favorites&gt;
 * </pre>
 * Apps that are not installed are skipped. Named folders are kept in mDefaultFolderIds so a
 * subclass can put more apps into them.
 */
public class DefaultLayoutParser {
    private static final String TAG = "DefaultLayoutParser";
    private static final String TAG_FAVORITES = "favorites";
    private static final String TAG_FAVORITE = "favorite";
    private static final String TAG_FOLDER = "folder";
    private static final int CONTAINER_DESKTOP = -100;
    private static final int ITEM_TYPE_APPLICATION = 0;
    private static final int ITEM_TYPE_USER_FOLDER = 2;

    protected final Context mContext;
    protected final AppWidgetHost mAppWidgetHost;
    protected final AutoInstallsLayout.LayoutParserCallback mCallback;
    protected final Resources mSourceRes;
    protected final int mLayoutId;
    protected final PackageManager mPackageManager;
    /**
     * A single ContentValues reused for every row: loadLayout or addFolder sets the position, and
     * addShortcut or addFolder then adds the rest.
     */
    protected final ContentValues mValues = new ContentValues();
    /**
     * Maps a folder's name attribute to its id and next rank; it fills as folders are inserted.
     */
    protected final HashMap<String, AutoInstallsLayout.DefaultFolderInfo> mDefaultFolderIds = new HashMap<>();
    protected final int mColumnCount;
    protected final int mRowCount;
    /**
     * Set by loadLayout; the insert helpers use it, so they work only after loadLayout has run.
     */
    protected SQLiteDatabase mDb;

    public DefaultLayoutParser(Context context, AppWidgetHost appWidgetHost, AutoInstallsLayout.LayoutParserCallback callback,
            Resources res, int layoutId) {
        mContext = context;
        mAppWidgetHost = appWidgetHost;
        mCallback = callback;
        mSourceRes = res;
        mLayoutId = layoutId;
        mPackageManager = context.getPackageManager();
        mColumnCount = DeviceConfig.getCellCountX();
        mRowCount = DeviceConfig.getCellCountY();
    }

    /**
     * Returns the number of items added; every screen used is added to screenIds.
     */
    public int loadLayout(SQLiteDatabase db, ArrayList<Long> screenIds) {
        mDb = db;
        int count = 0;
        try (XmlResourceParser parser = mSourceRes.getXml(mLayoutId)) {
            int type;
            // Skips to the first start tag, which must be the root.
            while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
            }
            // A wrong root throws; the catch below logs it and 0 is returned.
            if (!TAG_FAVORITES.equals(parser.getName())) {
                throw new XmlPullParserException("Unexpected start tag: found " + parser.getName());
            }
            int depth = parser.getDepth();
            // Runs until the end tag at the root's depth. End tags of deeper elements fall
            // through, and addFolder has already consumed a folder's children, so the loop resumes
            // at the next sibling.
            while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
                    && type != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                long container = getLong(parser, "container", CONTAINER_DESKTOP);
                long screen = getLong(parser, "screen", 0);
                // Clears the previous item's _id, intent and title so they do not carry into this
                // row.
                mValues.clear();
                mValues.put("container", container);
                mValues.put("screen", screen);
                mValues.put("cellX", getLong(parser, "x", 0));
                mValues.put("cellY", getLong(parser, "y", 0));
                int added = 0;
                if (TAG_FAVORITE.equals(parser.getName())) {
                    added = addFavorite(parser) >= 0 ? 1 : 0;
                } else if (TAG_FOLDER.equals(parser.getName())) {
                    added = addFolder(parser);
                }
                // Only items on the desktop container record their screen, and each screen is
                // added once; a favorite that was skipped adds no screen.
                if (added > 0 && container == CONTAINER_DESKTOP && !screenIds.contains(screen)) {
                    screenIds.add(screen);
                }
                count += added;
            }
        } catch (XmlPullParserException | IOException e) {
            // Rows inserted before the error stay in the table, and their count is still returned.
            Slogger.e(TAG, "Got exception parsing layout: " + e);
        }
        return count;
    }

    private static long getLong(XmlResourceParser parser, String name, long defValue) {
        String value = parser.getAttributeValue(null, name);
        // A missing or empty attribute takes the default; for example, no "x" gives cellX 0.
        return TextUtils.isEmpty(value) ? defValue : Long.parseLong(value);
    }

    private long addFavorite(XmlResourceParser parser) {
        String packageName = parser.getAttributeValue(null, "packageName");
        String className = parser.getAttributeValue(null, "className");
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
            return -1;
        }
        ComponentName cn = new ComponentName(packageName, className);
        ActivityInfo info;
        try {
            // Throws when the app or activity is not installed, and that entry is then skipped
            // without a row.
            info = mPackageManager.getActivityInfo(cn, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Slogger.d(TAG, "Favorite not installed: " + cn);
            return -1;
        }
        // A standard launcher intent for the component, which addShortcut stores as its URI
        // string.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(cn);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return addShortcut(info.loadLabel(mPackageManager).toString(), intent, ITEM_TYPE_APPLICATION);
    }

    /**
     * Adds the folder row, then its favorites in order with container = folder id and cellX =
     * rank. Returns the number of rows added, the folder included.
     */
    private int addFolder(XmlResourceParser parser) throws XmlPullParserException, IOException {
        String name = parser.getAttributeValue(null, "name");
        int titleResId = parser.getAttributeResourceValue(null, "title", 0);
        // A resource reference is resolved against the layout's own Resources; otherwise the
        // literal text is used as the title.
        String title = titleResId != 0 ? mSourceRes.getString(titleResId) : parser.getAttributeValue(null, "title");
        long folderId = mCallback.generateNewItemId();
        // The folder row keeps the container, screen and cells that loadLayout put in mValues.
        mValues.put("_id", folderId);
        mValues.put("title", title);
        mValues.put("itemType", ITEM_TYPE_USER_FOLDER);
        mValues.put("spanX", 1);
        mValues.put("spanY", 1);
        if (mCallback.insertAndCheck(mDb, mValues) < 0) {
            int skipDepth = parser.getDepth();
            // On a failed insert, the folder's children are consumed up to its end tag so the
            // outer loop continues after the folder.
            while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > skipDepth) {
            }
            return 0;
        }
        AutoInstallsLayout.DefaultFolderInfo folderInfo = new AutoInstallsLayout.DefaultFolderInfo(folderId, 0);
        if (!TextUtils.isEmpty(name)) {
            mDefaultFolderIds.put(name, folderInfo);
        }
        int count = 1;
        int depth = parser.getDepth();
        int type;
        // Stops at the folder's own end tag, which leaves the parser positioned for loadLayout.
        while ((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth) {
            // Only favorite tags inside a folder are read; anything else is ignored.
            if (type != XmlPullParser.START_TAG || !TAG_FAVORITE.equals(parser.getName())) {
                continue;
            }
            mValues.clear();
            // Child rows carry no screen value, because mValues was just cleared.
            mValues.put("container", folderId);
            mValues.put("cellX", folderInfo.rank);
            mValues.put("cellY", 0);
            if (addFavorite(parser) >= 0) {
                // The rank advances only on success, so ranks stay contiguous. With three children
                // where the second is missing, the ranks are 0 and 1 and the method returns 3.
                folderInfo.rank++;
                count++;
            }
        }
        return count;
    }

    /**
     * Inserts one item with the cell values already in mValues. Returns its id, or -1.
     */
    protected long addShortcut(String title, Intent intent, int type) {
        long id = mCallback.generateNewItemId();
        mValues.put("_id", id);
        // The intent is stored as its URI string form, with flags 0.
        mValues.put("intent", intent.toUri(0));
        mValues.put("title", title);
        mValues.put("itemType", type);
        mValues.put("spanX", 1);
        mValues.put("spanY", 1);
        // The callback reports a failure as a negative row id; the generated id is then not
        // returned.
        if (mCallback.insertAndCheck(mDb, mValues) < 0) {
            return -1;
        }
        return id;
    }
}
