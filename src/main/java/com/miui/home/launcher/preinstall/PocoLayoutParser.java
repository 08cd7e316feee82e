/*
 * Extends the default layout loader so that, after the base layout is written to the launcher
 * database, extra app shortcuts are added, unless the layout resource's entry name contains
 * "private_model". loadLayout first collects the package of every app item already in the
 * favorites table. It then fills the "recommend" default folder with apps from a recommend intent
 * category, and finally places a fixed list of packages on the desktop after the last occupied
 * cell of the highest screen. Both steps share mAllAppsPkgNameInfo, so a package already present
 * is skipped, and mValues is cleared and refilled before each addShortcut call.
 */
package com.miui.home.launcher.preinstall;

import android.appwidget.AppWidgetHost;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.Process;

import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.compat.LauncherAppsCompat;
import com.miui.home.launcher.util.Slogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PocoLayoutParser extends DefaultLayoutParser {

    private static final String TAG = "PocoLayoutParser";

    private static final String ORDER_DESC = "DESC";
    private static final String ORDER_ASC = "ASC";

    /**
     * Set once in the constructor from the layout resource's entry name; when true, loadLayout
     * returns only the base count.
     */
    private boolean mIsPrivateModel;
    /**
     * Packages already placed; null until loadLayout fills it from the database, and it grows
     * after each successful add.
     */
    private Set<String> mAllAppsPkgNameInfo;

    public PocoLayoutParser(Context context, AppWidgetHost appWidgetHost, AutoInstallsLayout.LayoutParserCallback callback, Resources res, int layoutId) {
        super(context, appWidgetHost, callback, res, layoutId);
        mIsPrivateModel =  mContext.getResources().getResourceEntryName(layoutId).contains("private_model");
    }

    /**
     * The query sorts by row descending, then by column, with a limit of 1, so the loop runs at
     * most once. Example in left-to-right layout with items at (0,0), (3,1) and (1,2): the result
     * is (1,2). An empty screen yields (0,0), which callers treat as occupied, so the first new
     * item lands at (1,0).
     */
    private Point findLastCellInDb(long screenId) {
        String where = "container=-100 AND screen=" + screenId;
        String sortOrder = "cellY " + ORDER_DESC + ",cellX " +
                (DeviceConfig.isLayoutRtl() ? ORDER_ASC : ORDER_DESC);//in rtl the last cell of a row is the leftmost one
        Cursor c = mDb.query("favorites", new String[]{"cellX", "cellY"},
                where, null, null, null, sortOrder, "1");
        Point point = new Point();
        while (c != null && c.moveToNext()) {
            int x = c.getInt(0);
            int y = c.getInt(1);
            point.set(x, y);
        }
        if (c != null) {
            c.close();
        }
        return point;
    }

    /**
     * Returns {screen, cellX, cellY} for the cell after point in left-to-right reading order.
     * Example with 4 columns and 5 rows: (1,2) gives (2,2), (3,2) wraps to (0,3), and (3,4) moves
     * to screenId + 1 at (0,0).
     */
    private long[] findValidCellInfo(long screenId, Point point) {
        long[] cellInfo = new long[3];
        int x = point.x;
        int y = point.y;
        if (++x < mColumnCount) {
            cellInfo[0] = screenId;
            cellInfo[1] = x;
            cellInfo[2] = y;
        } else if (++y < mRowCount) {
            cellInfo[0] = screenId;
            cellInfo[1] = 0;
            cellInfo[2] = y;
        } else {
            cellInfo[0] = screenId + 1;
            cellInfo[1] = 0;
            cellInfo[2] = 0;
        }
        return cellInfo;
    }

    /**
     * Mirror of findValidCellInfo for right-to-left layouts: it steps left and wraps to the
     * rightmost column of the next row. Example with 4 columns: (0,1) gives (3,2).
     */
    private long[] findValidCellInfoInRtl(long screenId, Point point) {
        long[] cellInfo = new long[3];
        int x = point.x;
        int y = point.y;
        if (--x >= 0) {
            cellInfo[0] = screenId;
            cellInfo[1] = x;
            cellInfo[2] = y;
        } else if (++y < mRowCount) {
            cellInfo[0] = screenId;
            cellInfo[1] = mColumnCount - 1;
            cellInfo[2] = y;
        } else {
            cellInfo[0] = screenId + 1;
            cellInfo[1] = mColumnCount - 1;
            cellInfo[2] = 0;
        }
        return cellInfo;
    }

    /**
     * A HashSet, so the order in which these packages reach the desktop follows hash order rather
     * than the order listed here.
     */
    private Set<String> queryUncertainPackages() {
        Set<String> pkgs = new HashSet<>();
        pkgs.add("com.mi.global.shop");
        pkgs.add("com.mi.global.bbs");
        pkgs.add("com.miui.enbbs");
        pkgs.add("com.UCMobile.intl");
        pkgs.add("ru.yandex.searchplugin");
        pkgs.add("com.lazada.android");
        pkgs.add("com.kingsoft.wpsmail");
        pkgs.add("com.opera.browser");
        return pkgs;
    }

    /***
     * Places installed apps whose position the layout file doesn't define into the cells
     * following the last occupied cell of the last desktop screen.
     ***/
    private int loadUnertainApps(ArrayList<Long> screenIds) {
        int count = 0;
        Set<String> uncertainPkgs = queryUncertainPackages();
        if (uncertainPkgs.isEmpty()) {
            return count;
        }
        // Collections.max throws on an empty list; loadLayout catches that and keeps its count.
        long maxScreenId = Collections.max(screenIds);

        // point always holds the last used cell; it is advanced after each successful add, so the
        // next package goes into the following cell.
        Point point = findLastCellInDb(maxScreenId);
        for (String packageName : uncertainPkgs) {
            if (mAllAppsPkgNameInfo.contains(packageName)) {
                continue;
            }
            // Packages without a launch intent, such as ones not installed, are skipped without
            // taking a cell.
            Intent launchIntent = mPackageManager.getLaunchIntentForPackage(packageName);
            if (launchIntent == null) {
                continue;
            }
            mValues.clear();
            long screenId;
            int cellX;
            int cellY;
            // The cell is always derived from maxScreenId and point, so a failed addShortcut
            // leaves both unchanged and the next package retries the same cell.
            if (DeviceConfig.isLayoutRtl()) {
                long[] cellInfo = findValidCellInfoInRtl(maxScreenId, point);
                screenId = cellInfo[0];
                cellX = (int) cellInfo[1];
                cellY = (int) cellInfo[2];
            } else {
                long[] cellInfo = findValidCellInfo(maxScreenId, point);
                screenId = cellInfo[0];
                cellX = (int) cellInfo[1];
                cellY = (int) cellInfo[2];
            }
            mValues.put("screen", String.valueOf(screenId));
            mValues.put("cellX", String.valueOf(cellX));
            mValues.put("cellY", String.valueOf(cellY));
            mValues.put("container", String.valueOf(-100));
            mValues.put("iconPackage", packageName);

            String label = LauncherAppsCompat.getInstance(mContext)
                    .resolveActivity(launchIntent, Process.myUserHandle()).getLabel().toString();

            if (addShortcut(label, launchIntent, 0) >= 0) {
                // When the next cell spilled onto a new screen, that screen becomes maxScreenId
                // and is added to screenIds, so later packages continue there and the caller sees
                // the new screen.
                if (!screenIds.contains(screenId)) {
                    maxScreenId = screenId;
                    screenIds.add(screenId);
                }
                point = new Point(cellX, cellY);
                mAllAppsPkgNameInfo.add(packageName);
                count += 1;
            } else {
                Slogger.e(TAG, "load uncertain apps failed ==> " + label + "/" + launchIntent);
            }
        }
        return count;
    }

    /**
     * Only activities that match MAIN, LAUNCHER and the recommend category are returned, looked up
     * with MATCH_ALL; collecting package names merges several activities from one package.
     */
    private Set<String> queryRecommendApps() {
        Set<String> recommendAppsPackage = new HashSet<>();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addCategory("miui.intent.category.SYSAPP_RECOMMEND");
        int mask = PackageManager.MATCH_ALL;
        List<ResolveInfo> recommendApps = mPackageManager.queryIntentActivities(intent, mask);
        for (ResolveInfo resolveInfo : recommendApps) {
            if (resolveInfo == null || resolveInfo.activityInfo == null) {
                continue;
            }
            recommendAppsPackage.add(resolveInfo.activityInfo.packageName);
        }
        return recommendAppsPackage;
    }

    /**
     * Appends apps to the "recommend" folder: cellX carries the folder's running rank, cellY is 0
     * and container is the folder id. Example: with rank 2, the first app gets cellX 2 and the
     * rank becomes 3. The rank is stored back in the shared folderInfo.
     */
    private int loadAppsToRecommendFolder() {
        int count = 0;
        if (!mDefaultFolderIds.containsKey("recommend")) {
            Slogger.d(TAG, "not found recommend folder!");
            return count;
        }
        AutoInstallsLayout.DefaultFolderInfo folderInfo = mDefaultFolderIds.get("recommend");
        long folderId = folderInfo.id;
        Set<String> recommendApps = queryRecommendApps();
        if (recommendApps.isEmpty()) {
            Slogger.d(TAG, "not found recommend apps!");
            return count;
        }
        for (String packageName : recommendApps) {
            if (mAllAppsPkgNameInfo.contains(packageName)) {
                continue;
            }
            Intent launchIntent = mPackageManager.getLaunchIntentForPackage(packageName);
            if (launchIntent == null) {
                continue;
            }
            mValues.clear();
            mValues.put("cellX", String.valueOf(folderInfo.rank));
            mValues.put("cellY", String.valueOf(0));
            mValues.put("container", folderId);
            mValues.put("iconPackage", packageName);

            String label = LauncherAppsCompat.getInstance(mContext)
                    .resolveActivity(launchIntent, Process.myUserHandle()).getLabel().toString();

            if (addShortcut(label, launchIntent, 0) >= 0) {
                // The rank only advances on success, so failed adds leave no gap in folder
                // positions.
                folderInfo.rank += 1;
                count += 1;
                mAllAppsPkgNameInfo.add(packageName);
            } else {
                Slogger.e(TAG, "load apps to recommend folder failed ==> " + label + "/" + launchIntent);
            }
        }
        return count;
    }

    /**
     * Reads the intent URI of every row with itemType 0 and collects its component's package. Rows
     * whose URI fails to parse, or that have no component, throw inside the try and are skipped.
     */
    private Set<String> getAllAppsPkgInfoInDb() {
        Set<String> pkgNameInfo = new HashSet<>();
        String selection = "itemType=0";
        String[] selectionArgs = null;
        Cursor c = mDb.query("favorites", new String[]{"intent"}, selection, selectionArgs, null, null, null);
        while (c != null && c.moveToNext()) {
            final String uri = c.getString(0);
            try {
                Intent intent = Intent.parseUri(uri, 0);
                ComponentName componentName = intent.getComponent();
                pkgNameInfo.add(componentName.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (c != null) {
            c.close();
        }
        return pkgNameInfo;
    }

    @Override
    public int loadLayout(SQLiteDatabase db, ArrayList<Long> screenIds) {
        // The base parser writes the layout first, so the database query below sees its items.
        int count = super.loadLayout(db, screenIds);
        Slogger.d(TAG, "layout.count: " + count);
        if (!mIsPrivateModel) {
            // Must run before both steps, which read and extend this set.
            mAllAppsPkgNameInfo = getAllAppsPkgInfoInDb();
            int coutOfRecommendFolder = 0;
            int coutOfUnertainApps = 0;
            // Each step has its own try, so a failure in the folder step still lets the desktop
            // step run. Items already added before an exception stay in the database, but that
            // step's count is not added.
            try {
                coutOfRecommendFolder = loadAppsToRecommendFolder();
                Slogger.d(TAG, "coutOfRecommendFolder.count: " + coutOfRecommendFolder);
                count += coutOfRecommendFolder;
            } catch (Exception e) {
                Slogger.e(TAG, "loadAppsToRecommendFolder Failed");
            }
            try {
                coutOfUnertainApps = loadUnertainApps(screenIds);
                Slogger.d(TAG, "coutOfUnertainApps.count: " + coutOfUnertainApps);
                count += coutOfUnertainApps;
            } catch (Exception e) {
                Slogger.e(TAG, "loadUnertainApps Failed");
            }
        }
        return count;
    }
}
