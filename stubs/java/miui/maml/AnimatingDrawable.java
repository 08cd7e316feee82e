// Stand-in for the vendor ROM's MAML theme engine (miui.maml.AnimatingDrawable): an icon that turns into a
// FancyDrawable once the theme is loaded. With no renderer it never does, and draws nothing.
package miui.maml;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class AnimatingDrawable extends Drawable {
    public Drawable getFancyDrawable() {
        return null;
    }

    public Drawable getStartDrawable() {
        return null;
    }

    public void clear() {
    }

    public void sendCommand(String command) {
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
