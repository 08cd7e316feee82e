// Stand-in for the vendor ROM's com.miui.internal.transition.MiuiAppTransitionAnimationSpec: the
// icon bitmap and its rect that an app-launch animation starts from.
package com.miui.internal.transition;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class MiuiAppTransitionAnimationSpec {
    public final Bitmap mBitmap;
    public final Rect mRect;

    public MiuiAppTransitionAnimationSpec(Bitmap bitmap, Rect rect) {
        mBitmap = bitmap;
        mRect = rect;
    }
}
