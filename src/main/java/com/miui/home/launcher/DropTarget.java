/*
 * Interface for a view that can receive dragged items. It covers three things: a hit area given as
 * a rect, a view and screen position; enter, over and exit notifications while a drag moves; and
 * accept, start, drop and completion calls when the item is released.
 */
package com.miui.home.launcher;

import android.graphics.Rect;
import android.view.View;

public interface DropTarget {
    boolean acceptDrop(DragObject dragObject);

    DropTarget getDropTargetDelegate(DragObject dragObject);

    void getHitRect(Rect rect);

    View getHitView();

    int getLeft();

    void getLocationOnScreen(int[] iArr);

    int getTop();

    boolean isDropEnabled();

    void onDragEnter(DragObject dragObject);

    void onDragExit(DragObject dragObject);

    void onDragOver(DragObject dragObject);

    boolean onDrop(DragObject dragObject);

    void onDropCompleted();

    void onDropStart(DragObject dragObject);
}
