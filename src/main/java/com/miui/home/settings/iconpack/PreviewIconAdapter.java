/*
 * Feeds a list of preview icon items into an AdapterView, showing each item's drawable and title
 * in a recycled row layout. The title text style is picked once, at construction, from whether a
 * light wallpaper is applied. A wallpaper change after that is not reflected until a new adapter
 * is made.
 */
package com.miui.home.settings.iconpack;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.WallpaperUtils;

import java.util.List;

public class PreviewIconAdapter extends BaseAdapter {
    private Context mContext = MainApplication.getLauncherApplication();
    private List<IconPackDataCompat.PreviewIconItem> previewIconAdapterList;
    private LayoutInflater mLayoutInflater;
    private int mTextColorStyle;

    public PreviewIconAdapter(List<IconPackDataCompat.PreviewIconItem> previewIconAdapterList) {
        this.previewIconAdapterList = previewIconAdapterList;
        mLayoutInflater = LayoutInflater.from(mContext);
        if (WallpaperUtils.hasAppliedLightWallpaper()) {
            mTextColorStyle = R.style.WorkspaceIconTitle_dark;
        } else {
            mTextColorStyle = R.style.WorkspaceIconTitle;
        }
    }

    @Override
    public int getCount() {
        return previewIconAdapterList.size();
    }

    @Override
    public Object getItem(int position) {
        return previewIconAdapterList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they stay stable only while the list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when no recycled view is given. Its child views are cached in
        // a ViewHolder tag so that reused rows skip the view lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.icon_pack_preview_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon_resource);
            holder.title = (TextView) convertView.findViewById(R.id.icon_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.icon.setImageDrawable(((IconPackDataCompat.PreviewIconItem) getItem(position)).drawable);
        final String title = ((IconPackDataCompat.PreviewIconItem) getItem(position)).title;
        // A null title hides the label. Visibility is set in both branches because a recycled row
        // may have been hidden by an earlier item.
        if (title == null) {
            holder.title.setVisibility(View.GONE);
        } else {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setTextAppearance(mContext, mTextColorStyle);
            holder.title.setText(title);
        }
        return convertView;
    }

    class ViewHolder {
        public ImageView icon;
        public TextView title;
    }
}
