/*
 * Shows the drawer's app grid and keeps a letter fast scroll bar, found in the parent page, in
 * step with it. Scrolling moves the bar's thumb through syncThumbWithScroll. Touching the bar
 * comes back through OnSelectIndexItemListener, which scrolls the grid to the matching adapter
 * item and shows its section letter in a popup. Either the letter bar or the platform vertical
 * scroll bar is shown, depending on the scroll bar style. setParent must run first, because the
 * bar and the popup are looked up there.
 */
package com.miui.home.launcher.allapps;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.BaseRecyclerView;
import com.miui.home.launcher.DefaultFastScrollBar;
import com.miui.home.launcher.ItemSetPaddingListener;
import com.miui.home.launcher.OnSelectIndexItemListener;
import com.miui.home.launcher.util.AllAppUtils;

import java.util.List;

/**
 * The drawer's grid of apps, with the letter fast scroll bar of its page beside it.
 */
public class AllAppsRecyclerView extends BaseRecyclerView implements OnSelectIndexItemListener {
    private AlphabeticalAppsList mApps;
    private AllAppsNormalContainerView mParent;
    private DefaultFastScrollBar mFastScrollBar;
    private TextView mLetterPopView;
    private HeaderElevationController mElevationController;
    /**
     * This is ANDed with every show request; while it is false, showScrollbar only hides.
     */
    private boolean mNeedShowScrollBar = true;
    /**
     * Also passed to the grid layout manager as the number of items to prefetch.
     */
    private int mNumAppsPerRow;

