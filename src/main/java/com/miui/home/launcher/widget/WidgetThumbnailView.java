/*
 * Lists the widget picker's items and turns a tap or a long-press on a cell into adding that item
 * to the home screen. resetAdapter creates the WidgetsListAdapter on first use, handing it this
 * view and the launcher, so setLauncher has to come first. A tap adds the item with no drop point
 * (-1, -1). A long-press starts a drag through the DragController with this view as source, and
 * onDropBack adds the item where it was released when that point lies above or below the list.
 * mLoc is a scratch buffer used by both location lookups.
 */
package com.miui.home.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.miui.home.launcher.DragController;
import com.miui.home.launcher.DragObject;
import com.miui.home.launcher.DragSource;
import com.miui.home.launcher.DropTarget;
import com.miui.home.launcher.ItemInfo;
import com.miui.home.launcher.Launcher;

/**
 * The widget picker's rows (toggles, own shortcuts, gadgets, app widgets...). Tapping a cell adds
 * its item to the current home screen; long-pressing it starts a drag that may end on the screen.
 */
public class WidgetThumbnailView extends ListView implements View.OnClickListener, View.OnLongClickListener, DragSource {
    /**
     * Null until the first resetAdapter; setScreenType and releaseMemory skip it until then.
     */
    private WidgetsListAdapter mAdapter;
    private Launcher mLauncher;
    private DragController mDragController;
    /**
     * Kept so that an adapter created later starts with the same screen type.
     */
    private int mScreenType;
    /**
     * Output buffer for getLocationInDragLayer: [0] is x and [1] is y, in drag-layer coordinates.
     * Reused on every lookup instead of allocating a new array.
     */
    private final int[] mLoc = new int[2];

    public WidgetThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLauncher(Launcher launcher) {
        mLauncher = launcher;
    }

    public void setDragController(DragController dragController) {
        mDragController = dragController;
    }

    public void setScreenType(int screenType) {
        mScreenType = screenType;
        if (mAdapter != null) {
            mAdapter.setScreenType(screenType);
        }
    }

    /**
     * Lists everything again, e.g. after packages changed.
     */
    public void resetAdapter() {
        if (mAdapter == null) {
            mAdapter = new WidgetsListAdapter(getContext(), this, mLauncher, this);
            mAdapter.setScreenType(mScreenType);
            setAdapter(mAdapter);
        }
        // The item list is recomputed by initAllItems on every reset and handed straight to
        // buildAllViews before the list is told to redraw.
        mAdapter.buildAllViews(mAdapter.initAllItems());
        mAdapter.notifyDataSetChanged();
    }

    public void releaseMemory() {
        if (mAdapter != null) {
            mAdapter.releaseMemory();
        }
    }

    @Override
    public void onClick(View v) {
        // Cells whose tag is not an ItemInfo, including a null tag, are ignored.
        if (v.getTag() instanceof ItemInfo) {
            mLauncher.addItemFromWidgetPicker((ItemInfo) v.getTag(), -1, -1);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the press to the list's normal handling; no second drag starts
        // while one is running.
        if (!(v.getTag() instanceof ItemInfo) || mDragController.isDragging()) {
            return false;
        }
        mLauncher.getDragLayer().getLocationInDragLayer(v, mLoc, true);
        // The drag is anchored at the cell's centre: a cell at (100, 400) sized 200x120 starts at
        // (200, 460).
        mDragController.startDrag(v, (ItemInfo) v.getTag(), this, mLoc[0] + v.getWidth() / 2, mLoc[1] + v.getHeight() / 2);
        return true;
    }

    @Override
    public void onDragCompleted(DropTarget target, DragObject dragObject) {
    }

    /**
     * No target took the item: released outside the picker, it goes onto the home screen there.
     */
    @Override
    public void onDropBack(DragObject dragObject) {
        // Gets this list's own top edge in the same coordinates as the drop point.
        mLauncher.getDragLayer().getLocationInDragLayer(this, mLoc, true);
        // Only y is tested, against the span [top, top + height]. With top 600 and height 1200, a
        // drop at y 500 adds the item and a drop at y 1000 does not.
        if (dragObject.y < mLoc[1] || dragObject.y > mLoc[1] + getHeight()) {
            mLauncher.addItemFromWidgetPicker(dragObject.getDragInfo(), dragObject.x, dragObject.y);
        }
    }
}
