// Stand-in for the vendor ROM's MAML theme engine (miui.maml.FancyDrawable): a themed, animated icon. With no
// renderer it draws nothing and has no quiet or start frame.
package miui.maml;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class FancyDrawable extends Drawable {
    private final ScreenElementRoot mRoot;

    public FancyDrawable(ScreenElementRoot root) {
        mRoot = root;
    }

    public ScreenElementRoot getRoot() {
        return mRoot;
    }

    public Drawable getQuietDrawable() {
        return null;
    }

    public Drawable getStartDrawable() {
        return null;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }
}
