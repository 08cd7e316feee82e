// Stand-in for the vendor ROM's miui.provider.AppCornerProviderHelper. A stock device has no app
// corner, so no package is allowed in it.
package miui.provider;

import android.content.Context;

public class AppCornerProviderHelper {
    public static boolean isAllowed(Context context, String packageName) {
        return false;
    }
}
