/*
 * A LinearLayout that hands any touch its children do not consume to one chosen view. With no
 * default recipient set, it behaves as a plain LinearLayout.
 */
package com.miui.home.launcher.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class LinearLayoutWithDefaultTouchRecepient extends LinearLayout {
    private View mDefaultTouchRecepient;
    private final Rect mTempRect = new Rect();

    public LinearLayoutWithDefaultTouchRecepient(Context context) {
        super(context);
    }

    public LinearLayoutWithDefaultTouchRecepient(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mDefaultTouchRecepient == null) {
            return super.dispatchTouchEvent(event);
        }
        // Children get the first chance; the default recipient only sees events for which normal
        // dispatch returned false.
        if (super.dispatchTouchEvent(event)) {
            return true;
        }
        // Forward unhandled events to the default recipient in its own coordinates
        mTempRect.set(0, 0, 0, 0);
        // Offsetting an empty rect into the recipient's coordinates yields the translation: for a
        // recipient at (40, 100) the rect becomes (-40, -100), so a touch at (50, 120) moves to
        // (10, 20). The recipient must be a descendant of this layout.
        offsetRectIntoDescendantCoords(mDefaultTouchRecepient, mTempRect);
        // The event object itself is shifted, so the caller also holds the moved position
        // afterwards.
        event.setLocation(event.getX() + ((float) mTempRect.left), event.getY() + ((float) mTempRect.top));
        return mDefaultTouchRecepient.dispatchTouchEvent(event);
    }

    public void setDefaultTouchRecepient(View defaultTouchRecepient) {
        this.mDefaultTouchRecepient = defaultTouchRecepient;
    }
}
