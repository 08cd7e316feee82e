/*
 * One entry in a widget list, a LinearLayout whose title, preview image and span views are bound
 * once inflation finishes, plus a preview flag for code around it to set and read. The view fields
 * stay null until onFinishInflate, so releaseMemory works only on inflated cells.
 */
package com.miui.home.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.home.R;

public class WidgetCell extends LinearLayout{
    public ImageView mItemPreview;
    public TextView mItemTitle;
    public TextView mSpan;
    private boolean mIsPreview;

    public WidgetCell(Context context) {
        super(context);
    }

    public WidgetCell(Context context, AttributeSet set) {
        super(context, set);
    }

    public WidgetCell(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
    }

    public boolean isPreview() {
        return mIsPreview;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.mItemTitle = (TextView) findViewById(R.id.item_title);
        // A selected TextView is one that can run marquee scrolling, if its layout sets marquee
        // ellipsizing.
        this.mItemTitle.setSelected(true);
        this.mItemPreview = (ImageView) findViewById(R.id.item_preview);
        this.mSpan = (TextView) findViewById(R.id.item_span);
    }

    /**
     * Clears text, image, tag and click listener so that a reused or discarded cell holds no
     * references to its previous item.
     */
    public void releaseMemory() {
        this.mItemTitle.setText(null);
        this.mItemPreview.setImageDrawable(null);
        this.mSpan.setText(null);
        setTag(null);
        setOnClickListener(null);
    }

    public void setIsPreview(boolean isPreview) {
        this.mIsPreview = isPreview;
    }
}
