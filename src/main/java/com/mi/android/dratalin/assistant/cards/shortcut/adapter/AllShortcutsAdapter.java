/*
 * Shows every shortcut group as one row, with a header icon and title and a nested grid of the
 * group's child shortcuts. setData sorts the groups with AllShortcutsSortComparator and notifies
 * the list, and each bind filters the group's children against the shortcuts ShortCutModel reports
 * as available. Each row holds its own ShortcutAdapter in ADD_GRILD mode, which reports user
 * actions through a wrapper around the callback set on this adapter. When a group ends up with no
 * children, the row hides its grid and shows an empty text instead.
 */
package com.mi.android.dratalin.assistant.cards.shortcut.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.cards.shortcut.bean.ShortcutItem;
import com.mi.android.dratalin.assistant.cards.shortcut.bean.ShortcutJsonModel;
import com.mi.android.dratalin.assistant.cards.shortcut.ui.ShortCutModel;
import com.mi.android.dratalin.assistant.cards.shortcut.util.AllShortcutsSortComparator;
import com.mi.android.dratalin.assistant.cards.shortcut.util.ShortcutUtil;
import com.mi.android.dratalin.assistant.util.PALog;

import java.util.Collections;
import java.util.List;

public class AllShortcutsAdapter extends RecyclerView.Adapter<AllShortcutsAdapter
        .AllShortcutViewHolder> {
    private static final String TAG = "AllShortcutsAdapter";
    private AllShortcutsSortComparator mAllShortcutsSortComparator;
    private Context mContext;
    private List<ShortcutJsonModel.ShortcutParent> mData;
    private ShortcutAdapter.EditCondition mEditCondition;
    private ShortcutAdapter.ItemActionCallBack mItemActionCallBack;
    private LayoutInflater mInfalter;

    public AllShortcutsAdapter(Context context) {
        mInfalter = LayoutInflater.from(context);
        this.mContext = context;
        mAllShortcutsSortComparator = new AllShortcutsSortComparator(mContext);
    }

    @Override
    public int getItemCount() {
        // onBindViewHolder reads mData directly, so rows only appear once setData has been called.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public void onBindViewHolder(AllShortcutViewHolder holder, int position) {
        if (holder == null) {
            return;
        }
        ShortcutJsonModel.ShortcutParent entity = mData.get(position);
        if (entity == null) {
            return;
        }
        holder.setTitle(ShortcutUtil.getModelString(holder.itemView.getContext(), entity));
        holder.setIcon(ShortcutUtil.getModelIcon(holder.itemView.getContext(), entity));
        // Available shortcuts are loaded again on every bind rather than cached for the list.
        List<ShortcutItem> appsData = ShortCutModel.getInstance().loadAvailableShortCuts(mContext);
        holder.updateChildren(ShortcutUtil.filterChildrenAppsData(entity.array, appsData));
    }

    @Override
    public AllShortcutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInfalter.inflate(R.layout.ms_shortcut_edit_allapps_item_view, parent,
                false);
        // The callback and edit condition are captured when the holder is made, so they must be
        // set before rows are created; holders built earlier keep the values they were given.
        return new AllShortcutViewHolder(itemView, mItemActionCallBack, mEditCondition);
    }

    /**
     * Sorts the caller's list in place, so data must not be null and the caller sees the new
     * order. Example: going from 3 rows to 5 reports 2 rows inserted at position 3, then rows 0 to
     * 4 as changed.
     */
    public void setData(List<ShortcutJsonModel.ShortcutParent> data) {
        PALog.d(TAG, "setData == >" + data);
        PALog.d(TAG, "sort begin ");
        long startTime = System.currentTimeMillis();
        Collections.sort(data, mAllShortcutsSortComparator);
        PALog.d(TAG, "sort end == > " + (System.currentTimeMillis() - startTime));
        int oldCount = getItemCount();
        mData = data;
        // Rows gained or lost are reported first, so the list's count matches getItemCount.
        if (data.size() > oldCount) {
            notifyItemRangeInserted(oldCount, data.size() - oldCount);
        } else if (data.size() < oldCount) {
            notifyItemRangeRemoved(data.size(), oldCount - data.size());
        }
        if (mData != null && !mData.isEmpty()) {
            for (int i = 0; i < mData.size(); i++) {
                // The payload is passed along, but only the two-argument onBindViewHolder is
                // overridden, so each changed row is fully rebound.
                notifyItemChanged(i, 1);
            }
        }
    }

    public void setEditCondition(ShortcutAdapter.EditCondition editCondition) {
        mEditCondition = editCondition;
    }

    public void setItemActionCallBack(ShortcutAdapter.ItemActionCallBack itemActionCallBack) {
        mItemActionCallBack = itemActionCallBack;
    }

    /**
     * The holder owns the nested child grid and the empty text that takes its place when the group
     * has no children.
     */
    public static class AllShortcutViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView children;
        private ShortcutAdapter childrenAdapter;
        private ImageView icon;
        private TextView title;
        private TextView emptyText;

        public AllShortcutViewHolder(View itemView, ShortcutAdapter.ItemActionCallBack itemActionCallBack,
                                     ShortcutAdapter.EditCondition editCondition) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.header_icon);
            title = (TextView) itemView.findViewById(R.id.header_title);
            children = (RecyclerView) itemView.findViewById(R.id.children);
            emptyText = (TextView) itemView.findViewById(R.id.empty_text);
            // The resource integer sets the number of columns in the child grid.
            int n = itemView.getContext().getResources().getInteger(R.integer
                    .ms_integer_shortcut_grid_number);
            children.setLayoutManager(new GridLayoutManager(itemView.getContext(), n));

            childrenAdapter = new ShortcutAdapter(itemView.getContext(), ShortcutAdapter.Mode.ADD_GRILD);
            childrenAdapter.setEditCondition(editCondition);
            // The wrapper forwards every action to the outer callback, so that callback must be
            // non-null before rows are created.
            childrenAdapter.setItemActionCallBack(new CallBackWrapper(itemActionCallBack) {
                @Override
                public void onItemAdded(int position, ShortcutItem item) {
                    super.onItemAdded(position, item);
                    // Runs after the add has been forwarded; if the child adapter then counts no
                    // shortcuts, the grid is swapped for the empty text.
                    if (childrenAdapter.getShortcutCount() == 0) {
                        showEmptyText();
                    }
                }
            });

            children.setAdapter(childrenAdapter);
        }

        /**
         * The empty text is hidden even when the grid or its adapter is missing.
         */
        private void notifyChildren(List<ShortcutItem> data) {
            if (children != null && data != null && childrenAdapter != null) {
                childrenAdapter.setData(data);
                children.setVisibility(View.VISIBLE);
            }
            if (emptyText != null) {
                emptyText.setVisibility(View.GONE);
            }
        }

        public void setIcon(Drawable icon) {
            if (this.icon != null) {
                this.icon.setImageDrawable(icon);
            }
        }

        public void setTitle(String title) {
            if (this.title != null) {
                this.title.setText(title);
            }
        }

        public void showEmptyText() {
            if (children != null) {
                children.setVisibility(View.GONE);
            }
            if (emptyText != null) {
                emptyText.setVisibility(View.VISIBLE);
            }
        }

        /**
         * A null list changes nothing, so the row keeps what it showed before, while an empty list
         * shows the empty text.
         */
        public void updateChildren(List<ShortcutItem> data) {
            PALog.d(TAG, "updateChildren: " + data);
            boolean isGone = data == null;
            if (!isGone) {
                if (data == null || data.isEmpty()) {
                    showEmptyText();
                } else {
                    notifyChildren(data);
                }
            }
        }

        /**
         * Passes each of the three actions on unchanged; subclasses add behaviour by overriding a
         * method and calling super first.
         */
        class CallBackWrapper extends ShortcutAdapter.ItemActionCallBack {
            private ShortcutAdapter.ItemActionCallBack itemActionCallBack;

            public CallBackWrapper(ShortcutAdapter.ItemActionCallBack itemActionCallBack) {
                this.itemActionCallBack = itemActionCallBack;
            }

            @Override
            public void onItemAdded(int position, ShortcutItem item) {
                itemActionCallBack.onItemAdded(position, item);
            }

            @Override
            public void onItemRemove(int position, ShortcutItem item) {
                itemActionCallBack.onItemRemove(position, item);
            }

            @Override
            public void onItemSwap(List<ShortcutItem> data) {
                itemActionCallBack.onItemSwap(data);
            }
        }
    }
}
