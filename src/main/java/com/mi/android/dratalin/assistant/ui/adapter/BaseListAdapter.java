/*
 * Adapts a flat List for an AdapterView, laying out positions as header views, then data items,
 * then footer views. Data rows come from a ListItemCreator: newView asks it to build a row only
 * when no convertView is offered, and bindView hands it that row plus the item mapped from the
 * absolute position. Header and footer positions return their stored View objects, and every index
 * method shifts by the header count.
 */
package com.mi.android.dratalin.assistant.ui.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class BaseListAdapter extends BaseAdapter {
    protected List mData;
    protected Context mContext;
    protected ArrayList<View> mHeaderViews = new ArrayList<View>();
    protected ArrayList<View> mFooterViews = new ArrayList<View>();
    protected ListItemCreator mListItemCreator;
    private LayoutInflater mInflater;
    public static final int ITEM_VIEW_TYPE_NORMAL = 0;
    public static final int ITEM_VIEW_TYPE_HEADER_OR_FOOTER = -2;

    public BaseListAdapter(Context context, List data, ListItemCreator listItemCreator) {
        mContext = context;
        mData = data;
        mListItemCreator = listItemCreator;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    protected void bindView(int position, View convertView, ViewGroup parent) {
        mListItemCreator.onBindItemView(position, getItem(position), convertView);
    }

    @Override
    public int getCount() {
        // Example: 1 header, 3 items and 1 footer give 5; position 0 is the header, 1 to 3 map to
        // mData 0 to 2, and 4 maps to footer index 4 - 1 - 3 = 0.
        return mData.size() + mHeaderViews.size() + mFooterViews.size();
    }

    public List getData() {
        return mData;
    }

    public View getHeaderOrFooter(int position) {
        if (position < mHeaderViews.size()) {
            return mHeaderViews.get(position);
        } else {
            if (position >= mHeaderViews.size() + mData.size()) {
                return mFooterViews.get(position - mHeaderViews.size() - mData.size());
            }
        }
        return null;
    }

    @Override
    public Object getItem(int position) {
        // Header and footer positions yield null, so onBindItemView only receives real items from
        // getView.
        if (position >= mHeaderViews.size() && position < mHeaderViews.size() + mData.size()) {
            return mData.get(position - mHeaderViews.size());
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (position >= mHeaderViews.size() && position < mHeaderViews.size() + mData.size()) {
            // The id is the absolute position, header offset included, not the index into mData.
            return position;
        }
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        // -2 equals AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER, a negative type that ListView's
        // recycler does not keep, so header and footer views are never handed back as convertView
        // for data rows.
        int viewType = ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
        if (position >= mHeaderViews.size() && position < mHeaderViews.size() + mData.size()) {
            viewType = ITEM_VIEW_TYPE_NORMAL;
        }
        return viewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (mListItemCreator == null) {
            throw new RuntimeException("mListItemCreater can not be null! you should completely override getView() method " +
                    "if you don't want to use ListItemCreator to create and bind view");
        }
        if (isHeaderOrFooter(position)) {
            // The supplied convertView is discarded and the stored header or footer instance is
            // returned each time.
            convertView = getHeaderOrFooter(position);
        } else {
            // A recycled row is reused as it is and only rebound, so onBindItemView must reset
            // every field it sets.
            if (convertView == null) {
                convertView = newView(position, convertView, parent);
            }
            bindView(position, convertView, parent);
        }

        return convertView;
    }

    /**
     * 重载点   可以根据情况  返回不同type 创建不同view
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public boolean isHeaderOrFooter(int position) {
        return position < mHeaderViews.size() || position >= mHeaderViews.size() + mData.size();
    }

    protected View newView(int position, View convertView, ViewGroup parent) {
        return mListItemCreator.onCreateItemView(position, parent, mInflater);
    }

    public void setData(List data) {
        // Only swaps the reference; the list on screen changes once notifyDataSetChanged is
        // called.
        mData = data;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // DataSetObservable rejects a null observer with IllegalArgumentException, so a null is
        // ignored here instead.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    public static interface ListItemCreator {
        public void onBindItemView(int position, Object data, View itemView);

        public View onCreateItemView(int position, ViewGroup parent, LayoutInflater layoutInflater);
    }
}
