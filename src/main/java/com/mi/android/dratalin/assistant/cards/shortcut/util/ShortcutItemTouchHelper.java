/*
 * Handles drag reordering in the shortcut grid through ItemTouchHelper. A long press starts a
 * drag, and swiping is off. Items can move in every direction, but only when the list uses a
 * GridLayoutManager, and empty slots never move. The optional ITouchMoveCallback hears about each
 * accepted move with adapter positions (onMove), about the start of a drag (onMoveStart), and
 * about each completed move step (onMoveEnd). Without a callback, moves are still accepted but
 * nobody is told.
 */
package com.mi.android.dratalin.assistant.cards.shortcut.util;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.mi.android.dratalin.assistant.interfaces.ITouchMoveCallback;
import com.mi.android.dratalin.assistant.util.Constants;
import com.mi.android.dratalin.assistant.util.PALog;

public class ShortcutItemTouchHelper extends ItemTouchHelper.Callback {

    private static final String TAG = "ShortcutItemTouchHelper";
    /**
     * The callback may be null. Each call to it is guarded, so a missing callback only silences
     * the notifications.
     */
    private ITouchMoveCallback mTouchMoveCallback;

    @Override
    public boolean isLongPressDragEnabled() {
        // A long press starts a drag on any item that getMovementFlags does not lock.
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // Swiping is disabled, which is why onSwiped does nothing.
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = 0;
        // Empty slots can't be moved
        if (viewHolder.getItemViewType() == Constants.Type.TYPE_EMPTY) {
            return 0;
        }
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // START and END are added alongside LEFT and RIGHT, so dragging also works in
            // right-to-left layouts.
            dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.UP | ItemTouchHelper.RIGHT | ItemTouchHelper.DOWN
                            | ItemTouchHelper.START | ItemTouchHelper.END;
        } else {
            // With any layout manager other than a grid, the drag flags are zero and no item can
            // be dragged.
            dragFlags = 0;
        }
        int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        PALog.d(TAG, "onMove() called with: recyclerView = [" + recyclerView + "], viewHolder = [" + viewHolder + "], target = [" + target + "]");
        // A move from or onto an empty slot is refused, so a dragged item can never take that
        // slot.
        if (viewHolder.getItemViewType() == Constants.Type.TYPE_EMPTY || target.getItemViewType() == Constants.Type.TYPE_EMPTY) {
            return false;
        }
        if(mTouchMoveCallback != null) {
            // This class moves no data itself. Only the callback sees the two adapter positions,
            // and returning true tells ItemTouchHelper that the move took place.
            mTouchMoveCallback.onMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }
        return true;
    }

    /**
     * Never called in practice, because isItemViewSwipeEnabled returns false and every swipe flag
     * is zero.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
        // ItemTouchHelper calls onMoved after each onMove that returned true. So onMoveEnd follows
        // every accepted step, and a drag across three cells can produce three onMove and
        // onMoveEnd pairs.
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
        if (mTouchMoveCallback != null) {
            mTouchMoveCallback.onMoveEnd();
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        PALog.d(TAG, "onSelectedChanged() called with: viewHolder = [" + viewHolder + "], actionState = [" + actionState + "]");
        if (mTouchMoveCallback != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            // This fires only when a drag begins. The release, which arrives with
            // ACTION_STATE_IDLE and a null holder, is skipped.
            mTouchMoveCallback.onMoveStart();
        }

    }

    /**
     * Passing null switches off all three notifications.
     */
    public void setTouchMoveCallback(ITouchMoveCallback touchMoveCallback) {
        mTouchMoveCallback = touchMoveCallback;
    }
}
