/*
 * Builds a pager title strip from a CommonNavigatorAdapter: the title views go in a horizontal
 * LinearLayout drawn over an indicator frame, and the whole is wrapped in a HorizontalScrollView
 * unless adjust mode is on. init builds this when the adapter is set, when the adapter reports a
 * data change, and when the strip is attached to a MagicIndicator. setAdjustMode and
 * setStartPadding therefore apply only at the next init. After each layout, onLayout records the
 * bounds of each title for the indicator. The pager callbacks recolour the titles, move the
 * indicator and scroll the selected title toward the centre.
 */
package com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;
import com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.ArrayList;
import java.util.List;

/**
 * A strip of titles with an indicator under them. In adjust mode the titles share the width;
 * otherwise the strip scrolls and keeps the selected title in view.
 */
public class CommonNavigator extends FrameLayout {
    private HorizontalScrollView mScrollView;
    private LinearLayout mTitleContainer;
    private FrameLayout mIndicatorContainer;
    private IPagerIndicator mIndicator;
    private CommonNavigatorAdapter mAdapter;
    private boolean mAdjustMode;
    private int mStartPadding;
    /**
     * The last selected page. It survives init, so rebuilt titles show the same selection; reset
     * sets it back to 0.
     */
    private int mCurrentIndex;
    private final List<PositionData> mPositionDataList = new ArrayList<>();

