/*
 * Menu row view that inflates nf_item_pop into itself and binds its title text and divider; the
 * menus set the selected state and divider visibility for each row.
 */
package com.mi.android.newsflow.pop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mi.android.newsflow.R;

public class PopItem extends RelativeLayout {
    private ImageView mIcon;
    private View mSplitLine;
    private TextView mTitleView;

    public PopItem(Context context) {
        this(context, null);
    }

    public PopItem(Context context, AttributeSet attrs) {
        // Every constructor path ends in the three-argument one, so init always inflates and binds
        // the views before any setter runs.
        this(context, attrs, 0);
    }

    public PopItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.nf_item_pop, this);
        this.mTitleView = (TextView)this.findViewById(R.id.text);
        this.mSplitLine = this.findViewById(R.id.news_flow_split);
    }

    public void hideSplitLine() {
        this.mSplitLine.setVisibility(GONE);
    }

    @Override
    public void setSelected(boolean selected) {
        // The framework passes the selected state down to the inflated children, so
        // state-dependent drawables or colors there can follow it.
        super.setSelected(selected);
    }

    public void setTitle(String title) {
        this.mTitleView.setText(title);
    }

    public void showSplitLine() {
        this.mSplitLine.setVisibility(VISIBLE);
    }
}
