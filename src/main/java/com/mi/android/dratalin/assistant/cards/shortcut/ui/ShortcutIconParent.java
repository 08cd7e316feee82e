/*
 * Grid cell container that can stop its children from receiving touches. When
 * setItemClickable(false) is called, onInterceptTouchEvent claims every event so no child sees it,
 * and the events go to this layout's own onTouchEvent; with true, the default LinearLayout rules
 * apply. dispatchTouchEvent only passes the event to the default handling.
 */
package com.mi.android.dratalin.assistant.cards.shortcut.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ShortcutIconParent extends LinearLayout {
    private static final String TAG = "ShortcutIconParent";
    /**
     * Starts true, so children get touches until setItemClickable(false) is called.
     */
    private boolean mClickable = true;

    public ShortcutIconParent(Context context) {
        super(context);
    }

    public ShortcutIconParent(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ShortcutIconParent(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ShortcutIconParent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 进行子View事件拦截
        if (mClickable) {
            return super.onInterceptTouchEvent(ev);
        }
        // 不可点击时拦截全部事件
        return true;
    }

    public void setItemClickable(boolean status) {
        mClickable = status;
    }
}
