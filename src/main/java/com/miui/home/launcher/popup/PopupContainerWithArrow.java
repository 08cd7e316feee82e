package com.miui.home.launcher.popup;

import android.view.View;

import com.miui.home.launcher.dragndrop.DragOptions;

/**
 * The long-press menu of an app icon. The drawer asks it for the options of a drag; the drag
 * starts at once, as no shortcut menu is shown over the icon.
 */
public class PopupContainerWithArrow {

    public static DragOptions createDragOptionAndShowShortcutIfNeed(View icon) {
        return new DragOptions();
    }
}
