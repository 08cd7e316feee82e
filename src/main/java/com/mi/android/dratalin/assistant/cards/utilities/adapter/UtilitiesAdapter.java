/*
 * Shows a list of UtilitiesModel entries as cells in a RecyclerView, each with an icon, a name and
 * a description. The caller hands over the list through setData, and the RecyclerView then asks
 * for holders and binds each position. Binding fills the text views, starts an asynchronous Glide
 * bitmap load for the icon and attaches a click handler. That handler opens the entry's launch URL
 * in the hybrid activity and reports the click to analytics. Each holder keeps its own icon
 * target, so every load for that cell lands in the same object.
 */
package com.mi.android.dratalin.assistant.cards.utilities.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.cards.utilities.mode.UtilitiesModel;
import com.mi.android.dratalin.assistant.util.MSAnalytic;
import com.mi.android.dratalin.assistant.util.Util;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

public class UtilitiesAdapter extends RecyclerView.Adapter<UtilitiesAdapter.UtilitiesViewHolder> {

    private static final String TAG = "UtilitiesAdapter";

    public static class UtilitiesViewHolder extends RecyclerView.ViewHolder {

        private TextView mAppName;

        private ImageView mIcon;

        private TextView mAppDesc;

        /**
         * Created with the holder and never replaced, so every icon request for this cell reports
         * back to this one target.
         */
        private final IconTarget mIconTarget = new IconTarget();

        public UtilitiesViewHolder(View v) {
            super(v);
            mIcon = v.findViewById(R.id.utilities_app_icon);
            mAppName = v.findViewById(R.id.utilities_app_name);
            mAppDesc = v.findViewById(R.id.utilities_app_desc);
        }

        public void setAppDesc(String desc) {
            mAppDesc.setText(desc);
        }

        public void setAppName(String name) {
            mAppName.setText(name);
        }

        public void setIcon(String url) {
            // The offline icon is set synchronously before the load starts, so a recycled cell
            // never keeps showing the previous entry's bitmap while the new one downloads.
            mIcon.setImageResource(R.drawable.ms_utilities_offline_icon);
            Glide.with(itemView)
                    .asBitmap()
                    .load(url)
                    .into(mIconTarget)
                    .onLoadStarted(itemView.getContext().getDrawable(R.drawable.ms_utilities_offline_icon));
        }

        /**
         * A ready bitmap is applied. A failed load shows the offline icon.
         */
        private class IconTarget extends SimpleTarget<Bitmap> {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                mIcon.setImageBitmap(resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // A failed load falls back to the same offline icon used as the placeholder.
                mIcon.setImageResource(R.drawable.ms_utilities_offline_icon);
            }
        }
    }

    private LayoutInflater mInflater;

    /**
     * Held by reference, so later changes to the caller's list show up on the next bind.
     */
    private List<UtilitiesModel> mData;

    public UtilitiesAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // Until setData has been called the list is null and the grid reports zero cells.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final UtilitiesViewHolder holder, int position) {
        final UtilitiesModel model = mData.get(position);
        // A null entry is skipped, so the holder keeps whatever icon, text and click listener it
        // had from its last binding.
        if (model != null) {
            holder.setIcon(model.getIconUrl());
            holder.setAppName(model.getAppName());
            holder.setAppDesc(model.getAppDesc());
            // The listener captures this position's model, so a click always launches the URL and
            // logs the name of the entry bound at that moment.
            holder.itemView.setOnClickListener(v -> {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                Util.startHybridActivity(holder.itemView.getContext(), model.getAppLaunchUrl());
                MSAnalytic.clickUtilitiesItem(model.getAppName());
            });
        }
    }

    @NonNull
    @Override
    public UtilitiesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.ms_utilities_item_view, parent, false);
        return new UtilitiesViewHolder(view);
    }

    public void setData(List<UtilitiesModel> data) {
        mData = data;
        // Every visible cell is rebound, because no finer change information is available.
        notifyDataSetChanged();
    }
}
