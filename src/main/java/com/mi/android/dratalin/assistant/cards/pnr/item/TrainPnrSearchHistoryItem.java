package com.mi.android.dratalin.assistant.cards.pnr.item;

import android.content.Context;
import android.text.TextUtils;

import com.mi.android.dratalin.assistant.util.Preference;

/**
 * Recent train pnr search history
 */

public class TrainPnrSearchHistoryItem {
    private static final String KEY_PNR_1 = "pnr_1";
    private static final String KEY_PNR_2 = "pnr_2";
    private static TrainPnrSearchHistoryItem sInstance;

    private TrainPnrSearchHistoryItem() {
    }

    /**
     * @return the singleton instance
     */
    public static synchronized TrainPnrSearchHistoryItem getInstance() {
        if (sInstance == null) {
            sInstance = new TrainPnrSearchHistoryItem();
        }
        return sInstance;
    }

    /**
     * @return first recent searched pnr number
     */
    public String getPnr1(Context context) {
        // Returns an empty string when nothing has been stored yet.
        return Preference.getString(context,KEY_PNR_1, "");
    }

    /**
     * @return second recent searched pnr number
     */
    public String getPnr2(Context context) {
        return Preference.getString(context,KEY_PNR_2, "");
    }

    /**
     * Inserts the pnr number to the search history. After inserting,
     * keep most recent two items only.
     * @param item the pnr number to insert
     */
    public void insertSearchItem(Context context,String item) {
        // History keeps at most two entries, with the newest in KEY_PNR_1. An item equal to either
        // stored entry changes nothing. For example, with pnr_1="A" and pnr_2="B", inserting "C"
        // leaves pnr_1="C" and pnr_2="A", and "B" is dropped.
        String pnr1 = Preference.getString(context,KEY_PNR_1, "");
        String pnr2 = Preference.getString(context,KEY_PNR_2, "");
        if (TextUtils.equals(pnr1, item) || TextUtils.equals(pnr2, item)) {
            // pnr already added
        } else if ((!TextUtils.isEmpty(pnr1) && !TextUtils.isEmpty(pnr2))) { // two recent pnrs are stored
            Preference.putString(context,KEY_PNR_1, item);
            Preference.putString(context,KEY_PNR_2, pnr1);
        } else if (!TextUtils.isEmpty(pnr1) && TextUtils.isEmpty(pnr2)) { // only one recent pnr is stored
            Preference.putString(context,KEY_PNR_1, item);
            Preference.putString(context,KEY_PNR_2, pnr1);
        } else if (TextUtils.isEmpty(pnr1)){ // this's the first item to save
            Preference.putString(context,KEY_PNR_1, item);
        }
    }

}
