/*
 * Keeps the card order as a JSON array of objects with a prefKey, stored in Preference under
 * SETTINGS_DATA, behind a lazily created singleton. parseFromCursor supplies the stored text: it
 * decrypts a database row or, when there is none, builds the default order from
 * SettingCardManager.CARD_LIST and saves it. getCardOrder turns the stored text into a list of
 * pref keys. getOrderedCardList sorts CardManager's sources by that list. getAddedOrderedCardList
 * then places the search and settings cards and drops cards that CardStatusUtils says are hidden.
 */
package com.mi.android.dratalin.assistant.cards.settings;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.mi.android.dratalin.assistant.manager.CardManager;
import com.mi.android.dratalin.assistant.model.CardSource;
import com.mi.android.dratalin.assistant.util.CardStatusUtils;
import com.mi.android.dratalin.assistant.util.CryptUtil;
import com.mi.android.dratalin.assistant.util.PALog;
import com.mi.android.dratalin.assistant.util.Preference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsData {

    private static SettingsData sInstance = null;

    private static final String TAG = SettingsData.class.getSimpleName();

    private SettingsData() {
    }

    /**
     * Keeps, in order, only the cards that CardStatusUtils.shouldShowCard allows; a null list
     * gives an empty one.
     */
    private List<CardSource> filterCardSource(List<CardSource> cardSources, Context context) {
        List<CardSource> list = new ArrayList<>();
        if (cardSources != null) {
            for (CardSource res : cardSources) {
                boolean cardShow = CardStatusUtils.shouldShowCard(context, res.getPrefKey());
                PALog.i(TAG, "card :" + res.getPrefKey() + " should be filter :" + (!cardShow));
                if (cardShow) {
                    list.add(res);
                }
            }
        }
        PALog.d(TAG, "filterCardSource: " + list);
        return list;
    }

    public static SettingsData getInstance() {
        // Created on first call; the second check inside the lock stops two threads from both
        // creating an instance.
        if (sInstance == null) {
            synchronized (SettingsData.class) {
                if (sInstance == null) {
                    sInstance = new SettingsData();
                }
            }
        }
        return sInstance;
    }

    public String createOrderData(Context context) {
        JSONArray array = new JSONArray();

        // The default order is a copy of CARD_LIST sorted by ascending id, so the shared list
        // itself is left unchanged.
        ArrayList<SettingItem> arr = new ArrayList();
        arr.addAll(SettingCardManager.CARD_LIST);
        Collections.sort(arr, new Comparator<SettingItem>() {
            @Override
            public int compare(SettingItem o1, SettingItem o2) {
                return (o1.getId() - o2.getId());
            }
        });

        try {
            for (SettingItem settingItem : arr) {
                // Each item's toString must be a JSON object; if one fails to parse, the loop
                // stops and the array holds only the items before it.
                JSONObject result = new JSONObject(settingItem.toString());
                array.put(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            PALog.i(TAG, "createOrderData error");
        }
        PALog.i(TAG, "array.toString() : " + array.toString());
        return array.toString();
    }

    public synchronized List<CardSource> getAddedOrderedCardList(Context context) {

        List<CardSource> list = getOrderedCardList(context);
        List<CardSource> stableList = CardManager.getStablePositionCardSourceList();
        if (stableList.size() > 0) {
            for (CardSource cs : stableList) {
                // Of the stable-position cards, only key_search and key_settings are placed:
                // search at index 0 and settings at the end; any other is left out.
                if (cs.getPrefKey().equals("key_search")) {

                    list.add(0, cs);
                } else if (cs.getPrefKey().equals("key_settings")) {

                    list.add(cs);
                }
            }
        }
        // Filtering runs after the insertions, so hidden stable cards are removed too.
        return filterCardSource(list, context);
    }

    public ArrayList<String> getCardOrder(Context context) {
        ArrayList<String> data1 = new ArrayList();
        // A missing preference gives an empty string, which JSONArray rejects, so the catch
        // returns an empty list.
        String data = Preference.getString(context, SettingsConstants.SETTINGS_DATA, "");
        try {
            JSONArray array = new JSONArray(data);
            PALog.i(TAG, "getSettingOrder ->" + array.toString());
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                String fullPrefKey = obj.optString("prefKey");
                // Entries without a prefKey are skipped; keys read before a parse error are kept.
                if (!TextUtils.isEmpty(fullPrefKey)) {
                    data1.add(fullPrefKey);
                }
            }
        } catch (JSONException e) {
            PALog.e(TAG, "JSONException ", e);
        }
        PALog.i(TAG, "getCardOrder : " + data1);
        return data1;
    }

    /**
     * Sorts CardManager's list in place. Cards found in the saved order follow it: with saved keys
     * [b, a], b comes before a. Cards missing from it come after the saved ones, ordered by card id.
     */
    public List<CardSource> getOrderedCardList(Context context) {
        List<CardSource> list = CardManager.getOrderedSourceList();
        ArrayList<String> cardIds = getInstance().getCardOrder(context);
        Collections.sort(list, (cs1, cs2) -> {
            int p1 = cardIds.indexOf(cs1.getPrefKey());
            int p2 = cardIds.indexOf(cs2.getPrefKey());
            // indexOf gives -1 for keys missing from the saved order.
            if (p1 >= 0 && p2 >= 0) {
                return p1 - p2;
            } else if (p1 == -1 && p2 == -1) {
                return cs1.getCardId() - cs2.getCardId();
            } else {
                // In the mixed case, the card with a saved position sorts first: with saved keys
                // [b], b comes before an unsaved c whatever their card ids.
                return p1 == -1 ? 1 : -1;
            }
        });
        PALog.i(TAG, "getOrderedCardList : " + list);
        return list;
    }

    public String parseFromCursor(Context context, Cursor cursor) {
        String data = null;
        // Only the first row's data column is read.
        if (cursor != null && cursor.moveToFirst()) {
            data = cursor.getString(cursor.getColumnIndex(SettingsConstants.DATA_COLUMN_DATA));
        }
        if (TextUtils.isEmpty(data)) {
            // With no stored data, the default order is built, saved to the preference and
            // returned unencrypted.
            data = createOrderData(context);
            saveCardOrder(context, data);
        } else {
            // The key is the row's timestamp as decimal text followed by the last three characters
            // of OLD_DATA_DB_NAME; a timestamp of 1000 gives "1000" plus those three characters.
            String DB_NAME_SUFFIX = SettingsConstants.OLD_DATA_DB_NAME.substring(SettingsConstants.OLD_DATA_DB_NAME.length() - 3);
            // The cursor is non-null here, because data can only be non-empty after it was read
            // from the cursor.
            long timestamp = cursor.getLong(cursor.getColumnIndex(SettingsConstants.DATA_COLUMN_TIMESTAMP));
            String cryptKey = String.valueOf(timestamp) + DB_NAME_SUFFIX;
            data = CryptUtil.decrypt(data, cryptKey);
        }
        // The cursor is closed here for both branches, after the timestamp has been read.
        if (cursor != null) {
            cursor.close();
        }
        return data;
    }

    public void saveCardOrder(Context context, String data) {
        // Null is ignored; any other string, even an empty one, overwrites the stored order.
        if (data != null) {
            PALog.i(TAG, "saveDB result=" + data);
            Preference.putString(context, SettingsConstants.SETTINGS_DATA, data);
        }
    }
}
