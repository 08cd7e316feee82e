/*
 * Binds the row type to the data: the base adapter's getItemViewType calls getDefItemViewType with
 * the data index, and here the item supplies its type, so a subclass can create a different holder
 * for each type.
 */
package com.mi.android.newsflow.widgeet;

import android.content.Context;

import com.mi.android.newsflow.widgeet.adapter.BaseQuickAdapter;
import com.mi.android.newsflow.widgeet.adapter.BaseQuickViewHolder;
import com.mi.android.newsflow.widgeet.entity.MultiItemEntity;

import java.util.List;

/**
 * Adapter whose rows take their view type from the item itself.
 */
public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseQuickViewHolder>
        extends BaseQuickAdapter<T, K> {

    public BaseMultiItemQuickAdapter(Context context, List<T> data) {
        super(context, data);
    }

    @Override
    protected int getDefItemViewType(int position) {
        T item = mData.get(position);
        // A null entry falls back to RecyclerView's default type, 0; an item type must not equal
        // LOADING_VIEW or it would get the footer holder.
        return item == null ? super.getDefItemViewType(position) : item.getItemType();
    }
}
