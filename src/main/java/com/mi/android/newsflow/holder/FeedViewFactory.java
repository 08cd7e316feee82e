/*
 * Turns an adapter view type into an inflated feed row and its NewsFeedViewHolder. Types can carry
 * a first-item marker in bits 20 to 27, which is stripped before the layout is chosen.
 */
package com.mi.android.newsflow.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mi.android.newsflow.R;
import com.mi.android.newsflow.bean.BaseFlowItem;

public class FeedViewFactory {
    private FeedViewFactory() {
    }

    /**
     * Strips the first-item marker, inflates the matching layout, gives it the shared item
     * selector background and wraps it in a NewsFeedViewHolder. An unknown type throws in
     * createView, so this method does not return null for such input.
     */
    public static BaseFeedViewHolder createHolder(ViewGroup parent, int viewType, LayoutInflater inflater) {
        int rawViewType = isFirstItem(viewType) ? getRawViewType(viewType) : viewType;
        View view = createView(parent, rawViewType, inflater);

        if (view != null) {
            view.setBackgroundResource(R.drawable.selector_news_flow_item);
        }
        return view == null ? null : new NewsFeedViewHolder(view);
    }

    /**
     * Inflates without attaching to the parent, leaving the RecyclerView to add the row. Any type
     * outside the five layout codes throws "Item not match".
     */
    public static View createView(ViewGroup parent, int rawViewType, LayoutInflater inflater) {
        View view;
        switch (rawViewType) {
            case BaseFlowItem.FlowItemType.LAYOUT_TEXT_ONLY:
                view = inflater.inflate(R.layout.nf_layout_feed_item_text_only, parent, false);
                break;

            case BaseFlowItem.FlowItemType.LAYOUT_IMAGE_LEFT:
                view = inflater.inflate(R.layout.nf_layout_feed_item_left_image, parent, false);
                break;

            case BaseFlowItem.FlowItemType.LAYOUT_IMAGE_RIGHT:
                view = inflater.inflate(R.layout.nf_layout_feed_item_right_image, parent, false);
                break;

            case BaseFlowItem.FlowItemType.LAYOUT_IMAGE_LIST:
                view = inflater.inflate(R.layout.nf_layout_feed_item_image_list, parent, false);
                break;
            case BaseFlowItem.FlowItemType.LAYOUT_IMAGE_SINGLE:
                view = inflater.inflate(R.layout.nf_layout_feed_item_single_image, parent, false);
                break;
            default:
                throw new RuntimeException("Item not match");
        }
        return view;
    }

    /**
     * XOR clears the marker 0xff00000, which is 0xff shifted left by 20. For example, 0xff00003
     * becomes 3. It is only meaningful after isFirstItem has returned true.
     */
    static int getRawViewType(int viewType) {
        return 0xff00000 ^ viewType;
    }

    /**
     * True when the bits above bit 19 equal 0xff exactly. For example, 0xff00003 >> 20 is 0xff,
     * while a plain layout code such as 3 shifts to 0.
     */
    static boolean isFirstItem(int viewType) {
        return (viewType >> 20) == 0xff;
    }
}
