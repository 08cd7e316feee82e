/*
 * Holds one DragObject at a time. startDrag builds the drag views and notifies listeners; moves
 * then update positions and give targets enter, over and exit calls; release or cancel ends in
 * finishDrag. finishDrag tells each source the outcome, removes leftover views and clears the
 * drag. setDragLayer must be called before a drag starts.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.miui.home.launcher.util.TouchController;

import java.util.ArrayList;

/**
 * Runs a drag: the drag layer hands it every touch while a drag is on. It moves the drag views,
 * tells drop targets when the finger enters, moves over and leaves them, and on release drops the
 * items one by one on the target under the finger. Items the target refuses go back to their
 * source.
 */
public class DragController implements TouchController {
    private final Context mContext;
    private DragLayer mDragLayer;
    private final ArrayList<DropTarget> mDropTargets = new ArrayList<>();
    private final ArrayList<DragListener> mListeners = new ArrayList<>();
    private DragObject mDragObject;
    private DropTarget mLastDropTarget;
    /**
     * These scratch buffers are shared by startDrag and findDropTarget; their contents hold only
     * until the next call that uses them.
     */
    private final int[] mCoordinatesTemp = new int[2];
    private final Rect mRectTemp = new Rect();

    public interface DragListener {
        void onDragStart(DragObject dragObject);

        void onDragEnd();
    }

    public DragController(Context context) {
        mContext = context;
    }

    public void setDragLayer(DragLayer dragLayer) {
        mDragLayer = dragLayer;
    }

    public void addDropTarget(DropTarget target) {
        mDropTargets.add(target);
    }

    public void removeDropTarget(DropTarget target) {
        mDropTargets.remove(target);
    }

    public void addDragListener(DragListener listener) {
        mListeners.add(listener);
    }

    public void removeDragListener(DragListener listener) {
        mListeners.remove(listener);
    }

    public boolean isDragging() {
        return mDragObject != null;
    }

    public DragObject startDrag(View view, ItemInfo info, DragSource source, int x, int y) {
        return startDrag(new View[]{view}, new ItemInfo[]{info}, new DragSource[]{source}, x, y);
    }

    /**
     * x and y are the finger in drag-layer coordinates; each view keeps its offset to the finger.
     */
    public DragObject startDrag(View[] views, ItemInfo[] infos, DragSource[] sources, int x, int y) {
        DragObject d = new DragObject(false);
        int[] loc = mCoordinatesTemp;
        for (int i = 0; i < views.length; i++) {
            DragView dragView = new DragView(mContext, views[i]);
            mDragLayer.getLocationInDragLayer(views[i], loc, true);
            // This is the offset from the view's top-left to the finger: a view at (100, 200)
            // grabbed at (130, 260) gets (30, 60) and keeps that grab point under the finger.
            dragView.setDragVisualizeOffset(x - loc[0], y - loc[1]);
            dragView.show(mDragLayer, x, y);
            d.add(infos[i], sources[i], dragView);
        }
        d.x = x;
        d.y = y;
        mDragObject = d;
        mLastDropTarget = null;
        // The loop runs over a copy, so a listener can remove itself inside the callback without
        // breaking it.
        for (DragListener listener : new ArrayList<>(mListeners)) {
            listener.onDragStart(d);
        }
        return d;
    }

    /**
     * A drag the launcher makes itself for checked items: no finger, no drag layer pictures moving.
     */
    public DragObject createAutoDragObject(View[] views, ItemInfo[] infos, DragSource[] sources) {
        DragObject d = new DragObject(true);
        for (int i = 0; i < views.length; i++) {
            d.add(infos[i], sources[i], new DragView(mContext, views[i]));
        }
        return d;
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        // Claims every gesture while a drag is on, so the drag layer routes the rest of the
        // touches here.
        return isDragging();
    }

    @Override
    public boolean onControllerTouchEvent(MotionEvent ev) {
        if (!isDragging()) {
            return false;
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                handleMove(x, y);
                break;
            case MotionEvent.ACTION_UP:
                // Moving first brings the positions and the hovered target up to the release point
                // before the drop looks for its target.
                handleMove(x, y);
                drop(x, y);
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelDrag();
                break;
        }
        return true;
    }

