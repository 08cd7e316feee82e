package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The strip of screen thumbnails shown while an item is dragged in edit mode; each thumbnail is a
 * drop target for its screen. Screens themselves are not dragged out of it.
 */
public class WorkspaceThumbnailView extends LinearLayout implements DragSource {
    public WorkspaceThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDragCompleted(DropTarget target, DragObject dragObject) {
    }

    @Override
    public void onDropBack(DragObject dragObject) {
    }
}
