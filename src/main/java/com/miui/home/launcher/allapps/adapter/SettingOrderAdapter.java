/*
 * Binds an ordered list of setting rows into a RecyclerView with two row kinds: title rows,
 * labelled by their category ID, and content rows, each naming an app category and carrying a drag
 * handle. Each row's view type is read from its SettingOrderItemVO, and onCreateViewHolder
 * inflates the matching layout. Touching a handle starts a drag through the supplied
 * ItemTouchHelper. The container view's not-showing title position decides which background a
 * content row gets.
 */
package com.miui.home.launcher.allapps.adapter;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.allapps.AllAppsSettingContainerView;
import com.miui.home.launcher.allapps.bean.SettingOrderItemVO;
import com.miui.home.launcher.data.apps.AppCategoryManager;
import com.miui.home.launcher.util.typeface.TypefaceIconView;

import java.util.List;

public class SettingOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int VIEW_TYPE_TITLE = 0;
    public static final int VIEW_TYPE_CONTENT = 1;

    private Context mContext;
    /**
     * Held by reference, not copied; the adapter reads counts, types and items straight from it.
     */
    private List<SettingOrderItemVO> mCategoryList;
    private ItemTouchHelper mItemTouchHelper;
    private final LayoutInflater mLayoutInflater;
    private AllAppsSettingContainerView mAllAppsSettingContainerView;

    public SettingOrderAdapter(Context context, List<SettingOrderItemVO> categoryList, ItemTouchHelper itemTouchHelper,
                                AllAppsSettingContainerView allAppsSettingContainerView) {
        mContext = context;
        mCategoryList = categoryList;
        mItemTouchHelper = itemTouchHelper;
        mLayoutInflater = LayoutInflater.from(context);
        mAllAppsSettingContainerView = allAppsSettingContainerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the two declared view types are accepted; any other type from getItemViewType ends
        // in a RuntimeException.
        switch (viewType) {
            case VIEW_TYPE_TITLE: {
                final View view = mLayoutInflater.inflate(R.layout.setting_order_title_item, parent, false);
                return new TitleViewHolder(view);
            }
            case VIEW_TYPE_CONTENT: {
                final View view = mLayoutInflater.inflate(R.layout.setting_order_item, parent, false);
                return new ContentViewHolder(view);
            }
            default: {
                throw new RuntimeException("Unexpected view type");
            }
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        switch (viewHolder.getItemViewType()) {
            case VIEW_TYPE_TITLE: {
                TitleViewHolder holder = (TitleViewHolder) viewHolder;
                // The title text is picked by category ID: TITLE_SHOW gets the display title and
                // TITLE_NOT_SHOW the not-display title. Any other ID leaves the text unchanged,
                // which on a recycled holder is whatever the holder last showed.
                if (mCategoryList.get(position).mCategoryID.intValue() == AllAppsSettingContainerView.TITLE_SHOW) {
                    holder.mTitleName.setText(mContext.getString(R.string.all_apps_setting_title_display));
                } else if (mCategoryList.get(position).mCategoryID.intValue() == AllAppsSettingContainerView.TITLE_NOT_SHOW) {
                    holder.mTitleName.setText(mContext.getString(R.string.all_apps_setting_title_not_display));
                }
                break;
            }
            case VIEW_TYPE_CONTENT: {
                ContentViewHolder holder = (ContentViewHolder) viewHolder;

                // Category names come from the resource list in AppCategoryManager, looked up by
                // the row's category ID to get a string resource ID.
                int titleID = AppCategoryManager.sInstance.getAppCategoryResourceList()
                        .get(getItem(position).mCategoryID.intValue());

                // Rows below the not-showing title get the not-show background. With that title at
                // position 5, positions 6 and later use it, while 0 to 5 use the show one. The
                // choice is made only at bind time, so a moved row keeps its old background until
                // it is bound again.
                if (position > mAllAppsSettingContainerView.getNotShowingTitlePos()) {
                    holder.itemView.setBackgroundResource(R.drawable.setting_order_item_not_show_bg);
                } else {
                    holder.itemView.setBackgroundResource(R.drawable.setting_order_item_show_bg);
                }
                holder.categoryName.setText(mContext.getResources().getString(titleID));
                holder.categoryName.setSelected(true);
                // A new listener is set on each bind, so it captures the holder for this bind.
                holder.dragImg.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Only ACTION_DOWN starts the drag, so a press on the handle begins it at
                        // once; returning false leaves the event unconsumed.
                        if (MotionEventCompat.getActionMasked(event) ==
                                MotionEvent.ACTION_DOWN) {
                            mItemTouchHelper.startDrag(viewHolder);
                        }
                        return false;
                    }
                });
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return mCategoryList.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Whatever type the item carries becomes the view type, so items must use VIEW_TYPE_TITLE
        // or VIEW_TYPE_CONTENT.
        return mCategoryList.get(position).type;
    }

    /**
     * Returns null for a position outside the list instead of throwing.
     */
    public SettingOrderItemVO getItem(int position) {
        if (position >= 0 && position < mCategoryList.size() && mCategoryList != null) {
            return mCategoryList.get(position);
        }
        return null;
    }

    /**
     * Holds the category name text and the drag handle of a content row.
     */
    public static class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView categoryName;
        TypefaceIconView dragImg;

        public ContentViewHolder(View itemView) {
            super(itemView);
            categoryName = (TextView) itemView.findViewById(R.id.tv_name);
            dragImg = (TypefaceIconView) itemView.findViewById(R.id.drag);
        }
    }

    /**
     * Holds the text of a title row.
     */
    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView mTitleName;

        public TitleViewHolder(View itemView) {
            super(itemView);
            mTitleName = (TextView) itemView.findViewById(R.id.title_name);
        }
    }
}