    private void handleMove(int x, int y) {
        DragObject d = mDragObject;
        d.x = x;
        d.y = y;
        for (int i = 0; i < d.getDraggingSize(); i++) {
            d.getDragView(i).move(x, y);
        }
        DropTarget target = findDropTarget(x, y);
        // Exit and enter fire only when the target under the finger changes; over fires on every
        // move while a target is hovered.
        if (target != mLastDropTarget) {
            if (mLastDropTarget != null) {
                mLastDropTarget.onDragExit(d);
            }
            if (target != null) {
                target.onDragEnter(d);
            }
        }
        if (target != null) {
            target.onDragOver(d);
        }
        mLastDropTarget = target;
    }

    private DropTarget findDropTarget(int x, int y) {
        Rect r = mRectTemp;
        int[] loc = mCoordinatesTemp;
        // The search runs from the last added target backwards, so a later target wins where hit
        // areas overlap.
        for (int i = mDropTargets.size() - 1; i >= 0; i--) {
            DropTarget target = mDropTargets.get(i);
            View hitView = target.getHitView();
            if (!target.isDropEnabled() || hitView == null || !hitView.isShown()) {
                continue;
            }
            float scale = mDragLayer.getLocationInDragLayer(hitView, loc, true);
            // The hit rectangle uses the view's total scale: a view 200 px wide at scale 0.5
            // covers 100 px from its left.
            r.set(loc[0], loc[1], (int) (loc[0] + hitView.getWidth() * scale), (int) (loc[1] + hitView.getHeight() * scale));
            if (r.contains(x, y)) {
                // A target may hand the drop to another target; if it returns null, the target
                // takes the drop itself.
                DropTarget delegate = target.getDropTargetDelegate(mDragObject);
                return delegate != null ? delegate : target;
            }
        }
        return null;
    }

    private void drop(int x, int y) {
        DragObject d = mDragObject;
        DropTarget target = findDropTarget(x, y);
        int count = d.getDraggingSize();
        // The array starts all false, so with no target or a refused drop every item goes back to
        // its source.
        boolean[] accepted = new boolean[count];
        if (target != null && target.acceptDrop(d)) {
            target.onDropStart(d);
            for (int i = 0; i < count; i++) {
                // mCurrent picks the item that DragObject's no-index getters return during this
                // onDrop.
                d.mCurrent = i;
                accepted[i] = target.onDrop(d);
                // With removeDragViewsAtLast set, the views stay until finishDrag removes those
                // still in the drag layer.
                if (!d.removeDragViewsAtLast) {
                    d.getDragView(i).remove();
                }
            }
            target.onDropCompleted();
        }
        finishDrag(target, accepted);
    }

    public void cancelDrag() {
        if (isDragging()) {
            // An all-false array sends every item back to its source.
            finishDrag(null, new boolean[mDragObject.getDraggingSize()]);
        }
    }

    private void finishDrag(DropTarget target, boolean[] accepted) {
        DragObject d = mDragObject;
        // The last hovered target gets its exit before the sources hear the outcome.
        if (mLastDropTarget != null) {
            mLastDropTarget.onDragExit(d);
        }
        mLastDropTarget = null;
        for (int i = 0; i < d.getDraggingSize(); i++) {
            d.mCurrent = i;
            if (accepted[i]) {
                d.getDragSource(i).onDragCompleted(target, d);
            } else {
                d.getDragSource(i).onDropBack(d);
            }
        }
        for (int i = 0; i < d.getDraggingSize(); i++) {
            // views the drop handed on (the uninstall dialog) have left the drag layer
            if (d.getDragView(i).getParent() == mDragLayer) {
                d.getDragView(i).remove();
            }
        }
        // The drag is cleared before onDragEnd, so listeners already see isDragging return false.
        mDragObject = null;
        for (DragListener listener : new ArrayList<>(mListeners)) {
            listener.onDragEnd();
        }
    }
}
