// Stand-in for the vendor ROM's theme icon store miui.content.res.IconCustomizer. A stock device
// has no theme icons, so every lookup finds none.
package miui.content.res;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class IconCustomizer {
    public static Bitmap getRawIcon(String fileName) {
        return null;
    }

    public static BitmapDrawable getRawIconDrawable(String fileName) {
        return null;
    }
}
