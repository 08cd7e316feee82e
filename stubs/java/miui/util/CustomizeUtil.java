// Stand-in for the vendor ROM's miui.util.CustomizeUtil: the display's real size.
package miui.util;

import android.graphics.Point;
import android.view.Display;

public class CustomizeUtil {
    public static void getRealSize(Display display, Point point) {
        display.getRealSize(point);
    }
}
