package com.miui.home.launcher;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;

import com.DrataLin.moe.commonlib.SystemUtil;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.Utilities;
import com.miui.launcher.utils.MiuiSettingsUtils;

/**
 * Screen, cell and icon sizes of the home screen, worked out once from the display and the icon
 * layout chosen in settings.
 */
public class DeviceConfig {
    private static final String DATABASE_NAME = "launcher.db";
    private static final int DEFAULT_CELL_COUNT_X = 4;
    private static final int DEFAULT_CELL_COUNT_Y = 5;
    private static final int ICON_SIZE_DP = 48;

    private static int sScreenWidth;
    private static int sScreenHeight;
    private static int sCellCountX;
    private static int sCellCountY = DEFAULT_CELL_COUNT_Y;
    private static int sCellWidth;
    private static int sCellHeight;
    private static int sIconSize;
    private static float sIconScale;
    private static int sIconPaddingVertical;
    private static int sWorkspaceCellPaddingBottom;
    private static float sDensity = 1.0f;
    private static boolean sLandscape;
    private static boolean sRtl;
    private static boolean sFullScreenMode;

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Configuration config = context.getResources().getConfiguration();
        sDensity = metrics.density;
        sIconScale = DefaultPrefManager.sInstance.getIconZoomRatio();
        sCellCountX = DefaultPrefManager.sInstance.getCellCountX(DEFAULT_CELL_COUNT_X);
        sScreenWidth = metrics.widthPixels;
        sScreenHeight = metrics.heightPixels;
        sLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
        sRtl = config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        sWorkspaceCellPaddingBottom = Math.round(24 * sDensity);
        sIconSize = Math.round(ICON_SIZE_DP * sDensity * sIconScale);
        sCellWidth = sScreenWidth / sCellCountX;
        sCellHeight = (sScreenHeight - Utilities.getStatusBarHeight(context) - sWorkspaceCellPaddingBottom) / sCellCountY;
        initIconPaddingVertical(context);
    }

    /**
     * Space left above and below an icon with its one-line title in a cell.
     */
    public static void initIconPaddingVertical(Context context) {
        int titleHeight = Math.round(20 * context.getResources().getDisplayMetrics().scaledDensity);
        sIconPaddingVertical = Math.max(0, (sCellHeight - sIconSize - titleHeight) / 2);
    }

    /**
     * Icon size ratio (0.8 to 1.2) and column count chosen in settings; kept, and the home screen
     * is laid out again with them.
     */
    public static void setCustomizeIconLayout(float iconScale, int cellCountX) {
        DefaultPrefManager.sInstance.setIconZoomRatio(iconScale);
        DefaultPrefManager.sInstance.setCellCountX(cellCountX);
        init(MainApplication.getInstance());
        LauncherAppState appState = LauncherAppState.getInstanceNoCreate();
        if (appState != null) {
            appState.getModel().forceReload();
        }
    }

    public static int getScreenWidth() {
        return sScreenWidth;
    }

    public static int getScreenHeight() {
        return sScreenHeight;
    }

    public static int getCellCountX() {
        return sCellCountX != 0 ? sCellCountX : DefaultPrefManager.sInstance.getCellCountX(DEFAULT_CELL_COUNT_X);
    }

    public static int getCellCountY() {
        return sCellCountY;
    }

    public static int getCellWidth() {
        return sCellWidth;
    }

    public static int getCellHeight() {
        return sCellHeight;
    }

    public static int getIconWidth() {
        return sIconSize;
    }

    public static int getIconHeight() {
        return sIconSize;
    }

    public static int getIconPaddingVertical() {
        return sIconPaddingVertical;
    }

    public static int getWorkspaceCellPaddingBottom() {
        return sWorkspaceCellPaddingBottom;
    }

    public static boolean isScreenOrientationLandscape() {
        return sLandscape;
    }

    public static boolean isLayoutRtl() {
        return sRtl;
    }

    public static boolean isFullScreenMode() {
        return sFullScreenMode;
    }

    /**
     * A 720-pixel-wide screen at xhdpi, where the settings preview uses its smaller icon size.
     */
    public static boolean isNote720pMode() {
        return sScreenWidth == 720 && Math.round(sDensity * 160) == 320;
    }

    /**
     * Full animations everywhere except on low-RAM (Go) devices.
     */
    public static boolean isSupportCompleteAnimation() {
        return !Utilities.isAndroidGoVersion();
    }

    /**
     * The ROM's theme manager only themes the ROM's own launcher, so it is hidden when this launcher
     * runs on the ROM in its place.
     */
    public static boolean needHideThemeManager(Context context) {
        return Utilities.isMiuiSystem() && !Utilities.isMiuiDefaultLauncher();
    }

    /**
     * Space above and below the drawer's search bar: 12dp, 8dp on short screens.
     */
    public static int getSearchBarContainerPaddingTopAndBottom(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round((sScreenHeight / density < 640 ? 8 : 12) * density);
    }

    /**
     * A folder's preview: the icon's size.
     */
    public static int getFolderPreviewWidth() {
        return sIconSize;
    }

    public static int getFolderPreviewHeight() {
        return sIconSize;
    }

    public static String getDatabaseName() {
        return DATABASE_NAME;
    }

    /**
     * Full-screen gestures replace the navigation bar; the ROM's SystemUI keeps the switch in a
     * global setting.
     */
    public static void checkSystemUIFsgVersion(Context context) {
        sFullScreenMode = SystemUtil.isMiuiSystem()
                && MiuiSettingsUtils.getGlobalBoolean(context.getContentResolver(), MiuiSettingsUtils.FORCE_FSG_NAV_BAR);
    }

    // edit mode and widgets
    /**
     * The cells a widget needs: its minimum size over the cell size, rounded up, within the grid.
     */
    public static void calcWidgetSpans(LauncherAppWidgetProviderInfo info) {
        int cellWidth = Math.max(sCellWidth, 1);
        int cellHeight = Math.max(sCellHeight, 1);
        info.spanX = Math.max(1, Math.min(sCellCountX, (info.providerInfo.minWidth + cellWidth - 1) / cellWidth));
        info.spanY = Math.max(1, Math.min(sCellCountY, (info.providerInfo.minHeight + cellHeight - 1) / cellHeight));
    }
}
