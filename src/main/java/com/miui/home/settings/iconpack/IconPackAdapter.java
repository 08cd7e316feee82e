/*
 * Adapts a list of IconPackItem to grid cells. Count and contents are read straight from the
 * caller's list. getView inflates icon_pack_item only when there is no view to recycle, then
 * rebinds icon, title and check state from the item at that position.
 */
package com.miui.home.settings.iconpack;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.settings.iconpack.IconPackDataCompat.IconPackItem;

import java.util.List;

/**
 * Grid of icon packs: icon, title and a check box showing the selected pack. The list is the
 * fragment's own, so changes to it show after notifyDataSetChanged.
 */
public class IconPackAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so the adapter sees later edits to the caller's list.
     */
    private List<IconPackItem> mIconPackItems;

    public IconPackAdapter(List<IconPackItem> iconPackItems) {
        mIconPackItems = iconPackItems;
    }

    @Override
    public int getCount() {
        return mIconPackItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mIconPackItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes when it moves in the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled cell skips inflation. Every field is rebound below, so nothing from its
        // previous row remains.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.icon_pack_item, parent, false);
        }
        IconPackItem item = mIconPackItems.get(position);
        ((ImageView) view.findViewById(R.id.icon)).setImageDrawable(item.icon);
        ((TextView) view.findViewById(R.id.title)).setText(item.title);
        ((CheckBox) view.findViewById(R.id.state)).setChecked(item.state);
        return view;
    }
}
