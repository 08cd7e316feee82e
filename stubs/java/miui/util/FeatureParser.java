// Stand-in for the vendor ROM's device feature table miui.util.FeatureParser. A stock device has no
// such table, so every feature reads as its default.
package miui.util;

public class FeatureParser {
    public static boolean getBoolean(String name, boolean defaultValue) {
        return defaultValue;
    }

    public static float getFloat(String name, float defaultValue) {
        return defaultValue;
    }
}
