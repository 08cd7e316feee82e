/*
 * Gadget metadata for a clock backed by an optional MamlClock_2x4 record, whose content path,
 * preview file and title replace the GadgetInfo values. Each getter falls back to the superclass
 * when mClock is null. The preview and title also fall back when the clock's own value is empty or
 * can't be used.
 */
package com.miui.home.launcher.gadget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.miui.home.launcher.util.StorageMamlClockHelper;

import java.io.File;

public class ThemeClockGadgetInfo extends GadgetInfo
{
  private StorageMamlClockHelper.MamlClock_2x4 mClock;
  
  public ThemeClockGadgetInfo(int gadgetId, int categoryId, int categoryTitleRes, int titleRes, int previewRes, int spanX, int spanY, StorageMamlClockHelper.MamlClock_2x4 clock)
  {
    super(gadgetId, categoryId, categoryTitleRes, titleRes, previewRes, spanX, spanY);
    this.mClock = clock;
  }
  
  public String getContentPath()
  {
    // With no clock attached this returns null rather than a default path, so callers must handle
    // null.
    if (this.mClock != null) {
      return this.mClock.contentPath;
    }
    return null;
  }
  
  public Drawable getPreviewImage(Context context)
  {
    if (this.mClock == null) {
      return super.getPreviewImage(context);
    }
    Drawable previewImage = null;
    String previewPath = this.mClock.previewPath;
    // The path must be non-empty and the file must exist before decoding. decodeFile returns null
    // for a file it cannot decode, which also leads to the default preview below.
    if (!TextUtils.isEmpty(previewPath) && new File(previewPath).exists()) {
      Bitmap bitmap = BitmapFactory.decodeFile(previewPath);
      if (bitmap != null) {
        previewImage = new BitmapDrawable(context.getResources(), bitmap);
      }
    }
    // Fall back to the default preview when the clock has none
    if (previewImage == null) {
      previewImage = super.getPreviewImage(context);
    }
    return previewImage;
  }
  
  public String getTitle(Context context)
  {
    if (this.mClock != null)
    {
      String title = this.mClock.getTitle();
      if (!TextUtils.isEmpty(title)) {
        return title;
      }
    }
    return super.getTitle(context);
  }
}