    private final ItemDecoration mPaddingDecoration = new ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            // Views that are being removed have no adapter position, so they are skipped.
            int position = parent.getChildAdapterPosition(view);
            // Per-item padding is left to the adapter when it implements ItemSetPaddingListener;
            // otherwise items get no offsets.
            if (position != NO_POSITION && parent.getAdapter() instanceof ItemSetPaddingListener) {
                ((ItemSetPaddingListener) parent.getAdapter()).setItemPadding(position, outRect);
            }
        }
    };

    public AllAppsRecyclerView(Context context) {
        this(context, null);
    }

    public AllAppsRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllAppsRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addItemDecoration(mPaddingDecoration);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Keeps the thumb tracking every scroll, by finger or by code.
                syncThumbWithScroll();
            }
        });
    }

    public void setApps(AlphabeticalAppsList apps) {
        mApps = apps;
    }

    public AlphabeticalAppsList getApps() {
        return mApps;
    }

    /**
     * Finds the fast scroll bar and its letter popup in the page holding this grid.
     */
    public void setParent(AllAppsNormalContainerView parent) {
        mParent = parent;
        // Both views are looked up inside the given page, so each page's grid gets its own bar and
        // popup. Without the bar, no scroll bar setup happens here.
        mFastScrollBar = (DefaultFastScrollBar) parent.findViewById(R.id.all_apps_fast_scroll_bar);
        mLetterPopView = (TextView) parent.findViewById(R.id.all_apps_fast_scroll_popup);
        if (mFastScrollBar != null) {
            setScrollBar(mFastScrollBar);
            mFastScrollBar.setPopupView(mLetterPopView);
            mFastScrollBar.setOnSelectIndexItemListener(this);
            Context context = getContext();
            float density = context.getResources().getDisplayMetrics().density;
            // The thumb is sized in dp; at density 3 it is 12 by 108 px, with 6 px corners.
            mFastScrollBar.setThumbWidth(4 * density);
            mFastScrollBar.setThumbHeight(36 * density);
            mFastScrollBar.setThumbRound(2 * density);
            mFastScrollBar.setThumbColor(context.getResources().getColor(R.color.all_apps_fast_scroll_thumb));
            mFastScrollBar.setTrackBarColor(context.getResources().getColor(R.color.all_apps_fast_scroll_track));
        }
        // The bar starts hidden until a caller asks to show it.
        showScrollbar(false, false);
    }

    public void needShowScrollBar(boolean needShow) {
        mNeedShowScrollBar = needShow;
        if (!needShow) {
            showScrollbar(false, false);
        }
    }

    /**
     * The letter bar is used when the scroll bar style is "letter"; otherwise the grid's own
     * scroll bar is shown.
     */
    public void showScrollbar(boolean show, boolean animation) {
        // With the letter style, the platform bar is turned off and the letter bar shown.
        // Otherwise the platform bar is on and the letter bar stays invisible.
        boolean visible = show && mNeedShowScrollBar;
        boolean letter = AllAppUtils.useLetterFastScrollBar();
        setVerticalScrollBarEnabled(visible && !letter);
        if (mFastScrollBar != null) {
            int target = visible && letter ? VISIBLE : INVISIBLE;
            if (animation) {
                // Cancelling drops any earlier fade's end action, so it cannot override the
                // visibility set here.
                mFastScrollBar.animate().cancel();
                // Made visible first so a fade-out can be seen; the final visibility is set when
                // the fade ends.
                mFastScrollBar.setVisibility(VISIBLE);
                mFastScrollBar.animate().alpha(target == VISIBLE ? 1f : 0f).withEndAction(() -> mFastScrollBar.setVisibility(target)).start();
            } else {
                // Alpha is reset because an interrupted fade may have left it at 0, which would
                // hide a later show.
                mFastScrollBar.setAlpha(1f);
                mFastScrollBar.setVisibility(target);
            }
            // The thumb position is brought up to date, since no scroll events arrive while the
            // bar is hidden.
            syncThumbWithScroll();
        }
    }

    public void setScrollBarTextColor(int color) {
        if (mFastScrollBar != null) {
            mFastScrollBar.setTextColor(color);
        }
        if (mLetterPopView != null) {
            mLetterPopView.setTextColor(color);
        }
    }

    /**
     * Measures one cell ahead of the first layout, so the first scroll bar position is right.
     */
    public void preMeasureViews(AllAppsGridAdapter adapter) {
        // Only turns on item prefetch on the adapter's layout manager, if it has one.
        if (adapter.getLayoutManager() != null) {
            adapter.getLayoutManager().setItemPrefetchEnabled(true);
        }
    }

    public void setNumAppsPerRow(int numAppsPerRow) {
        mNumAppsPerRow = numAppsPerRow;
        if (getLayoutManager() instanceof GridLayoutManager) {
            ((GridLayoutManager) getLayoutManager()).setInitialPrefetchItemCount(numAppsPerRow);
        }
    }

    public void setElevationController(HeaderElevationController elevationController) {
        mElevationController = elevationController;
    }

    public int getCurrentScrollY() {
        return computeVerticalScrollOffset();
    }

    public void scrollToTop() {
        // A thumb detached by a fast scroll is reattached first, so it follows the jump to the
        // top.
        if (mFastScrollBar != null && mFastScrollBar.isThumbDetached()) {
            mFastScrollBar.reattachThumbToScroll();
        }
        scrollToPosition(0);
        if (mElevationController != null) {
            mElevationController.reset();
        }
    }

    private void syncThumbWithScroll() {
        // The thumb is not moved while the user drags it, so it stays under the finger.
        if (mFastScrollBar == null || mFastScrollBar.isDraggingThumb()) {
            return;
        }
        int range = computeVerticalScrollRange() - computeVerticalScrollExtent();
        int track = getAvailableScrollBarHeight() - mFastScrollBar.getThumbHeight();
        // The thumb travels in proportion to the scroll. For example, range 3000, offset 1500 and
        // track 900 give 450. A list that fits (range ≤ 0) keeps it at the top.
        float offset = range <= 0 ? 0 : (float) computeVerticalScrollOffset() / range * track;
        mFastScrollBar.setThumbOffsetY(offset);
    }

    @Override
    public void onTouchThumb() {
        if (mLetterPopView != null) {
            // The bar exists here, since this listener is only registered on a bar found in
            // setParent.
            mFastScrollBar.showPopView();
        }
    }

    /**
     * Scrolls to the app at the touched fraction of the list and shows its section letter.
     */
    @Override
    public void onSelectProgress(float progress) {
        if (mApps == null) {
            return;
        }
        List<AlphabeticalAppsList.AdapterItem> items = mApps.getAdapterItems();
        if (items.isEmpty()) {
            return;
        }
        // Progress maps onto adapter items, not pixels. For example, 40 items at 0.5 give position
        // 20, and 1.0 gives 40, which the min turns into 39.
        float clamped = Math.max(0f, Math.min(1f, progress));
        int position = Math.min(items.size() - 1, (int) (clamped * items.size()));
        AlphabeticalAppsList.AdapterItem item = items.get(position);
        if (getLayoutManager() instanceof GridLayoutManager) {
            ((GridLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
        } else {
            scrollToPosition(position);
        }
        // The thumb is centred on the finger instead of being derived from the scroll.
        mFastScrollBar.setThumbOffsetY(mFastScrollBar.getLastTouchY() - mFastScrollBar.getThumbHeight() / 2f);
        if (mLetterPopView != null) {
            mLetterPopView.setText(item.sectionName);
            mFastScrollBar.updatePopupViewOffset();
        }
    }

    @Override
    public void onFastScrollCompleted() {
        super.onFastScrollCompleted();
        // Once the fast scroll ends, the thumb goes back to matching the real scroll position.
        syncThumbWithScroll();
    }
}
