/*
 * Binds background color choices to rows of a RecyclerView and tracks which color mode is
 * selected. The selection starts as the drawer mode stored in preferences. It changes only when a
 * row that is not already checked is tapped. That tap updates the selection, rebinds every row so
 * the check mark moves, then forwards the click to the listener the owner set. Owners read the
 * result through getSelectedColorMode.
 */
package com.miui.home.settings.background;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView.Adapter;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class DrawerBackgroundColorAdapter extends Adapter {
    private OnClickListener clickListener;
    /**
     * Filled only by setItems, which copies the caller's list into this one.
     */
    private List<BackgroundColorItem> items = new ArrayList();
    /**
     * Read once when the adapter is built, so a preference written later is not reflected until a
     * new adapter is made.
     */
    private int selectedColorMode = DefaultPrefManager.sInstance.getDrawerBackgroundMode();

    private class BackgroundColorViewHolder extends ViewHolder {
        public View itemIcon;
        public CheckBox itemCheckBox;
        public TextView itemTitle;

        public BackgroundColorViewHolder(View itemView) {
            super(itemView);
            this.itemIcon = itemView.findViewById(R.id.drawer_color_item);
            this.itemCheckBox = (CheckBox) itemView.findViewById(R.id.drawer_color_checkbox);
            this.itemTitle = (TextView) itemView.findViewById(R.id.drawer_color_title);
        }
    }

    /**
     * A checked row shows its check box and a blue title. An unchecked row uses the dimmed title
     * color and hides the box with INVISIBLE rather than GONE, so the box keeps its space and the
     * row layout is the same either way.
     */
    private void selectItem(BackgroundColorViewHolder holder, boolean checkStatus) {
        holder.itemCheckBox.setChecked(checkStatus);
        int visibility = checkStatus ? View.VISIBLE : View.INVISIBLE;
        holder.itemCheckBox.setVisibility(visibility);
        TextView textView = holder.itemTitle;
        int colorResId = checkStatus ? R.color.blue_A1 : R.color.alpha70black;
        textView.setTextColor(ContextCompat.getColor(holder.itemTitle.getContext(), colorResId));
    }

    public int getItemCount() {
        return this.items.size();
    }

    public int getSelectedColorMode() {
        return this.selectedColorMode;
    }

    public void onBindViewHolder(ViewHolder holder, int position) {
        // Out-of-range positions and holders of another type are skipped, which leaves that row
        // unbound.
        if (position >= 0 && position < getItemCount()) {

            final BackgroundColorItem item = this.items.get(position);
            if (holder instanceof BackgroundColorViewHolder) {
                BackgroundColorViewHolder viewHolder = (BackgroundColorViewHolder) holder;
                viewHolder.itemIcon.setBackgroundResource(item.getIconDrawableResId());
                viewHolder.itemTitle.setText(item.getTitle());
                final CheckBox itemCheckBox = viewHolder.itemCheckBox;
                if (item.getColorMode() == this.selectedColorMode) {
                    selectItem(viewHolder, true);

                } else {
                    selectItem(viewHolder, false);
                }
                viewHolder.itemView.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        // Tapping the row that is already selected does nothing, so the owner's
                        // listener is not called for it.
                        if (!itemCheckBox.isChecked()) {
                            DrawerBackgroundColorAdapter.this.selectedColorMode = item.getColorMode();
                            // Rebinding all rows is what unchecks the previously selected row;
                            // without it two rows would look checked.
                            DrawerBackgroundColorAdapter.this.notifyDataSetChanged();
                            if (DrawerBackgroundColorAdapter.this.clickListener != null) {
                                DrawerBackgroundColorAdapter.this.clickListener.onClick(v);
                            }
                        }
                    }
                });
            }
        }
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BackgroundColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_background_item, parent, false));
    }

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Replaces the contents rather than the reference. A null argument throws from addAll, and
     * callers still have to call notifyDataSetChanged themselves.
     */
    public void setItems(List<BackgroundColorItem> items) {
        if (this.items != null) {
            this.items.clear();
            this.items.addAll(items);
        }
    }
}
