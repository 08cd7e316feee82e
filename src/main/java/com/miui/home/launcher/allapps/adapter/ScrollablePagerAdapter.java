/*
 * Supplies ViewPager pages, one for each category in the data list, each an
 * AllAppsNormalContainerView showing that category's AlphabeticalAppsList. Pages removed by
 * destroyItem are cleared and queued, and instantiateItem takes from that queue before inflating a
 * new one. Creation-time setup therefore happens once per view, and later pages only rebind data.
 * Every instantiated page is recorded by position for getItem, and the page the pager last marked
 * primary is kept for getPrimaryItem.
 */
package com.miui.home.launcher.allapps.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.R;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.allapps.AllAppsNormalContainerView;
import com.miui.home.launcher.allapps.AllAppsRecyclerView;
import com.miui.home.launcher.allapps.AlphabeticalAppsList;
import com.miui.home.launcher.allapps.HeaderElevationController;
import com.miui.home.launcher.allapps.bean.AllAppsCategoryVO;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

public class ScrollablePagerAdapter extends PagerAdapter {
    private Context mContext;
    private List<AllAppsCategoryVO> mDataList;
    /**
     * Pages handed back by destroyItem, reused first-in first-out; 3 is only the starting capacity
     * and the queue grows as needed.
     */
    private Queue<View> mCacheViews;
    private LayoutInflater mLayoutInflater;
    private HeaderElevationController mElevationController;
    /**
     * Last page instantiated for each position. destroyItem does not remove entries, so a position
     * keeps its view until that position is instantiated again.
     */
    private SparseArray<View> mViews;

    private AllAppsContainerView mAllAppsContainerView;

    /**
     * Set from setPrimaryItem; null until the pager first calls it.
     */
    private View mAllAppsNormalContainerView;

    public ScrollablePagerAdapter(Context context, List<AllAppsCategoryVO> dataList,
                                  AllAppsContainerView allAppsContainerView, HeaderElevationController elevationController) {
        mContext = context;
        mDataList = dataList;
        mCacheViews = new ArrayDeque<>(3);
        mLayoutInflater = LayoutInflater.from(context);
        mElevationController = elevationController;
        mAllAppsContainerView = allAppsContainerView;
        mViews = new SparseArray<>();
    }

    public View getPrimaryItem() {
        return mAllAppsNormalContainerView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        AllAppsNormalContainerView allAppsNormalContainerView = (AllAppsNormalContainerView) object;
        container.removeView(allAppsNormalContainerView);
        // Clears the page's data before it waits in the cache for another position.
        allAppsNormalContainerView.clearData();
        mCacheViews.add(allAppsNormalContainerView);
    }

    @Override
    public int getCount() {
        // A null list yields zero pages, so the pager never asks instantiateItem for one.
        return mDataList == null ? 0 : mDataList.size();
    }

    public View getItem(int position) {
        return mViews.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Always re-create pages when the data set changes.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        AlphabeticalAppsList alphabeticalAppsList = mDataList.get(position).getAlphabeticalAppsList();
        AllAppsNormalContainerView allAppsRecyclerViewContainerView;
        // A fresh view gets setUp and the elevation controller. A cached view already has both, so
        // it only needs reBindData with the new list.
        if (mCacheViews.isEmpty()) {
            allAppsRecyclerViewContainerView = createAllAppsRecyclerViewContainerView();
            allAppsRecyclerViewContainerView.setUp(alphabeticalAppsList, mAllAppsContainerView);
            allAppsRecyclerViewContainerView.setElevationController(mElevationController);
        } else {
            allAppsRecyclerViewContainerView = (AllAppsNormalContainerView) mCacheViews.poll();
            allAppsRecyclerViewContainerView.reBindData(alphabeticalAppsList);
        }
        allAppsRecyclerViewContainerView.setTag(position);

        mViews.put(position, allAppsRecyclerViewContainerView);

        GridLayoutManager layoutManager = (GridLayoutManager) allAppsRecyclerViewContainerView.getCurrentRecyclerView().getLayoutManager();
        // Only page 0 can lay out in reverse, and only while the container is filtering apps by
        // color. The flag is set in every branch because a recycled view keeps the value from its
        // last position.
        if (position != 0) {
            layoutManager.setReverseLayout(false);
        } else {
            if (mAllAppsContainerView.isFilteringAppsWithColor()) {
                layoutManager.setReverseLayout(true);
            } else {
                layoutManager.setReverseLayout(false);
            }
        }

        container.addView(allAppsRecyclerViewContainerView);
        return allAppsRecyclerViewContainerView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Stored so getPrimaryItem can return the page currently shown.
        mAllAppsNormalContainerView = (View) object;
    }

    private AllAppsNormalContainerView createAllAppsRecyclerViewContainerView() {
        AllAppsNormalContainerView allAppsNormalContainerView = (AllAppsNormalContainerView) mLayoutInflater.inflate(R.layout.all_apps_normal_container_view, null);
        AllAppsRecyclerView recyclerView = allAppsNormalContainerView.getCurrentRecyclerView();
        // Adds the dp12 dimension to the top padding once, at inflation. Reused views skip this,
        // so the offset never stacks. The float sum is truncated: for example, a top of 10 plus
        // 31.5 gives 41.
        recyclerView.setPadding(recyclerView.getPaddingStart(), (int) (recyclerView.getPaddingTop() + mContext.getResources().getDimension(R.dimen.dp12)),
                recyclerView.getPaddingEnd(), recyclerView.getPaddingBottom());
        return allAppsNormalContainerView;
    }
}
