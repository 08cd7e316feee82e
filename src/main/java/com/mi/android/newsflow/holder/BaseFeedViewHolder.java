/*
 * Base view holder for feed rows. It stores the night-mode flag given at bind time, and its
 * helpers use that flag to pick light or dark colors and backgrounds and to dim loaded images.
 * Subclasses must call convert here before using the text and image helpers, or they will see the
 * previous item's mode.
 */
package com.mi.android.newsflow.holder;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.mi.android.newsflow.R;
import com.mi.android.newsflow.bean.BaseFlowItem;
import com.mi.android.newsflow.bean.NewsFlowItem;
import com.mi.android.newsflow.env.NewsApplication;
import com.mi.android.newsflow.widgeet.ResizeFrameLayout;
import com.mi.android.newsflow.widgeet.adapter.BaseQuickViewHolder;

public class BaseFeedViewHolder extends BaseQuickViewHolder {
    boolean mIsNightMode = false;
    /**
     * 4x5 ColorMatrix in row order. The fifth entry of each of the first three rows is an offset,
     * so red, green and blue are each lowered by 80 while alpha is kept.
     */
    private final float[] IMAGE_DARK_MODE = new float[]{
            1, 0, 0, 0, -80F, 0, 1, 0, 0, -80F, 0, 0, 1, 0, -80F, 0, 0, 0, 1, 0};
    BaseFeedViewHolder(View view) {
        super(view);
    }


    /**
     * Only records the mode; subclasses do the actual binding after calling this.
     */
    public void convert(BaseFlowItem item, boolean isNightMode) {
        mIsNightMode = isNightMode;
    }

    int getColor(int color) {
        return ContextCompat.getColor(getContext(), color);
    }

    @NonNull
    Context getContext() {
        return itemView.getContext();
    }

    /**
     * Null means the row asks for no extra padding.
     */
    @Nullable
    public int[] getExtraPadding() {
        return null;
    }

    protected String getSource(NewsFlowItem newsItem) {
        return newsItem.source;
    }

    public void onScrollStateChanged(int newState) {
    }


    /**
     * Skips the resize when the view id is not present in this row's layout.
     */
    protected void resizeImageView(int id, float newsFeedAspectRatio) {
        ResizeFrameLayout resizeFrameLayout = (ResizeFrameLayout) getView(id);
        if (resizeFrameLayout != null) {
            resizeFrameLayout.setRatioXY(newsFeedAspectRatio);
        }
    }

    /**
     * Clears the old drawable first so a recycled row does not show the previous image while the
     * new one loads. The filter is always set, and null is passed in day mode to remove a dark
     * filter left from an earlier bind.
     */
    void setImage(int id, String url) {
        ImageView imageView = (ImageView) getView(id);
        imageView.setImageDrawable(null);

        NewsApplication.getInstance().getImageLoader().loadImage(getContext(), imageView, url);
        imageView.setColorFilter(mIsNightMode ? new ColorMatrixColorFilter(new ColorMatrix(IMAGE_DARK_MODE)) : null);
    }

    void setItemBackground(int lightBackground, int darkBackground) {
        itemView.setBackgroundResource(!mIsNightMode ? lightBackground : darkBackground);

    }

    /**
     * Visited items use the dimmed source colors.
     */
    protected void setSource(String source, boolean isVisited) {
        if (isVisited) {
            setText(R.id.tv_source, source, R.color.nf_source_text_visited, R.color.nf_source_text_visited_night);
        } else {
            setText(R.id.tv_source, source, R.color.nf_source_text, R.color.nf_source_text_night);
        }
    }

    void setText(int id, int stringResId, int textColor, int darkTextColor) {
        String string = getContext().getString(stringResId);
        setText(id, string, textColor, darkTextColor);
    }

    /**
     * Colors are resource ids, resolved through ContextCompat against the row's context.
     */
    void setText(int id, String text, int textColor, int darkTextColor) {

        setText(id, text);

        int color = getColor(!mIsNightMode ? textColor : darkTextColor);
        setTextColor(id, color);
    }

    /**
     * An empty or null title hides the view with GONE so it takes no space. A non-empty title
     * makes it visible again, which is needed on recycled rows.
     */
    protected void setTitle(String title, boolean isVisited) {
        if (TextUtils.isEmpty(title)) {
            getView(R.id.tv_title).setVisibility(View.GONE);
        } else {
            getView(R.id.tv_title).setVisibility(View.VISIBLE);
            if (isVisited) {
                setText(R.id.tv_title, title, R.color.nf_home_news_item_title_color_visited, R.color.nf_home_news_item_title_color_visited_night);
            } else {
                setText(R.id.tv_title, title, R.color.nf_home_news_item_title_color, R.color.nf_home_news_item_title_color_night);
            }
        }
    }
}
