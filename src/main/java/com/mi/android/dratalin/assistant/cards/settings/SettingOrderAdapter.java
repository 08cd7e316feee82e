/*
 * Backs a DynamicListView of SettingItem rows, each showing a title, content text, icon, drag
 * handle and operate button. The isDragable flag is fixed at construction and picks the mode. In
 * drag mode, touching the handle calls startDragging on the list and the button shows a remove
 * icon. Otherwise the handle is dimmed and inert and the button shows an add icon. Tapping the
 * button writes the card status through CardStatusUtils, then notifies the registered
 * OnSettingItemOpetateListener. Item ids come from mIdMap, which maps each item object to its
 * index at the time the entries were set.
 */
package com.mi.android.dratalin.assistant.cards.settings;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.stock.data.StockPrefs;
import com.mi.android.dratalin.assistant.util.CardStatusUtils;
import com.mi.android.dratalin.assistant.util.PALog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.widget.DynamicListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingOrderAdapter extends BaseAdapter {
    private final static int ID_NONE = -1;
    private LayoutInflater mInflater;
    private Context mContext;
    private boolean isDragable = true;
    /**
     * When false, taps on the operate button are still tracked but neither change the card status
     * nor reach the listener.
     */
    private boolean mAddDeleteClicksEnabled = true;
    private List<SettingItem> mEntries;
    private DynamicListView mListView;
    /**
     * Keys are the SettingItem objects themselves, so an item keeps its id if it is moved within
     * mEntries; values are the indexes at the time the map was built.
     */
    private Map<Object, Integer> mIdMap;
    private static final String TAG = "SettingOrderAdapter";

    private OnSettingItemOpetateListener mOpeListener;

    public SettingOrderAdapter(Context context, List<SettingItem> entries, DynamicListView listView, boolean isDragable) {
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mEntries = entries;
        this.mListView = listView;
        this.isDragable = isDragable;

        mIdMap = new HashMap<Object, Integer>();
        // Same build as setEntries: with entries [x, y], x gets id 0 and y gets id 1.
        for (int i = 0; i < mEntries.size(); i++) {
            mIdMap.put(mEntries.get(i), i);
        }
    }

    @Override
    public int getCount() {
        return mEntries.size();
    }

    @Override
    public SettingItem getItem(int position) {
        // Out-of-range positions give null rather than an exception.
        if (mEntries == null || position < 0 || position >= mEntries.size()) {
            return null;
        }
        return mEntries.get(position);
    }

    public int getItemHeight() {
        // Inflates a fresh row for position 0 (convertView is null) and measures it without
        // constraints, so the list needs at least one entry; the row is never attached.
        View dummyView = getView(0, null, mListView);
        dummyView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return dummyView.getMeasuredHeight();
    }

    @Override
    public long getItemId(int position) {
        // Gives ID_NONE for out-of-range positions or an empty map; otherwise it gives the id
        // stored for the item object, not its position.
        if (position < 0 || position >= mEntries.size() || mIdMap == null || mIdMap.isEmpty()) {
            return ID_NONE;
        }
        return mIdMap.get(mEntries.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EntryHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.ms_setting_order_item, parent, false);
            holder = new EntryHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (EntryHolder) convertView.getTag();
        }
        // The holder is reused across positions, so it is rebound with the new position on every
        // call.
        holder.bindEntry(position);

        // Only the final row gets the last-row background and all others share one drawable, so a
        // row's background changes when it moves to or from the end.
        if (position + 1 == getCount()) {
            convertView.setBackground(mContext.getResources().getDrawable(R.drawable.ms_setting_list_last));
        } else {
            convertView.setBackground(mContext.getResources().getDrawable(R.drawable.ms_setting_list_first));
        }
        // Padding is set after setBackground because setting a background can replace the view's
        // padding with the drawable's; the values are raw pixels.
        convertView.setPadding(50, 17, 0, 17);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Stable ids are reported only below KITKAT_WATCH; from that API level on, the list is
        // told ids are not stable.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH;
    }

    public void setEnableAddDeleteClicks(boolean enabled) {
        this.mAddDeleteClicksEnabled = enabled;
    }

    /**
     * Replaces the list and rebuilds ids from the new indexes; it does not notify observers
     * itself.
     */
    public void setEntries(List<SettingItem> entries) {
        this.mEntries = entries;
        mIdMap.clear();
        for (int i = 0; i < mEntries.size(); i++) {
            mIdMap.put(mEntries.get(i), i);
        }
    }

    public void setOnOpeListener(OnSettingItemOpetateListener listener) {
        mOpeListener = listener;
    }

    private class EntryHolder implements View.OnTouchListener {
        private TextView mName;
        private TextView mDesc;
        private ImageView mIcon;
        private ImageView mIvOpe;
        private View mDragTag;
        /**
         * Row index from the latest bind; the drag handler and the button click both read it, so
         * they act on the row's current position.
         */
        private int mPosition;

        public EntryHolder(View v) {
            mName = (TextView) v.findViewById(R.id.name);
            mDesc = (TextView) v.findViewById(R.id.setting_symbol);
            mIcon = (ImageView) v.findViewById(R.id.setting_icon);
            mIvOpe = (ImageView) v.findViewById(R.id.btn_operate);
            mDragTag = v.findViewById(R.id.drag);
        }

        public void bindEntry(int position) {
            mPosition = position;
            SettingItem item = getItem(position);
            PALog.d(TAG, "bindEntry: " + item.toString());
            String key = item.getPrefKey();
            int iconId = item.getListIconId();

            // Rows with an empty pref key are not bound at all and keep whatever the view already
            // showed.
            if (!TextUtils.isEmpty(key)) {
                mName.setText(item.getTitleId());
                // If setting the content text throws, the title text is shown in its place.
                try {
                    mDesc.setText(item.getContentId());
                } catch (Exception e) {
                    mDesc.setText(item.getTitleId());
                }
                if (isDragable) {
                    mDragTag.setOnTouchListener(this);
                    mDragTag.setAlpha(1f);
                    mIvOpe.setImageResource(R.drawable.ms_setting_list_remove_icon);
                } else {
                    mDragTag.setOnTouchListener(null);
                    mDragTag.setAlpha(0.5f);
                    mIvOpe.setImageResource(R.drawable.ms_setting_list_add_icon);
                }
                // A leftover tag on the recycled icon is cleared when this item has no icon URL.
                if (mIcon.getTag() != null && TextUtils.isEmpty(item.getIconUrl())) {
                    mIcon.setTag(null);
                }
                // The stock card's icon follows the stock colour scheme. For any other scheme, and
                // for every other card, the list icon id is used unless it is 0 or -1, in which
                // case the previous icon stays.
                if (item.getPrefKey().equals("key_stock")) {
                    if (StockPrefs.getColorSchema(mContext) == StockPrefs.COLOR_SCHEMA_RED_GROW) {
                        mIcon.setImageResource(R.drawable.ms_m_stock_red);
                    } else if (StockPrefs.getColorSchema(mContext) == StockPrefs.COLOR_SCHEMA_GREEN_GROW) {
                        mIcon.setImageResource(R.drawable.ms_m_stock_green);
                    } else if (iconId != 0 && iconId != -1) {
                        mIcon.setImageResource(iconId);
                    }
                } else if (iconId != 0 && iconId != -1) {
                    mIcon.setImageResource(iconId);
                }
                // A new listener is set on every bind. The captured item is used for the status
                // write, while the callback receives getItem(mPosition).
                mIvOpe.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        if (mAddDeleteClicksEnabled) {
                            // The status written is !isDragable: false from the remove button in
                            // drag mode, true from the add button otherwise; the same flag goes to
                            // the listener.
                            CardStatusUtils.setCardStatus(mContext, item.getPrefKey(), !isDragable);
                            if (mOpeListener != null) {
                                mOpeListener.onItemOpetate(getItem(mPosition), !isDragable);
                            }
                        }
                    }
                });
            }
        }

        @Override
        public boolean onTouch(View dragTag, MotionEvent event) {
            // Only ACTION_DOWN starts a drag, using the last bound position.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                //允许拖拽的时候才可以拖拽
                mListView.startDragging(mPosition);
            }

            // Returning false leaves the event unconsumed, so the handle's own touch handling
            // still runs.
            return false;
        }
    }

    /**
     * Receives the item whose button was tapped, with !isDragable passed as hide.
     */
    public interface OnSettingItemOpetateListener {
        public void onItemOpetate(SettingItem card, boolean hide);
    }
}
