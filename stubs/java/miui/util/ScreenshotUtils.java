// Stand-in for the vendor ROM's miui.util.ScreenshotUtils. Only the system may take screenshots on
// a stock device, so none is returned.
package miui.util;

import android.content.Context;
import android.graphics.Bitmap;

public class ScreenshotUtils {
    public static Bitmap getScreenshot(Context context, float scale, int rotation, int length, boolean isLandscape) {
        return null;
    }
}