    /**
     * Rebuilds every view whenever the adapter reports a change.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            init();
        }
    };

    public CommonNavigator(Context context) {
        super(context);
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        if (mAdapter == adapter) {
            return;
        }
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        init();
    }

    public void setAdjustMode(boolean adjustMode) {
        mAdjustMode = adjustMode;
    }

    public void setStartPadding(int startPadding) {
        mStartPadding = startPadding;
    }

    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void reset() {
        mCurrentIndex = 0;
        // The selection is applied first, then the scroll offset is cleared, so the titles and the
        // indicator both settle on page 0 before the strip scrolls back to its start.
        onPageSelected(0);
        onPageScrolled(0, 0, 0);
        if (mScrollView != null) {
            mScrollView.scrollTo(0, 0);
        }
    }

    private void init() {
        // The old positions are dropped; the next layout fills them again.
        removeAllViews();
        mPositionDataList.clear();
        mIndicator = null;
        if (mAdapter == null) {
            return;
        }
        Context context = getContext();
        FrameLayout content = new FrameLayout(context);
        mTitleContainer = new LinearLayout(context);
        mTitleContainer.setOrientation(LinearLayout.HORIZONTAL);
        mTitleContainer.setPadding(mStartPadding, 0, 0, 0);
        mIndicatorContainer = new FrameLayout(context);
        // The indicator container is added first, so FrameLayout draws it beneath the titles.
        content.addView(mIndicatorContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // In adjust mode the titles fill the width. Otherwise they wrap their content, so the
        // scroll view has something wider than itself to scroll.
        content.addView(mTitleContainer, new FrameLayout.LayoutParams(mAdjustMode ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (mAdjustMode) {
            // With no scroll view, onPageSelected and reset skip scrolling.
            mScrollView = null;
            addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            mScrollView = new HorizontalScrollView(context);
            mScrollView.setHorizontalScrollBarEnabled(false);
            mScrollView.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            addView(mScrollView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The four values are used as left, top, right and bottom padding; null leaves each
        // title's own padding.
        int[] padding = mAdapter.getPadding(context);
        for (int i = 0, count = mAdapter.getCount(); i < count; i++) {
            IPagerTitleView titleView = mAdapter.getTitleView(context, i);
            // Titles that are not Views are skipped.
            if (titleView instanceof View) {
                View view = (View) titleView;
                if (padding != null) {
                    view.setPadding(padding[0], padding[1], padding[2], padding[3]);
                }
                // Adjust mode gives each title width 0 and weight 1, so the width is shared
                // equally: 4 titles in 400 px with no start padding get 100 px each.
                LinearLayout.LayoutParams lp = mAdjustMode
                        ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f)
                        : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mTitleContainer.addView(view, lp);
                dispatchSelection(titleView, i, count);
            }
        }
        // The end view goes after the titles. onLayout stops at the adapter count, so the end view
        // gets no position entry.
        View end = mAdapter.getViewInEnd(context);
        if (end != null) {
            mTitleContainer.addView(end);
        }
        mIndicator = mAdapter.getIndicator(context);
        if (mIndicator instanceof View) {
            mIndicatorContainer.addView((View) mIndicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null || mTitleContainer == null) {
            return;
        }
        mPositionDataList.clear();
        // Both bounds are needed, because titles that are not Views leave fewer children than the
        // adapter count.
        for (int i = 0, count = mAdapter.getCount(); i < count && i < mTitleContainer.getChildCount(); i++) {
            View v = mTitleContainer.getChildAt(i);
            PositionData data = new PositionData();
            data.mLeft = v.getLeft();
            data.mTop = v.getTop();
            data.mRight = v.getRight();
            data.mBottom = v.getBottom();
            // Measurable titles report tighter content bounds for the indicator to use; other
            // titles use their full bounds.
            if (v instanceof IMeasurablePagerTitleView) {
                IMeasurablePagerTitleView measurable = (IMeasurablePagerTitleView) v;
                data.mContentLeft = measurable.getContentLeft();
                data.mContentTop = measurable.getContentTop();
                data.mContentRight = measurable.getContentRight();
                data.mContentBottom = measurable.getContentBottom();
            } else {
                data.mContentLeft = data.mLeft;
                data.mContentTop = data.mTop;
                data.mContentRight = data.mRight;
                data.mContentBottom = data.mBottom;
            }
            mPositionDataList.add(data);
        }
        if (mIndicator != null) {
            mIndicator.onPositionDataProvide(mPositionDataList);
            // The indicator is moved back to the current page with no offset after every layout,
            // since the titles may have moved.
            mIndicator.onPageScrolled(mCurrentIndex, 0, 0);
        }
    }

    private IPagerTitleView getTitle(int index) {
        // Returns null for out-of-range indices and for children that are not titles.
        if (mTitleContainer == null || index < 0 || index >= mTitleContainer.getChildCount()) {
            return null;
        }
        View v = mTitleContainer.getChildAt(index);
        return v instanceof IPagerTitleView ? (IPagerTitleView) v : null;
    }

    /**
     * A title that no scroll reaches still gets its whole colour: entered when selected, left
     * otherwise.
     */
    private void dispatchSelection(IPagerTitleView title, int index, int count) {
        if (index == mCurrentIndex) {
            title.onSelected(index, count);
            title.onEnter(index, count, 1.0f, true);
        } else {
            title.onDeselected(index, count);
            title.onLeave(index, count, 1.0f, true);
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = getTitle(i);
            if (title == null) {
                continue;
            }
            // Titles that a jump passes over are left whole, so none keeps a colour in between.
            if (i == position + 1) {
                // Only the next title enters, by the scroll fraction; the current title leaves by
                // the same fraction, and every other title is fully left. For example, position 1
                // at offset 0.3 enters title 2 by 0.3, leaves title 1 by 0.3, and leaves the rest
                // by 1.0.
                title.onEnter(i, count, positionOffset, true);
            } else {
                title.onLeave(i, count, i == position ? positionOffset : 1.0f, true);
            }
        }
        if (mIndicator != null) {
            mIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    public void onPageSelected(int position) {
        // Stored before the adapter check, so an init that runs later still uses it.
        mCurrentIndex = position;
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = getTitle(i);
            if (title != null) {
                dispatchSelection(title, i, count);
            }
        }
        if (mIndicator != null) {
            mIndicator.onPageSelected(position);
        }
        // Before the first layout the position list is empty, so no scroll happens.
        if (mScrollView != null && position < mPositionDataList.size()) {
            PositionData data = mPositionDataList.get(position);
            // Centres the selected title: a title centred at 600 px in a 400 px strip scrolls to
            // 400.
            mScrollView.smoothScrollTo(data.horizontalCenter() - getWidth() / 2, 0);
        }
    }

    public void onPageScrollStateChanged(int state) {
        if (mIndicator != null) {
            mIndicator.onPageScrollStateChanged(state);
        }
    }

    public void onAttachToMagicIndicator() {
        // Attaching rebuilds everything, so a mode or padding set after setAdapter still takes
        // effect.
        init();
    }

    public void onDetachFromMagicIndicator() {
    }
}
