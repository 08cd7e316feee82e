/*
 * Copies cab-card settings from the old database into CabPreference. The key list is built once,
 * in the constructor, from the static fields of CabPreference whose names start with "KEY".
 * migrate looks up each key through the provider's prefixed get and writes back only the non-empty
 * values.
 */
package com.mi.android.dratalin.assistant.cards.data;

import android.text.TextUtils;

import com.DrataLin.moe.commonlib.util.ReflectUtils;
import com.mi.android.dratalin.assistant.cards.ola.data.CabPreference;
import com.mi.android.dratalin.assistant.util.PALog;

import java.util.List;

public class OlaOldData extends OldData {

    private static final String TAG = "OlaOldData";
    private List<Object> mKeyList;

    public OlaOldData(AssistantOldDataProvider provider) {
        super(provider);
        mKeyList = ReflectUtils.getDeclaredFieldsFromStaticClass(CabPreference.class, field -> field.getName().startsWith("KEY"));
    }

    @Override
    public boolean migrate() {
        if (mProvider != null) {
            // The collected field values are used as strings through an unchecked cast. migrate
            // returns false in every case, and the manager ignores the result.
            for (String key : (List<String>)(List)mKeyList) {
                String value = mProvider.get(key);
                if (!TextUtils.isEmpty(value)) {
                    PALog.d(TAG, "value:" + value);
                    CabPreference.setString(mProvider.getContext(), key, value);
                }
            }
        }
        return false;
    }

}
