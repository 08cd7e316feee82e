package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.miui.home.launcher.util.TouchController;
import com.miui.home.launcher.util.Utilities;

import java.util.ArrayList;

/**
 * The launcher's top view. Its touch controllers see every touch before the children; the first
 * one that claims a gesture gets the rest of it, and the children get a cancel.
 */
public class DragLayer extends FrameLayout {
    private final ArrayList<TouchController> mTouchControllers = new ArrayList<>();
    private TouchController mActiveController;

    public DragLayer(Context context) {
        this(context, null);
    }

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(DragController dragController) {
        dragController.setDragLayer(this);
        mTouchControllers.add(0, dragController);
    }

    public void addTouchController(TouchController controller) {
        mTouchControllers.add(controller);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mActiveController = null;
        }
        if (mActiveController == null) {
            for (TouchController controller : mTouchControllers) {
                if (controller.onControllerInterceptTouchEvent(ev)) {
                    mActiveController = controller;
                    if (action != MotionEvent.ACTION_DOWN) {
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    break;
                }
            }
        }
        if (mActiveController != null) {
            boolean handled = mActiveController.onControllerTouchEvent(ev);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mActiveController = null;
            }
            return handled || action != MotionEvent.ACTION_DOWN;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Writes the top-left of a descendant, in this layer's coordinates, into loc and returns the
     * descendant's total scale. includeRootScroll also counts the descendant's own scroll.
     */
    public float getLocationInDragLayer(View descendant, int[] loc, boolean includeRootScroll) {
        loc[0] = 0;
        loc[1] = 0;
        return Utilities.getDescendantCoordRelativeToAncestor(descendant, this, loc, includeRootScroll, false);
    }
}
