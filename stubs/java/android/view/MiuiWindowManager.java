// Stand-in for the vendor ROM's android.view.MiuiWindowManager. A stock device adds no window
// layers of its own, so a layer maps to itself.
package android.view;

import android.content.Context;

public class MiuiWindowManager {
    public static int getLayer(Context context, int layer) {
        return layer;
    }
}
