/*
 * Holds the launcher's app-drawer palette as a single enum instance and offers static lookups from
 * a drawer background mode to preview drawables, display names and analytics labels. The enum
 * constructor calls setupFromSettingMode once, which reads the stored mode from DefaultPrefManager
 * and resolves every color and drawable field. Getters then return those stored values, which
 * change only when setupFromSettingMode or one of the two hide-apps methods runs again.
 * updateSearchResultForHideApps and resumeSearchResultFromHideApps form a pair: the first
 * overwrites three search-result fields, and the second writes back what setupFromSettingMode
 * would assign for the current mode.
 */
package com.miui.home.settings.background;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;

import com.mi.launcher.analytics.AnalyticEvent;
import com.miui.home.R;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.WallpaperUtils;
import com.miui.home.launcher.data.pref.DefaultPrefManager;

public enum DrawerColorProvider {
    /**
     * The single enum constant; it is built on first access to the enum, so the stored mode and
     * wallpaper at that moment decide the initial palette.
     */
    sInstance;

    /**
     * Mode values are 1 light, 2 transparent, 3 dark, as read from DefaultPrefManager.
     */
    public static final int DRAWER_BACKGROUND_MODE_DARK = 3;
    public static final int DRAWER_BACKGROUND_MODE_LIGHT = 1;
    public static final int DRAWER_BACKGROUND_MODE_TRANSPARENT = 2;
    /**
     * All int fields except searchBarBackgroundResId and searchResultNoneDrawableResId hold color
     * values already resolved through ContextCompat.getColor, not resource ids. If the stored mode
     * is not 1, 2 or 3 on first setup, they all stay 0 and iconColorStateList stays null.
     */
    private int allAppsContainerBackgroundColor;
    private int allAppsIconsBackgroundColor;
    private int drawerBackgroundColor;
    private ColorStateList iconColorStateList;
    private int navigatorNormalColor;
    private int navigatorSelectedColor;
    private int predictionDividerColor;
    private int scrollBarNormalTextColor;
    private int searchBarBackgroundResId;
    private int searchBarDividerColor;
    private int searchCateTextColor;
    private int searchHintColor;
    private int searchResultNoneDrawableResId;
    private int searchTextColor;
    private int settingBtnPatternColor;
    private int textColor;
    private int textSecondaryColor;

    /**
     * Enum constructors are implicitly private and run once; this one uses the application context
     * because no caller context exists yet.
     */
    private DrawerColorProvider() {
        setupFromSettingMode(MainApplication.getInstance());
    }

    /**
     * Any mode other than 2 or 3, including out-of-range values such as 0, falls back to the light
     * swatch.
     */
    public static int getColorItemDrawableResId(int mode) {
        switch (mode) {
            case DRAWER_BACKGROUND_MODE_TRANSPARENT:
                return R.drawable.drawer_color_item_transparent;
            case DRAWER_BACKGROUND_MODE_DARK:
                return R.drawable.drawer_color_item_dark;
            default:
                return R.drawable.drawer_color_item_light;
        }
    }

    /**
     * Unlike the other lookups, this has no light fallback: a mode outside 1 to 3 returns the
     * unchanged initial colorName.
     */
    public static String getColorNameAccordingToMode(Resources resources, int mode) {
        String colorName = "";
        switch (mode) {
            case DRAWER_BACKGROUND_MODE_LIGHT:
                return resources.getString(R.string.drawer_background_light);
            case DRAWER_BACKGROUND_MODE_TRANSPARENT:
                return resources.getString(R.string.drawer_background_transparent);
            case DRAWER_BACKGROUND_MODE_DARK:
                return resources.getString(R.string.drawer_background_dark);
            default:
                return colorName;
        }
    }

    /**
     * Gives the label sent with the analytics event; unknown modes are reported as "light",
     * matching the other fallbacks.
     */
    private static String getDrawerBackgroundType(int mode) {
        switch (mode) {
            case DRAWER_BACKGROUND_MODE_TRANSPARENT:
                return "transparent";
            case DRAWER_BACKGROUND_MODE_DARK:
                return "dark";
            default:
                return "light";
        }
    }

