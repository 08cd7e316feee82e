/*
 * Wraps one CellLayout that fills the whole frame; it is built in the constructor and handed out
 * through getCellLayout.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A page of the Workspace, holding that screen's CellLayout.
 */
public class CellScreen extends FrameLayout {
    private final CellLayout mCellLayout;

    public CellScreen(Context context) {
        super(context);
        mCellLayout = new CellLayout(context);
        // The bottom padding reads 0 until DeviceConfig.init has set it.
        mCellLayout.setPadding(0, 0, 0, DeviceConfig.getWorkspaceCellPaddingBottom());
        addView(mCellLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public CellLayout getCellLayout() {
        return mCellLayout;
    }
}
