// Stand-in for the vendor ROM's android.provider.MiuiSettings: booleans and strings kept as 1/0
// and text in the stock Settings.System / Settings.Global tables. A stock device has no force touch
// and no cloud-pushed settings, so those read as off / their defaults.
package android.provider;

import android.content.ContentResolver;
import android.content.Context;

public class MiuiSettings {
    public static class System {
        public static boolean getBoolean(ContentResolver resolver, String key, boolean defaultValue) {
            return Settings.System.getInt(resolver, key, defaultValue ? 1 : 0) != 0;
        }

        public static boolean putBoolean(ContentResolver resolver, String key, boolean value) {
            return Settings.System.putInt(resolver, key, value ? 1 : 0);
        }

        public static String getString(ContentResolver resolver, String key) {
            return Settings.System.getString(resolver, key);
        }

        public static boolean putString(ContentResolver resolver, String key, String value) {
            return Settings.System.putString(resolver, key, value);
        }

        public static boolean getBooleanForUser(ContentResolver resolver, String key, boolean defaultValue, int userId) {
            return Settings.System.getIntForUser(resolver, key, defaultValue ? 1 : 0, userId) != 0;
        }

        public static boolean putBooleanForUser(ContentResolver resolver, String key, boolean value, int userId) {
            return Settings.System.putIntForUser(resolver, key, value ? 1 : 0, userId);
        }
    }

    public static class Global {
        public static boolean getBoolean(ContentResolver resolver, String key) {
            return Settings.Global.getInt(resolver, key, 0) != 0;
        }
    }

    public static class ForceTouch {
        public static boolean isEnabled(Context context) {
            return false;
        }
    }

    public static class SettingsCloudData {
        public static boolean getCloudDataBoolean(ContentResolver resolver, String moduleName, String key, boolean defaultValue) {
            return defaultValue;
        }

        public static long getCloudDataLong(ContentResolver resolver, String moduleName, String key, long defaultValue) {
            return defaultValue;
        }
    }
}
