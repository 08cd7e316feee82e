// Stand-in for the vendor ROM's miui.content.pm.PreloadedAppPolicy. A stock device preloads no
// apps whose data the ROM protects.
package miui.content.pm;

import android.content.Context;

public class PreloadedAppPolicy {
    public static boolean isProtectedDataApp(Context context, String packageName, int userId) {
        return false;
    }
}
