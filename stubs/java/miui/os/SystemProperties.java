// Stand-in for the vendor ROM's miui.os.SystemProperties: reads android.os.SystemProperties.
package miui.os;

public class SystemProperties {
    public static String get(String key, String defaultValue) {
        return android.os.SystemProperties.get(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return android.os.SystemProperties.getInt(key, defaultValue);
    }
}
