/*
 * Moves the note board text from the old database into the preference "card_data_note_str",
 * returning true only when a non-empty note was found.
 */
package com.mi.android.dratalin.assistant.cards.data;

import android.content.Context;
import android.text.TextUtils;

import com.mi.android.dratalin.assistant.util.Preference;

public class NoteOldData extends OldData {

    private static final String KEY_NOTEBOARD = "noteboard";
    public NoteOldData(AssistantOldDataProvider provider) {
        super(provider);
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
        // Calls getData with the bare key, so no package prefix is added, unlike the get lookups
        // other migrators use.
        String data = mProvider.getData(KEY_NOTEBOARD );
        if (!TextUtils.isEmpty(data)) {
            Preference.putString(context, "card_data_note_str",data);
            return true;
        }
        return false;
    }
}
