package com.miui.home.launcher.dragndrop;

/**
 * How a drag started from the drawer behaves. With a deferred start the drag begins only once the
 * finger has moved, so a long press alone can show the icon's shortcut menu instead.
 */
public class DragOptions {
    public boolean deferDragStart = false;
}
