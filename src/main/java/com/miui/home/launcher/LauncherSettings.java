/*
 * Constant contract for the launcher's settings content provider: its authority, table names,
 * content URIs, column names and the integer codes stored in them. It also holds the names used
 * for provider method calls and small helpers that build item URIs and file paths. Screens,
 * favorites and packages each have a nested holder whose URI joins the authority with the table
 * name. Favorites extends the shared launcher columns, so item and icon codes from both holders go
 * into the same columns.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.miui.home.launcher.util.Utilities;

public class LauncherSettings {
    public static final String AUTHORITY = "com.DrataLin.moe.launcher.settings";
    /**
     * Bounds on how many screens the workspace may hold, from 1 to 30.
     */
    public static final int MAXIMAL_SCREEN_COUNT = 30;
    public static final int MINIMAL_SCREEN_COUNT = 1;
    /**
     * Table names; each matches the last path segment of the CONTENT_URI in its nested holder.
     */
    public static final String TABLE_FAVORITES = "favorites";
    public static final String TABLE_PACKAGES = "packages";
    public static final String TABLE_PREFERENCE = "preference";
    public static final String TABLE_SCREENS = "screens";
    private static final String TAG = "LauncherSettings";

    /**
     * String names passed between callers and the provider for method calls and their argument and
     * result keys; their meaning is set by the code that reads them.
     */
    public static final class Methods {
        public static final String ARGS_WALLPAPER_COLOR_MODE = "wallpaperColorMode";
        /**
         * Computed once, when the class is initialized, from Utilities.isMiuiDefaultLauncher(); a
         * later change in that check's result is not reflected here.
         */
        public static final String DEFAULT_LOCK_WALLPAPER_PROVIDER_PKG = (Utilities.isMiuiDefaultLauncher() ? "com.miui.android.fashiongallery" : "com.mfashiongallery.emag");
        public static final String METHOD_CALL_DUMP_DEFAULT_WORKSPACE = "dumpDefaultWorkspace";
        public static final String METHOD_CALL_FILLBACK_DATABASE = "fillBackDataBase";
        public static final String METHOD_CALL_IS_IN_RECOMMEND_FOLDER = "isInRecommendFolder";
        public static final String METHOD_CALL_IS_IN_SYSTOOL_FOLDER = "isInSysToolFolder";
        public static final String METHOD_CALL_SET_LOCK_WALLPAPER_PROVIDER_AUTHORITY = "setLockWallpaperAuthority";
        public static final String METHOD_CALL_SET_LOCK_WALLPAPER_UPDATE_MINUTE = "setLockWallpaperUpdateMinute";
        public static final String METHOD_ENABLE_PROVIDE_LOCK_WALLPAPER = "enableProvideLockWallpaper";
        public static final String METHOD_ENSURE_UNIQUE_ARGS_PACKAGELIST = "ensureItemUniqueArgPackagelist";
        public static final String METHOD_GET_HOME_PREVIEW = "getHomePreview";
        public static final String METHOD_GET_LOCKSCREEN_PATH = "getLockScreenPath";
        public static final String METHOD_GET_LOCKSCREEN_PREVIEW = "getLockScreenPreview";
        public static final String METHOD_GET_LOCK_WALLPAPER_INFO = "getLockWallpaperInfo";
        public static final String METHOD_GET_NEXT_LOCK_WALLPAPER = "getNextLockWallpaperUri";
        public static final String METHOD_GET_SCREEN_CELLS_OPTION_LIST = "getScreenCellsOptionList";
        public static final String METHOD_GET_SETTINGS_COMPONENT = "getSettingsComponent";
        public static final String METHOD_GET_WALLPAPER_PATH = "getWallPaperPath";
        public static final String METHOD_NEW_ITEM_ID = "generate_new_item_id";
        public static final String METHOD_RECORD_EVENT = "recordEvent";
        public static final String METHOD_REQUEST_JSON = "request_json";
        public static final String METHOD_RESULT_BITMAP = "result_bitmap";
        public static final String METHOD_RESULT_BOOLEAN = "result_boolean";
        public static final String METHOD_RESULT_CHARSEQUENCE_ARRAYLIST = "result_charsequence_arraylist";
        public static final String METHOD_RESULT_JSON = "result_json";
        public static final String METHOD_RESULT_STRING = "result_string";
    }

    public static final class Packages implements BaseColumns {
        /**
         * The URI is a full literal and is not built from AUTHORITY, so changing the authority
         * means editing every such literal as well.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://com.DrataLin.moe.launcher.settings/packages");
        public static final String DELETE = "delete";
        public static final String KEEP_ITEM = "keepItem";
        public static final String LOAD_MISSING = "loadMissing";
        public static final String NAME = "name";
    }

    public static final class Screens implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://com.DrataLin.moe.launcher.settings/screens");
        /**
         * Table-qualified forms of the id and order columns, for joins where both tables have an
         * _id column.
         */
        public static final String CONCRETE_ID = "screens._id";
        public static final String CONCRETE_ORDER = "screens.screenOrder";
        public static final String ORDER = "screenOrder";
        /**
         * Screen type codes stored in the screenType column: -1 none, 0 mixed, 1 icons, 2 widgets.
         */
        public static final int SCREEN_TYPE_ICON = 1;
        public static final int SCREEN_TYPE_MIX = 0;
        public static final int SCREEN_TYPE_NONE = -1;
        public static final int SCREEN_TYPE_WIDGET = 2;
        public static final String TITLE = "title";
        public static final String TYPE = "screenType";
    }

    /**
     * Package-private; adds a modified column to the standard _id column.
     */
    interface ChangeLogColumns extends BaseColumns {
        public static final String MODIFIED = "modified";
    }

    public interface BaseLauncherColumns extends BaseColumns {
        public static final String ICON = "icon";
        public static final String ICON_PACKAGE = "iconPackage";
        public static final String ICON_RESOURCE = "iconResource";
        /**
         * Icon type codes 0 to 5 stored in the iconType column, telling how the icon column and
         * the icon package and resource columns are read.
         */
        public static final String ICON_TYPE = "iconType";
        public static final int ICON_TYPE_BITMAP = 1;
        public static final int ICON_TYPE_CONTACT = 2;
        public static final int ICON_TYPE_PROGRESS = 4;
        public static final int ICON_TYPE_RESOURCE = 0;
        public static final int ICON_TYPE_SETTINGS_TOGGLE = 5;
        public static final int ICON_TYPE_TOGGLE = 3;
        public static final String INTENT = "intent";
        public static final String ITEM_TYPE = "itemType";
        /**
         * Only the two base item types live here; Favorites adds codes 2 to 14 and 1000 to 1002
         * for the same itemType column, and none of them collide with 0 or 1.
         */
        public static final int ITEM_TYPE_APPLICATION = 0;
        public static final int ITEM_TYPE_SHORTCUT = 1;
        public static final String TITLE = "title";
        public static final String TOGGLE_ID = "ToggleId";
    }

    public static final class Favorites implements BaseLauncherColumns {
        public static final String APPWIDGET_ID = "appWidgetId";
        public static final String CELLX = "cellX";
        public static final String CELLY = "cellY";
        public static final Uri CONTENT_URI = Uri.parse("content://com.DrataLin.moe.launcher.settings/favorites");
        public static final String CONCRETE_ID = "favorites._id";
        public static final String CONCRETE_SCREEN = "favorites.screen";
        static final String CONCRETE_TITLE = "favorites.title";
        public static final String CONTAINER = "container";
        /**
         * Container values -100 and -101 mark the desktop and the hotseat; containerToString turns
         * them into readable names.
         */
        public static final int CONTAINER_DESKTOP = -100;
        public static final int CONTAINER_HOTSEATS = -101;
        public static final String CONTENT_URI_STRING = "content://com.DrataLin.moe.launcher.settings/favorites";
        public static final String DISPLAY_MODE = "displayMode";
        public static final String INTENT_RETAINED_SHORTCUT_NAME = "retained";
        public static final String IS_SYSTEM_SHORTCUT = "isShortcut";
        public static final String ITEM_FLAGS = "itemFlags";
        /**
         * Flag values 1, 2 and 4 are distinct bits with 0 meaning none, so combined flags stay
         * decodable, for example preset app plus customized icon gives 1 | 2 = 3.
         */
        public static final int ITEM_FLAGS_CUSTOMIZED_ICON = 2;
        public static final int ITEM_FLAGS_NEW_INSTALLATION = 4;
        public static final int ITEM_FLAGS_NORMAL_APP = 0;
        public static final int ITEM_FLAGS_PRESET_APP = 1;
        public static final int ITEM_TYPE_APPWIDGET = 4;
        public static final int ITEM_TYPE_APPWIDGET_PROVIDER = 6;
        public static final int ITEM_TYPE_DEEP_SHORTCUT = 14;
        public static final int ITEM_TYPE_FREE_BUTTON = 10;
        public static final int ITEM_TYPE_GADGET = 5;
        public static final int ITEM_TYPE_LIVE_FOLDER = 3;
        public static final int ITEM_TYPE_RECOMMEND = 13;
        public static final int ITEM_TYPE_SHORTCUT_PLACEHOLDER_PROVIDER = 8;
        public static final int ITEM_TYPE_SHORTCUT_PROVIDER = 7;
        public static final int ITEM_TYPE_SHOWING_PROGRESS = 11;
        public static final int ITEM_TYPE_USER_FOLDER = 2;
        public static final int ITEM_TYPE_WALLPAPER = 12;
        /**
         * Built-in widget types use codes from 1000 upward, well clear of the small item type
         * codes above.
         */
        public static final int ITEM_TYPE_WIDGET_CLOCK = 1000;
        public static final int ITEM_TYPE_WIDGET_PHOTO_FRAME = 1002;
        public static final int ITEM_TYPE_WIDGET_SEARCH = 1001;
        public static final String LABEL = "label";
        public static final String LAUNCH_COUNT = "launchCount";
        public static final String PROFILE_ID = "profileId";
        public static final String SCREEN_ID = "screen";
        /**
         * Sort mode codes for the sortMode column, with 0 meaning no mode chosen.
         */
        public static final int SORT_BY_ABC = 1;
        public static final int SORT_BY_FREQUENCY = 2;
        public static final String SORT_MODE = "sortMode";
        public static final int SORT_NOT_DEFINED = 0;
        public static final String SPANX = "spanX";
        public static final String SPANY = "spanY";
        public static final int SYSTEM_SHORTCUT = 1;
        public static final String URI = "uri";

        /**
         * Meant for logs: -100 gives "desktop", -101 gives "hotseat", and any other value is
         * printed as its number, so 42 gives "42".
         */
        public static final String containerToString(int container) {
            switch (container) {
                case CONTAINER_DESKTOP /*-100*/:
                    return "desktop";
                case CONTAINER_HOTSEATS /*-101*/:
                    return "hotseat";
                default:
                    return String.valueOf(container);
            }
        }

        /**
         * Appends the row id as the last path segment, so id 5 gives the favorites URI ending in
         * "/favorites/5".
         */
        public static Uri getContentUri(long id) {
            return Uri.parse("content://com.DrataLin.moe.launcher.settings/favorites/" + id);
        }

        /**
         * The suffix is appended with no separator, so it must bring its own leading "/" or other
         * delimiter; "/join" gives a URI ending in "/favorites/join".
         */
        public static Uri getJoinContentUri(String suffix) {
            return Uri.parse("content://com.DrataLin.moe.launcher.settings/favorites" + suffix);
        }
    }

    /**
     * Resolves the name inside the app's database directory through getDatabasePath; the file is
     * neither created nor checked for existence.
     */
    public static String getDownloadInstallInfoPath(Context context) {
        return context.getDatabasePath("download_install_info.txt").getAbsolutePath();
    }

    /**
     * Same as the install info path, for the file that records removed component information in
     * the database directory.
     */
    public static String getRemovedComponentInfoPath(Context context) {
        return context.getDatabasePath("removed_component_info.txt").getAbsolutePath();
    }
}
