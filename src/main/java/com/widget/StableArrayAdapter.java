/*
 * Gives each list string an id equal to its index in the list passed to the constructor, so an
 * item keeps its id when rows move. Duplicate strings collapse to the last index: for [a, b, a]
 * the map is {a=2, b=1}.
 */
package com.widget;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.HashMap;
import java.util.List;

public class StableArrayAdapter extends ArrayAdapter<String> {
    final int INVALID_ID = -1;

    HashMap<String, Integer> mIdMap;

    public StableArrayAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);

        mIdMap = new HashMap<>();

        for (int i = 0; i < objects.size(); ++i) {
            mIdMap.put(objects.get(i), i);
        }
    }

    @Override
    public long getItemId(int position) {
        // Positions outside 0..getCount()-1 return INVALID_ID.
        long rtValue = INVALID_ID;

        if (position >= 0 && position < getCount()) {
            String item = getItem(position);
            rtValue = mIdMap.get(item);
        }

        return rtValue;
    }

    @Override
    public boolean hasStableIds() {
        // Equal strings share one id, so ids are stable only while every row's string is its own.
        return mIdMap.size() == getCount();
    }
}
