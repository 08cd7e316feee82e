/*
 * Finds two inflated children by id, a content view and a reveal view, and gives the reveal view
 * one ColorDrawable as its background once inflation ends. Colour changes go through that same
 * drawable, so the reveal view repaints without a new background being set.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.miui.home.R;

/**
 * A container with a reveal view drawn behind its content view. The reveal view carries the
 * background colour; the content view holds the container's children.
 */
public class BaseContainerView extends FrameLayout {
    protected Drawable mBaseDrawable;
    private View mRevealView;
    private View mContent;

    public BaseContainerView(Context context) {
        this(context, null);
    }

    public BaseContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // If a subclass replaces this, it must stay a ColorDrawable, since setRevealDrawableColor
        // casts it.
        mBaseDrawable = new ColorDrawable(Color.WHITE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContent = findViewById(R.id.main_content);
        mRevealView = findViewById(R.id.reveal_view);
        // Needs a child with id reveal_view in the inflated layout; without one, mRevealView is
        // null and the base updateBackground throws.
        updateBackground(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    /**
     * The paddings are unused here, so a subclass that overrides this can size the background with
     * them.
     */
    protected void updateBackground(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        mRevealView.setBackground(mBaseDrawable);
    }

    public void setRevealDrawableColor(int color) {
        ((ColorDrawable) mBaseDrawable).setColor(color);
        mRevealView.invalidate();
    }

    public final View getContentView() {
        return mContent;
    }

    public final View getRevealView() {
        return mRevealView;
    }
}
