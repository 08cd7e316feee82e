package com.miui.home.launcher;

/**
 * Where a dragged item came from. After a drop the source hears either that a target took the
 * item or that it must take the item back.
 */
public interface DragSource {
    void onDragCompleted(DropTarget target, DragObject dragObject);

    void onDropBack(DragObject dragObject);
}
