/*
 * Shows a checkable list of three cab service types on a settings screen and keeps the chosen type
 * in CabPreference. After the superclass has handled the view, initView attaches an adapter over
 * the display string resources. mItems and mItemValues are parallel arrays indexed by list
 * position. Each row reads the saved type every time it is bound, and only the matching row is
 * checked and shows its arrow. A click saves that row's value, sends a screen-update broadcast for
 * "key_ola_trip" and rebinds the list so the checkmark moves.
 */
package com.mi.android.dratalin.assistant.cards.ola.fragment;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.cards.ola.data.CabPreference;
import com.mi.android.dratalin.assistant.util.Util;

public class OlaSettingFragment extends CabSettingFragment {

    private static final String TAG = OlaSettingFragment.class.getName();

    //display text
    static private Integer[] mItems = {
            R.string.ms_ola_mini,
            R.string.ms_ola_prime,
            R.string.ms_ola_micro
    };

    //type of cab service
    private static final String OLA_BIZ_MINI = "compact";
    private static final String OLA_BIZ_PRIME = "luxury_sedan";
    private static final String OLA_BIZ_MICRO = "micro";

    /**
     * Must keep the same length and order as mItems, because position i shows mItems[i] and saves
     * mItemValues[i]; for example, position 1 shows the prime label and stores "luxury_sedan".
     */
    static private String[] mItemValues = {
            OLA_BIZ_MINI,
            OLA_BIZ_PRIME,
            OLA_BIZ_MICRO
    };

    @Override
    public void initView(View view) {
        super.initView(view);
        SettingItemAdapter adapter = new SettingItemAdapter(
                view.getContext(),
                R.layout.ms_cab_setting_item,
                R.id.text,
                mItems
        );
        mTypeList.setAdapter(adapter);

    }

    static class SettingItemAdapter extends ArrayAdapter<Integer> {

        SettingItemAdapter(@NonNull Context context, @LayoutRes int resource, @IdRes int textViewResourceId, @NonNull Integer[] objects) {
            super(context, resource, textViewResourceId, objects);
        }

        @Override
        @NonNull
        public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // The base class fills R.id.text with the Integer's toString, which is the raw
            // resource number; the setText call below replaces it with the resolved string.
            final View view = super.getView(position, convertView, parent);
            CheckedTextView mText = view.findViewById(R.id.text);
            CheckedTextView mCheckedTextView = view.findViewById(R.id.right_arrow);
            View splitLine = view.findViewById(R.id.split_line);
            // Read on every bind, so after notifyDataSetChanged each row is compared against the
            // newly stored value; a null or empty saved type leaves every row unchecked.
            String cabType = CabPreference.getOlaCabType(getContext());
            boolean isVisible = false;

            if (!TextUtils.isEmpty(cabType) && cabType.equals(mItemValues[position])) {
                isVisible = true;
            }

            mText.setChecked(isVisible);
            mText.setText(mItems[position]);
            mText.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.ms_setting_text_color));
            // INVISIBLE rather than GONE keeps the arrow's space, so rows keep the same layout
            // whether or not they are selected.
            mCheckedTextView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);

            // A new listener is set on each bind, so a recycled row always captures its current
            // position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Save change ola biz type
                    CabPreference.saveOlaCabType(getContext(), mItemValues[position]);

                    // Save change cab item to FA view
                    Util.sendUpdateScreenBroadcastFromAddressSetting(getContext(), "key_ola_trip");

                    // notify self layer view
                    notifyDataSetChanged();
                }
            });

            // Only the last row hides its divider; with three items, position 2 hides it and
            // positions 0 and 1 show it.
            if (position == mItems.length - 1) {
                splitLine.setVisibility(View.INVISIBLE);
            } else {
                splitLine.setVisibility(View.VISIBLE);
            }

            return view;
        }


    }


}