    /**
     * Position 0 selects the drawer preview and any other position selects the search preview. In
     * transparent mode the pair also depends on the wallpaper: a light wallpaper gives the white
     * previews and otherwise the dark ones. For example, mode 2, position 1 and a non-light
     * wallpaper give search_transparent_dark_bg.
     */
    public static int getPreviewImageResId(int mode, int position) {
        boolean isPositionZero = position == 0;
        switch (mode) {
            case DRAWER_BACKGROUND_MODE_TRANSPARENT:
                // Read on every call, so the preview follows the wallpaper applied at the time the
                // page is built.
                boolean isLightWallpaper = WallpaperUtils.hasAppliedLightWallpaper();
                if (!isLightWallpaper) {
                    return isPositionZero ? R.drawable.drawer_transparent_dark_bg : R.drawable.search_transparent_dark_bg;
                } else {
                    return isPositionZero ? R.drawable.drawer_transparent_white_bg : R.drawable.search_transparent_white_bg;
                }
            case DRAWER_BACKGROUND_MODE_DARK:
                return isPositionZero ? R.drawable.drawer_dark : R.drawable.search_dark;
            default:
                return isPositionZero ? R.drawable.drawer_white : R.drawable.search_white;
        }
    }

    /**
     * Sends one "Set_Drawer_Background" event whose "type" property is the mode label, e.g. mode 3
     * reports "dark" and mode 7 reports "light".
     */
    public static void reportDrawerBackgroundChangeEvent(int mode) {
        AnalyticEvent.create("Set_Drawer_Background").addStringProperty("type", getDrawerBackgroundType(mode)).report();
    }

    public int getAllAppsContainerBackgroundColor() {
        return this.allAppsContainerBackgroundColor;
    }

    public int getAllAppsIconsBackgroundColor() {
        return this.allAppsIconsBackgroundColor;
    }

    public int getDrawerBackgroundColor() {
        return this.drawerBackgroundColor;
    }

    public ColorStateList getIconColorStateList() {
        return this.iconColorStateList;
    }

    public int getNavigatorNormalColor() {
        return this.navigatorNormalColor;
    }

    public int getNavigatorSelectedColor() {
        return this.navigatorSelectedColor;
    }

    public int getPredictionDividerColor() {
        return this.predictionDividerColor;
    }

    public int getScrollBarNormalTextColor() {
        return this.scrollBarNormalTextColor;
    }

    public int getSearchBarBackgroundResId() {
        return this.searchBarBackgroundResId;
    }

    public int getSearchBarDividerColor() {
        return this.searchBarDividerColor;
    }

    public int getSearchCateTextColor() {
        return this.searchCateTextColor;
    }

    public int getSearchHintColor() {
        return this.searchHintColor;
    }

    public int getSearchResultNoneDrawableResId() {
        return this.searchResultNoneDrawableResId;
    }

    public int getSearchTextColor() {
        return this.searchTextColor;
    }

    public int getSettingBtnPatternColor() {
        return this.settingBtnPatternColor;
    }

    public int getTextColor() {
        return this.textColor;
    }

    public int getTextSecondaryColor() {
        return this.textSecondaryColor;
    }

    /**
     * Restores the three fields that updateSearchResultForHideApps overwrites, using the same
     * values setupFromSettingMode assigns for each mode. The mode is read from preferences again
     * here, so if it changed since the last setup, these three fields can differ from the rest of
     * the palette. For an unknown mode nothing is written and the hide-apps values remain.
     */
    public void resumeSearchResultFromHideApps(Context context) {
        switch (DefaultPrefManager.sInstance.getDrawerBackgroundMode()) {
            case DRAWER_BACKGROUND_MODE_LIGHT /*1*/:
                this.searchCateTextColor = ContextCompat.getColor(context, R.color.black);
                this.textSecondaryColor = ContextCompat.getColor(context, R.color.alpha40black);
                this.searchResultNoneDrawableResId = R.drawable.search_none;
                return;
            case DRAWER_BACKGROUND_MODE_TRANSPARENT /*2*/:
                // Both wallpaper cases write the same white text and white empty-result drawable,
                // matching the transparent branches of setupFromSettingMode.
                if (WallpaperUtils.hasAppliedLightWallpaper()) {
                    this.searchCateTextColor = ContextCompat.getColor(context, R.color.white);
                    this.textSecondaryColor = ContextCompat.getColor(context, R.color.translucent_white_40);
                    this.searchResultNoneDrawableResId = R.drawable.search_none_white;
                    return;
                }
                this.searchCateTextColor = ContextCompat.getColor(context, R.color.white);
                this.textSecondaryColor = ContextCompat.getColor(context, R.color.translucent_white_40);
                this.searchResultNoneDrawableResId = R.drawable.search_none_white;
                return;
            case DRAWER_BACKGROUND_MODE_DARK /*3*/:
                this.searchCateTextColor = ContextCompat.getColor(context, R.color.white);
                this.textSecondaryColor = ContextCompat.getColor(context, R.color.translucent_white_40);
                this.searchResultNoneDrawableResId = R.drawable.search_none_white;
                return;
            default:
                return;
        }
    }

