/*
 * Hosts the search-result list, a click-catching mask view and an optional action bar, and rewires
 * them whenever the search controller supplies a different adapter. onFinishInflate looks up the
 * three child views, so it must run before fitSystemWindows, initialize or resetRecyclerViewPool,
 * which all dereference them. initialize swaps the item decoration, layout manager, recycled-view
 * pool and adapter together, then either shows the action bar with unclipped scrolling or hides
 * the holder. The recycled-view pool comes from the launcher's apps view, so search results and
 * that view hold the same pool object.
 */
package com.miui.home.launcher.search;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.miui.home.R;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.allapps.AllAppsSearchBarController;
import com.miui.home.launcher.keyboard.FocusedItemDecorator;

public class SearchResultContainerView extends RelativeLayout {
    private FrameLayout mActionBarHolder;
    /**
     * Last adapter wired in; initialize compares it by reference, so repeated calls with the same
     * adapter leave the views untouched.
     */
    private SearchResultGridAdapter mCurrentSearchResultGridAdapter;
    /**
     * Kept so the old decorator can be removed before a new one is added; otherwise each adapter
     * change would stack another decoration on the list.
     */
    private FocusedItemDecorator focusedItemDecorator;
    private View mSearchResultMaskView;
    private RecyclerView mSearchResultView;

    public SearchResultContainerView(@NonNull Context context) {
        super(context);
    }

    public SearchResultContainerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchResultContainerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only the top inset is used, as top padding on both the list and the action bar holder, while
     * their existing left, right and bottom padding is kept; for example insetTop 72 gives both a
     * top padding of 72 and the other insets are ignored.
     */
    public void fitSystemWindows(int insetLeft, int insetTop, int insetRight, int insetBottom) {
        mSearchResultView.setPadding(mSearchResultView.getPaddingLeft(), insetTop, mSearchResultView.getPaddingRight(), mSearchResultView.getPaddingBottom());
        mActionBarHolder.setPadding(mActionBarHolder.getPaddingLeft(), insetTop, mActionBarHolder.getPaddingRight(), mActionBarHolder.getPaddingBottom());
    }

    public FrameLayout getActionBarHolder() {
        return this.mActionBarHolder;
    }

    /**
     * A null controller, or one whose apps list returns the adapter already installed, makes this
     * a no-op.
     */
    public void initialize(AllAppsSearchBarController allAppsSearchBarController) {
        if (allAppsSearchBarController != null) {
            SearchResultGridAdapter searchAdapter = allAppsSearchBarController.getApps().getSearchAdapter();
            if (mCurrentSearchResultGridAdapter != searchAdapter) {
                mCurrentSearchResultGridAdapter = searchAdapter;
                mSearchResultView.removeItemDecoration(focusedItemDecorator);
                focusedItemDecorator = new FocusedItemDecorator(mSearchResultView, searchAdapter);
                mSearchResultView.addItemDecoration(focusedItemDecorator);
                mSearchResultView.setLayoutManager(searchAdapter.getLayoutManager());
                // Shares the apps view's pool so holders recycled there can be reused by the
                // search list.
                mSearchResultView.setRecycledViewPool(Launcher.getLauncher(SearchResultContainerView.this.getContext()).getAppsView().getRecyclerViewPool());
                mSearchResultView.setAdapter(searchAdapter);
                // With no item animator, result changes are applied without the default change
                // animations.
                mSearchResultView.setItemAnimator(null);
                mSearchResultView.setHasFixedSize(true);
                // Taps on the mask are handed to the search controller, which serves as the click
                // listener.
                mSearchResultMaskView.setOnClickListener(searchAdapter.getSearchController());
                // Clearing first detaches any action bar added by an earlier call, so it can be
                // added again without already having a parent.
                mActionBarHolder.removeAllViews();
                View searchResultViewActionBar = allAppsSearchBarController.getSearchResultViewActionBar();
                if (searchResultViewActionBar != null) {
                    mActionBarHolder.setVisibility(VISIBLE);
                    // Full width, with the height taken from common_navigator_height.
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.common_navigator_height));
                    mActionBarHolder.addView(searchResultViewActionBar, layoutParams);
                    // Lets rows scroll into the top padding area instead of being clipped there;
                    // the return skips the hide path below.
                    mSearchResultView.setClipToPadding(false);
                    return;
                }
                // No action bar: rows are clipped to the padding and the holder takes no space.
                mSearchResultView.setClipToPadding(true);
                mActionBarHolder.setVisibility(GONE);
            }
        }
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        mSearchResultView = (RecyclerView) findViewById(R.id.search_result_recyclerview);
        mSearchResultMaskView = findViewById(R.id.search_result_mask);
        mActionBarHolder = (FrameLayout) findViewById(R.id.search_result_actionbar_holder);
        setTag(R.id.search_result_in_transparent_mode, false);
    }

    /**
     * Fetches the pool again through the application's launcher and reassigns it only when it is a
     * different object from the one the list already uses.
     */
    public void resetRecyclerViewPool() {
        RecyclerView.RecycledViewPool recyclerViewPool = MainApplication.getLauncher().getAppsView().getRecyclerViewPool();
        if (recyclerViewPool != mSearchResultView.getRecycledViewPool()) {
            mSearchResultView.setRecycledViewPool(recyclerViewPool);
        }
    }
}
