/*
 * Copies up to two saved PNR search entries from the private SharedPreferences file
 * "train_pnr_search_history_pref" into the app's Preference store under the same key names. Unlike
 * the other migrators, it never reads the old database and uses the provider only for its context.
 */
package com.mi.android.dratalin.assistant.cards.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mi.android.dratalin.assistant.util.Preference;

public class PNROldData extends OldData{

    private static final String PREF_NAME = "train_pnr_search_history_pref";
    private static final String KEY_PNR_1 = "pnr_1";
    private static final String KEY_PNR_2 = "pnr_2";

    public PNROldData(AssistantOldDataProvider provider) {
        super(provider);
    }

    @Override
    public boolean migrate() {

        Context context = mProvider.getContext();
        if (context == null) {
            return false;
        }

        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String pnr_1 = preferences.getString(KEY_PNR_1, "");
        String pnr_2 = preferences.getString(KEY_PNR_2, "");

        // Empty or missing entries are skipped, so nothing is written as "". The method returns
        // true whenever a context exists, even if nothing was copied.
        if (!TextUtils.isEmpty(pnr_1)) {
            Preference.putString(context, "pnr_1", pnr_1);
        }
        if (!TextUtils.isEmpty(pnr_2)) {
            Preference.putString(context, "pnr_2", pnr_2);
        }
        return true;
    }
}
