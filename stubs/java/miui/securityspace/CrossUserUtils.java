// Stand-in for the vendor ROM's miui.securityspace.CrossUserUtils. A stock device has no second
// space and no air space.
package miui.securityspace;

import android.content.Context;

public class CrossUserUtils {
    public static boolean hasSecondSpace(Context context) {
        return false;
    }

    public static boolean isAirSpace(Context context, int userId) {
        return false;
    }
}
