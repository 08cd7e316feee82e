/*
 * Immutable description of one gadget kind: its id, picker category, title and preview resources,
 * and cell span. The constructor also sets the inherited span and item type, so the same object
 * can serve as a home-screen item.
 */
package com.miui.home.launcher.gadget;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.miui.home.launcher.ItemInfo;
import com.miui.home.launcher.LauncherSettings;

/**
 * A gadget kind as the picker lists it and as the home screen stores it (item type 5).
 */
public class GadgetInfo extends ItemInfo {
    private final int mGadgetId;
    private final int mCategoryId;
    private final int mCategoryTitleRes;
    private final int mTitleRes;
    private final int mPreviewRes;

    public GadgetInfo(int gadgetId, int categoryId, int categoryTitleRes, int titleRes, int previewRes, int spanX, int spanY) {
        mGadgetId = gadgetId;
        mCategoryId = categoryId;
        mCategoryTitleRes = categoryTitleRes;
        mTitleRes = titleRes;
        mPreviewRes = previewRes;
        this.spanX = spanX;
        this.spanY = spanY;
        itemType = LauncherSettings.Favorites.ITEM_TYPE_GADGET;
    }

    public int getGadgetId() {
        return mGadgetId;
    }

    public int getCategoryId() {
        return mCategoryId;
    }

    /**
     * Resolved on each call against the given context, so the text follows that context's locale.
     */
    public String getCategoryTitle(Context context) {
        return context.getString(mCategoryTitleRes);
    }

    public String getTitle(Context context) {
        return context.getString(mTitleRes);
    }

    public Drawable getPreviewImage(Context context) {
        return context.getResources().getDrawable(mPreviewRes);
    }

    /**
     * Returns the same drawable as the preview, because a gadget kind has no separate icon
     * resource.
     */
    public Drawable getIcon(Context context) {
        return context.getResources().getDrawable(mPreviewRes);
    }
}