    /**
     * Rebuilds the whole palette from the stored mode; call it again after the mode or the
     * wallpaper changes, since the getters only return what this last stored. Each known case
     * writes every field, so no value from a previous mode survives. An unknown mode returns
     * without writing anything, leaving the previous palette in place.
     */
    public void setupFromSettingMode(Context context) {
        switch (DefaultPrefManager.sInstance.getDrawerBackgroundMode()) {
            case DRAWER_BACKGROUND_MODE_LIGHT /*1*/:
                // Light mode: dark text on light backgrounds, with the search-result fields set to
                // the black text and search_none drawable.
                this.drawerBackgroundColor = ContextCompat.getColor(context, R.color.color_drawer_bg);
                this.allAppsContainerBackgroundColor = ContextCompat.getColor(context, R.color.white);
                this.allAppsIconsBackgroundColor = ContextCompat.getColor(context, R.color.color_drawer_bg);
                this.settingBtnPatternColor = ContextCompat.getColor(context, R.color.all_apps_setting_more);
                this.navigatorNormalColor = ContextCompat.getColor(context, R.color.category_page_title_view_nomal);
                this.navigatorSelectedColor = ContextCompat.getColor(context, R.color.category_page_title_view_select);
                this.predictionDividerColor = ContextCompat.getColor(context, R.color.alpha30black);
                this.textColor = ContextCompat.getColor(context, R.color.black);
                this.searchCateTextColor = ContextCompat.getColor(context, R.color.black);
                this.textSecondaryColor = ContextCompat.getColor(context, R.color.alpha40black);
                this.searchTextColor = ContextCompat.getColor(context, R.color.black);
                this.searchHintColor = ContextCompat.getColor(context, R.color.alpha40black);
                this.searchBarBackgroundResId = R.drawable.bg_search_icon_background;
                this.searchBarDividerColor = ContextCompat.getColor(context, R.color.alpha10black);
                this.searchResultNoneDrawableResId = R.drawable.search_none;
                this.scrollBarNormalTextColor = ContextCompat.getColor(context, R.color.black);
                this.iconColorStateList = ContextCompat.getColorStateList(context, R.color.all_apps_text);
                return;
            case DRAWER_BACKGROUND_MODE_TRANSPARENT /*2*/:
                // Transparent mode has two palettes chosen by wallpaper brightness. On a light
                // wallpaper the drawer gets a translucent white backdrop and black text, but
                // search categories and secondary text are still white.
                if (WallpaperUtils.hasAppliedLightWallpaper()) {
                    this.drawerBackgroundColor = ContextCompat.getColor(context, R.color.translucent_white_80);
                    this.allAppsContainerBackgroundColor = ContextCompat.getColor(context, R.color.transparent);
                    this.allAppsIconsBackgroundColor = ContextCompat.getColor(context, R.color.transparent);
                    this.settingBtnPatternColor = ContextCompat.getColor(context, R.color.alpha70black);
                    this.navigatorNormalColor = ContextCompat.getColor(context, R.color.alpha30black);
                    this.navigatorSelectedColor = ContextCompat.getColor(context, R.color.alpha70black);
                    this.predictionDividerColor = ContextCompat.getColor(context, R.color.alpha30black);
                    this.textColor = ContextCompat.getColor(context, R.color.black);
                    this.searchCateTextColor = ContextCompat.getColor(context, R.color.white);
                    this.textSecondaryColor = ContextCompat.getColor(context, R.color.translucent_white_40);
                    this.searchTextColor = ContextCompat.getColor(context, R.color.black);
                    this.searchHintColor = ContextCompat.getColor(context, R.color.alpha40black);
                    this.searchBarBackgroundResId = R.drawable.bg_search_icon_background;
                    this.searchBarDividerColor = ContextCompat.getColor(context, R.color.alpha10black);
                    this.searchResultNoneDrawableResId = R.drawable.search_none_white;
                    this.scrollBarNormalTextColor = ContextCompat.getColor(context, R.color.black);
                    this.iconColorStateList = ContextCompat.getColorStateList(context, R.color.all_apps_text);
                    return;
                }
                // Transparent mode on a non-light wallpaper: a light black tint over the
                // wallpaper, white text and the dark-background icon text color list. The search
                // field keeps black text and the light search bar drawable.
                this.drawerBackgroundColor = ContextCompat.getColor(context, R.color.alpha20black);
                this.allAppsContainerBackgroundColor = ContextCompat.getColor(context, R.color.transparent);
                this.allAppsIconsBackgroundColor = ContextCompat.getColor(context, R.color.transparent);
                this.settingBtnPatternColor = ContextCompat.getColor(context, R.color.alpha90white);
                this.navigatorNormalColor = ContextCompat.getColor(context, R.color.translucent_white_40);
                this.navigatorSelectedColor = ContextCompat.getColor(context, R.color.alpha90white);
                this.predictionDividerColor = ContextCompat.getColor(context, R.color.translucent_white_70);
                this.textColor = ContextCompat.getColor(context, R.color.white);
                this.searchCateTextColor = ContextCompat.getColor(context, R.color.white);
                this.textSecondaryColor = ContextCompat.getColor(context, R.color.translucent_white_40);
                this.searchTextColor = ContextCompat.getColor(context, R.color.black);
                this.searchHintColor = ContextCompat.getColor(context, R.color.alpha40black);
                this.searchBarBackgroundResId = R.drawable.bg_search_icon_background;
                this.searchBarDividerColor = ContextCompat.getColor(context, R.color.alpha20white);
                this.searchResultNoneDrawableResId = R.drawable.search_none_white;
                this.scrollBarNormalTextColor = ContextCompat.getColor(context, R.color.translucent_white_40);
                this.iconColorStateList = ContextCompat.getColorStateList(context, R.color.all_apps_text_dark_bg);
                return;
            case DRAWER_BACKGROUND_MODE_DARK /*3*/:
                // Dark mode is the only case that also turns the search field dark, with white
                // search text and the black search bar drawable.
                this.drawerBackgroundColor = ContextCompat.getColor(context, R.color.drawer_bg_black);
                this.allAppsContainerBackgroundColor = ContextCompat.getColor(context, R.color.transparent);
                this.allAppsIconsBackgroundColor = ContextCompat.getColor(context, R.color.all_apps_bg_black);
                this.settingBtnPatternColor = ContextCompat.getColor(context, R.color.white);
                this.navigatorNormalColor = ContextCompat.getColor(context, R.color.white);
                this.navigatorSelectedColor = ContextCompat.getColor(context, R.color.category_page_title_view_select);
                this.predictionDividerColor = ContextCompat.getColor(context, R.color.translucent_white_70);
                this.textColor = ContextCompat.getColor(context, R.color.white);
                this.searchCateTextColor = ContextCompat.getColor(context, R.color.white);
                this.textSecondaryColor = ContextCompat.getColor(context, R.color.translucent_white_40);
                this.searchTextColor = ContextCompat.getColor(context, R.color.white);
                this.searchHintColor = ContextCompat.getColor(context, R.color.translucent_white_40);
                this.searchBarBackgroundResId = R.drawable.bg_search_icon_background_black;
                this.searchBarDividerColor = ContextCompat.getColor(context, R.color.alpha20white);
                this.searchResultNoneDrawableResId = R.drawable.search_none_white;
                this.scrollBarNormalTextColor = ContextCompat.getColor(context, R.color.translucent_white_40);
                this.iconColorStateList = ContextCompat.getColorStateList(context, R.color.all_apps_text_dark_bg);
                return;
            default:
                return;
        }
    }

    /**
     * Switches the search-result category color, secondary text and empty-result drawable to the
     * dark-text set, whatever the mode. resumeSearchResultFromHideApps undoes this, so the two
     * should be called as a pair.
     */
    public void updateSearchResultForHideApps(Context context) {
        this.searchCateTextColor = ContextCompat.getColor(context, R.color.icon_title_text_dark);
        this.textSecondaryColor = ContextCompat.getColor(context, R.color.alpha40black);
        this.searchResultNoneDrawableResId = R.drawable.search_none;
    }
}
