// Stand-in for the vendor ROM's MAML theme engine (miui.maml.util.AppIconsHelper). A stock device has no theme
// icons, so there is none to give and callers keep the app's own icon.
package miui.maml.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;

public class AppIconsHelper {
    public static Drawable getIconDrawable(Context context, String packageName, String className, long time) {
        return null;
    }

    public static Drawable getIconDrawable(Context context, String packageName, String className, long time, UserHandle user) {
        return null;
    }
}
