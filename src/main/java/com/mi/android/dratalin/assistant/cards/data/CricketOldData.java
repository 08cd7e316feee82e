/*
 * Copies the favourite-series value from the old database into the Preference store under the same
 * key, returning false only when the provider or its context is missing.
 */
package com.mi.android.dratalin.assistant.cards.data;

import android.content.Context;

import com.mi.android.dratalin.assistant.util.Preference;

public class CricketOldData extends OldData{

    public CricketOldData(AssistantOldDataProvider assistantOldDataProvider) {
        super(assistantOldDataProvider);
    }

    @Override
    public boolean migrate() {
        if (mProvider == null) {
            return false;
        }
        Context context = mProvider.getContext();
        if (context == null) {
            return false;
        }
        // Writes whatever get returns, including null when the old database has no such row.
        Preference.putString(context, "key_fav_series", mProvider.get("key_fav_series"));
        return true;
    }
}
