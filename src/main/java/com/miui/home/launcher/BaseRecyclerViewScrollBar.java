/*
 * Abstract bar whose subclasses draw it and manage its thumb; BaseRecyclerView.setScrollBar hands
 * it the list through setUp.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A scroll bar view drawn beside a {@link BaseRecyclerView}.
 */
public abstract class BaseRecyclerViewScrollBar extends View {

    public BaseRecyclerViewScrollBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Receives the list it serves. It is called each time setScrollBar is given a non-null bar.
     */
    public abstract void setUp(BaseRecyclerView rv);

    public abstract void setDetachThumbOnFastScroll();

    public abstract boolean isThumbDetached();

    public abstract void reattachThumbToScroll();
}
