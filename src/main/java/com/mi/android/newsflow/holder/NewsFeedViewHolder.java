/*
 * Binds a NewsFlowItem into any of the feed layouts. It sets the title and source, then picks
 * which image slots to resize and load from the raw layout type. The layout type is taken from the
 * adapter view type with the first-item marker removed, or from getCustomItemType when no marker
 * is present.
 */
package com.mi.android.newsflow.holder;

import android.view.View;
import android.widget.TextView;

import com.mi.android.newsflow.R;
import com.mi.android.newsflow.bean.BaseFlowItem;
import com.mi.android.newsflow.bean.NewsFlowItem;

public class NewsFeedViewHolder extends BaseFeedViewHolder {

    /**
     * Images narrower than this aspect ratio limit the title to ADAPTED_MAX_LINES.
     */
    private static final float MAX_ASPECT_RATIO_IN_FLOAT = 0.8f;
    private static final int ADAPTED_MAX_LINES = 2;

    public NewsFeedViewHolder(View view) {
        super(view);
    }

    /**
     * For example, a ratio of 0.75 sets the title to 2 lines, while 0.8 or higher leaves the
     * current line limit unchanged.
     */
    private void setTextViewMaxLines(float aspectRatioInFloat) {
        if (aspectRatioInFloat < MAX_ASPECT_RATIO_IN_FLOAT) {
            ((TextView) getView(R.id.tv_title)).setMaxLines(ADAPTED_MAX_LINES);
        }
    }

    @Override
    public void convert(BaseFlowItem item, boolean isDarkMode) {

        // Must come first so the night-mode flag is set before the color and image helpers run.
        super.convert(item, isDarkMode);

        NewsFlowItem newsItem = (NewsFlowItem) item;

        float newsFeedAspectRatio = newsItem.getNewsFeedAspectRatioInFloat();

        setTitle(newsItem.title, newsItem.isVisited);

        setSource(getSource(newsItem), newsItem.isVisited);

        int viewType = getCustomItemType();

        // The text-only layout matches no case below, so only its title and source are bound.
        int rawViewType = FeedViewFactory.isFirstItem(getItemViewType()) ? FeedViewFactory.getRawViewType(getItemViewType()) : viewType;
        switch (rawViewType) {
            case BaseFlowItem.FlowItemType.LAYOUT_IMAGE_SINGLE:
                resizeImageView(R.id.img_big_layout, newsFeedAspectRatio);
                setImage(R.id.img_big, newsItem.getImgUrl());
                break;
            case BaseFlowItem.FlowItemType.LAYOUT_IMAGE_LEFT:
                resizeImageView(R.id.img_left_layout, newsFeedAspectRatio);
                setImage(R.id.img_left, newsItem.getImgUrl());
                setTextViewMaxLines(newsFeedAspectRatio);
                break;

            case BaseFlowItem.FlowItemType.LAYOUT_IMAGE_RIGHT:

                resizeImageView(R.id.img_right_layout, newsFeedAspectRatio);
                setImage(R.id.img_right, newsItem.getImgUrl());
                setTextViewMaxLines(newsFeedAspectRatio);
                break;

            // All three slots share the one aspect ratio, and each loads its own URL.
            case BaseFlowItem.FlowItemType.LAYOUT_IMAGE_LIST:

                resizeImageView(R.id.img_left_layout, newsFeedAspectRatio);
                resizeImageView(R.id.img_middle_layout, newsFeedAspectRatio);
                resizeImageView(R.id.img_right_layout, newsFeedAspectRatio);
                setImage(R.id.img_left, newsItem.getImgLeft());
                setImage(R.id.img_middle, newsItem.getImgMiddle());
                setImage(R.id.img_right, newsItem.getImgRight());
                break;
        }
    }

    /**
     * Defaults to the adapter view type; subclasses can override it to choose a layout when no
     * first-item marker is present.
     */
    public int getCustomItemType() {
        return getItemViewType();
    }

}
