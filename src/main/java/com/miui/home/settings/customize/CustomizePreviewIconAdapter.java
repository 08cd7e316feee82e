/*
 * Supplies the icon-and-title cells of the layout preview grid, keeping its own copy of the
 * preview items plus a scale factor and a span count set by the owning fragment. Each cell is
 * sized when its holder is created: on screens no taller than 16:9 the cell height is fitted to
 * the preview area, and the icon width and title text size are multiplied by the current scale.
 * Binding only copies an item's drawable and title into an existing holder, so a new scale shows
 * only in holders created after setScale.
 */
package com.miui.home.settings.customize;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.WallpaperUtils;
import com.miui.home.launcher.util.DimenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 实时预览的图标适配器
 */
public class CustomizePreviewIconAdapter extends RecyclerView.Adapter {

    /**
     * Owned by the adapter and filled only through setPreviewList, which copies entries into it.
     */
    private List<CustomizePreviewItemInfo> mPreviewList;

    /**
     * 预览条目的缩放比例
     */
    private float mScale = 1.0f;

    /**
     * 自定义布局的行列
     */
    private int mRowCount;

    public CustomizePreviewIconAdapter() {
        mPreviewList = new ArrayList<>();
        mRowCount = 5;
    }

    @Override
    public int getItemCount() {
        return mPreviewList.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public List<CustomizePreviewItemInfo> getPreviewList() {
        return mPreviewList;
    }

    public int getRowCount() {
        return mRowCount;
    }

    public float getScale() {
        return mScale;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Guards against positions outside the current list, e.g. a stale position after the list
        // was replaced.
        if (position < 0 || position >= getItemCount()) {
            return;
        }

        CustomizePreviewItemInfo previewItemInfo = mPreviewList.get(position);

        // A null entry leaves the holder showing whatever it was last bound to.
        if (viewHolder instanceof CustomizeViewHolder && previewItemInfo != null) {
            CustomizeViewHolder customizeViewHolder = (CustomizeViewHolder) viewHolder;
            customizeViewHolder.icon.setImageDrawable(previewItemInfo.getDrawable());
            customizeViewHolder.title.setText(previewItemInfo.getTitle());
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.icon_customize_preview_item, viewGroup, false);
        // The holder constructor does all sizing and coloring, using mScale as it is at this
        // moment.
        return new CustomizeViewHolder(view);
    }

    public void setPreviewList(List<CustomizePreviewItemInfo> previewItemInfoList) {
        // A null argument is ignored and the previous items stay. Otherwise the entries are
        // copied, so a subList view passed in by the fragment does not stay tied to its backing
        // list.
        if (previewItemInfoList != null) {
            mPreviewList.clear();
            mPreviewList.addAll(previewItemInfoList);
        }
    }

    /**
     * 修改列数
     */
    public void setRowCount(int rowCount) {
        mRowCount = rowCount;
    }

    /**
     * 设置图标缩放大小。
     */
    public void setScale(float scale) {
        mScale = scale;
    }

    private class CustomizeViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView title;

        /**
         * Sizing must run after findViewById, because it reads the icon's resources and the
         * title's current text size.
         */
        public CustomizeViewHolder(View itemView) {
            super(itemView);
            updateItemViewHeight(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon_resource);
            title = (TextView) itemView.findViewById(R.id.icon_title);

            int iconWidth = 0;
            if (DeviceConfig.isNote720pMode()) {
                iconWidth = icon.getResources().getDimensionPixelSize(R.dimen.config_note_720p_icon_width);
            } else {
                iconWidth = icon.getResources().getDimensionPixelSize(R.dimen.config_icon_width_bm);
            }
            float textSize = title.getTextSize();

            // Example: with a base icon width of 100px and a scale of 1.2, the icon becomes
            // 120×120px.
            int targetWidth = (int) (iconWidth * mScale);
            textSize = textSize * mScale;

            icon.getLayoutParams().width = targetWidth;
            icon.getLayoutParams().height = targetWidth;
            icon.requestLayout();
            // getTextSize gives pixels, and setTextSize takes sp by default, so the scaled pixel
            // size is converted back to sp first.
            title.setTextSize(DimenUtils.px2sp(textSize));
            // Limits the label to the icon's width so a long title does not widen the cell.
            title.setMaxWidth(targetWidth);

            // Dark text on a light wallpaper and light text otherwise, so the labels stay readable
            // over the preview background.
            if (WallpaperUtils.hasAppliedLightWallpaper()) {
                title.setTextColor(ContextCompat.getColor(title.getContext(), R.color.alpha70black));
            } else {
                title.setTextColor(ContextCompat.getColor(title.getContext(), R.color.alpha90white));
            }
        }

        /**
         * 更新预览条目的高度，保证Item总高度与预览区域的高度一致。
         */
        private void updateItemViewHeight(View itemView) {
            float screenWidth = DeviceConfig.getScreenWidth();
            float screenHeight = DeviceConfig.getScreenHeight();
            float ratio = screenHeight / screenWidth;
            // Only on screens no taller than 16:9, where the preview area is half the screen
            // height. Example: height 1800px, and 20dp at 60px, gives (900 − 60) / 3 = 280px per
            // row, so three rows fill the area. Taller screens keep the height set in the layout.
            if (ratio <= 16.00f / 9.00f) {
                itemView.getLayoutParams().height = (DeviceConfig.getScreenHeight() / 2 - DimenUtils.dp2px(20)) / 3;
            }
        }
    }
}
