// Stand-in for the vendor ROM's miui.graphics.BitmapUtil: the bitmap's pixels as raw bytes, row by
// row (getRowBytes per row).
package miui.graphics;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class BitmapUtil {
    public static byte[] getBuffer(Bitmap bitmap) {
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getRowBytes() * bitmap.getHeight());
        bitmap.copyPixelsToBuffer(buffer);
        return buffer.array();
    }
}
