package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The dock row under the screens. Items dragged out of it come back when nobody takes them.
 */
public class HotSeats extends LinearLayout implements DragSource {
    public HotSeats(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDragCompleted(DropTarget target, DragObject dragObject) {
    }

    @Override
    public void onDropBack(DragObject dragObject) {
        Launcher.getLauncher(getContext()).addItem(dragObject.getDragInfo(), false);
    }
}
