/*
 * Lists favourite addresses and marks the row whose name and first address line equal the picked
 * word and address saved in CabPreference for the current option, "option_home" or
 * "option_school". setOption has to be called before rows are drawn, because changeTextColor reads
 * the option on every getView call. notifyDataHasChanged replaces the list and redraws. Rows are
 * recycled through a ViewHolder kept in each view's tag.
 */
package com.mi.android.dratalin.assistant.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.cards.ola.bean.FavoriteAddress;
import com.mi.android.dratalin.assistant.cards.ola.data.CabPreference;

import java.util.ArrayList;
import java.util.List;

public class FavoriteAddressAdapter extends BaseAdapter {

    private static final String TAG = FavoriteAddressAdapter.class.getSimpleName();
    private List<FavoriteAddress> mFavoriteAddressList = new ArrayList<>();
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private String mOption;

    public FavoriteAddressAdapter(Context context) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Sets the checked and the unchecked state explicitly every time, because a recycled row may
     * still carry the marks of an earlier item. For any option other than the two handled, nothing
     * is read from CabPreference.
     */
    private void changeTextColor(ViewHolder holder, FavoriteAddress item) {
        String pickedWord = "";
        String addressLine1 = "";
        if ("option_home".equals(getOption())) {
            pickedWord = CabPreference.getPickedWordHome(mContext);
            addressLine1 = CabPreference.getHomeAddress(mContext);

        } else if ("option_school".equals(getOption())) {
            pickedWord = CabPreference.getPickedWordSchool(mContext);
            addressLine1 = CabPreference.getSchoolAddress(mContext);
        }

        // Both fields must match; the saved strings are the receivers, so a null item name or
        // address just compares false.
        if (pickedWord.equals(item.getName()) && addressLine1.equals(item.getAddress_line1())) {
            holder.arrowView.setVisibility(View.VISIBLE);
            holder.nameTextView.setChecked(true);
            holder.addressTextView.setChecked(true);
        } else {
            holder.arrowView.setVisibility(View.INVISIBLE);
            holder.nameTextView.setChecked(false);
            holder.addressTextView.setChecked(false);
        }
    }

    @Override
    public int getCount() {
        return mFavoriteAddressList.size();
    }

    @Override
    public FavoriteAddress getItem(int position) {
        // Positions outside 0 to size-1 throw IndexOutOfBoundsException from List.get.
        return mFavoriteAddressList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public String getOption() {
        return mOption;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflating with attachToRoot false lets the AdapterView add the row itself. The holder
        // caches the four child lookups, so findViewById runs once per inflated row rather than
        // once per bind.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.ms_layout_ola_address_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final FavoriteAddress item = mFavoriteAddressList.get(position);
        holder.nameTextView.setText(item.getName());
        holder.addressTextView.setText(item.getAddress_line1());

        changeTextColor(holder, item);
        // The last entry's separator line is laid out but kept INVISIBLE, so it still takes space.
        // The else branch is needed because a recycled view may still be hidden.
        if (position == (mFavoriteAddressList.size() - 1)) {
            holder.splitLine.setVisibility(View.INVISIBLE);
        } else {
            holder.splitLine.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    public void notifyDataHasChanged(List<FavoriteAddress> list) {
        // Keeps the caller's list by reference, so later changes to it appear at the next redraw.
        // It must not be null, since getCount calls size() on it.
        mFavoriteAddressList = list;
        notifyDataSetChanged();
    }

    public void setOption(String option) {
        this.mOption = option;
    }

    class ViewHolder {
        private CheckedTextView nameTextView;
        private CheckedTextView addressTextView;
        private View arrowView;
        private View splitLine;

        public ViewHolder(View itemView) {
            this.nameTextView = (CheckedTextView) itemView.findViewById(R.id.name);
            this.addressTextView = (CheckedTextView) itemView.findViewById(R.id.address_line);
            this.arrowView = itemView.findViewById(R.id.right_arrow);
            this.splitLine = itemView.findViewById(R.id.split_line);
        }
    }
}
