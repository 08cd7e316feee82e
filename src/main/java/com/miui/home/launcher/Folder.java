/*
 * Shows an open folder. bind fills the title view and builds one icon per item in the folder's
 * contents through the Launcher, and removeItem drops an item from both the data list and the
 * grid. As a drag source it does nothing after a drop or a drop-back.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.miui.home.R;

/**
 * An open folder: its title and the icons of its items. A tap on an icon starts the app.
 */
public class Folder extends GridLayout implements DragSource {
    private FolderInfo mInfo;
    private TextView mTitle;

    public Folder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void bind(FolderInfo info, TextView title) {
        mInfo = info;
        mTitle = title;
        mTitle.setText(info.getTitle(getContext()));
        // Old icons are cleared first so that binding the same grid to another folder keeps none
        // of the previous folder's items.
        removeAllViews();
        Launcher launcher = Launcher.getLauncher(getContext());
        for (ShortcutInfo item : info.contents) {
            addView(launcher.createItemIcon(this, item));
        }
    }

    public void removeItem(ShortcutInfo info) {
        // Before the first bind there is no folder to remove from.
        if (mInfo == null) {
            return;
        }
        mInfo.contents.remove(info);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Icons are matched by identity of their tag to the item, and only the first match is
            // removed.
            if (child.getTag() == info) {
                removeView(child);
                break;
            }
        }
    }

    @Override
    public void onDragCompleted(DropTarget target, DragObject dragObject) {
    }

    @Override
    public void onDropBack(DragObject dragObject) {
    }
}
