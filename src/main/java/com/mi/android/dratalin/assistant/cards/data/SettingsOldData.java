/*
 * Migrates card layout settings in three steps: the saved card order, the on/off status of every
 * card, and the personal assistant switch. migrate queries the SETTINGS_ORDER_V9 row, lets
 * SettingsData turn the cursor into a JSON array string, renames the two card keys that changed
 * names and saves the result. It then copies each card's old status into Preference, reading
 * renamed cards under their old names. Finally it mirrors the old switch value into the default
 * SharedPreferences.
 */
package com.mi.android.dratalin.assistant.cards.data;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.DrataLin.moe.commonlib.util.ReflectUtils;
import com.mi.android.dratalin.assistant.cards.settings.SettingsData;
import com.mi.android.dratalin.assistant.util.CardStatusUtils;
import com.mi.android.dratalin.assistant.util.Constants;
import com.mi.android.dratalin.assistant.util.PALog;
import com.mi.android.dratalin.assistant.util.Preference;
import com.miui.launcher.utils.LauncherUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsOldData extends OldData {

    private static final String TAG = SettingsOldData.class.getSimpleName();
    /**
     * JSON field that names the card in each entry of the order array.
     */
    private static final String PRE_KEY = "prefKey";
    /**
     * KEY_SHORTCUT and KEY_NOTEBOARD are the old card names, and KEY_SHORTCUTS and KEY_NOTE are
     * the names they map to.
     */
    private static final String KEY_SHORTCUT = "key_shortcut";
    private static final String KEY_NOTEBOARD = "key_noteboard";
    private static final String KEY_SHORTCUTS = "key_shortcuts";
    private static final String KEY_NOTE = "key_note";
    private static final String NEW_POCO_PERSONAL_ASSISATANT_KEY = "personal_assistant_switch";
    private static final String OLD_POCO_PERSONAL_ASSISATANT_KEY = "open_personal_assistant";

    /**
     * Values of the static fields of Constants.CardKey whose names start with "KEY"; these are the
     * current card keys whose status gets migrated.
     */
    private List<Object> mKeyList;

    public SettingsOldData(AssistantOldDataProvider provider) {
        super(provider);
        mKeyList = ReflectUtils.getDeclaredFieldsFromStaticClass(Constants.CardKey.class, field -> field.getName().startsWith("KEY"));
    }

    @Override
    public boolean migrate() {
        if (mProvider == null) {
            return false;
        }
        // The full stored package name goes straight to query, bypassing get's prefixing, and
        // SettingsData reads the resulting cursor.
        Cursor cursor = mProvider.query("com.mi.android.globalpersonalassistant.SETTINGS_ORDER_V9");
        String oldCardOrder = SettingsData.getInstance().parseFromCursor(mProvider.getContext(), cursor);
        migrateAllCardsOrder(oldCardOrder);
        migrateAllCardsStatus(mProvider.getContext());
        migratePersonalAssistantSwitchStatus(mProvider.getContext());
        return true;
    }

    /**
     * For example, [{"prefKey":"key_shortcut"},{"prefKey":"key_noteboard"}] is saved as
     * [{"prefKey":"key_shortcuts"},{"prefKey":"key_note"}], with other entries and the order
     * unchanged. Empty input saves nothing, and a parse error is logged with nothing saved.
     */
    private void migrateAllCardsOrder(String oldCardOrder) {
        try {
            PALog.d(TAG, "migrateAllCardsOrder: origin = " + oldCardOrder);
            if (!TextUtils.isEmpty(oldCardOrder)) {
                JSONArray root = new JSONArray(oldCardOrder);
                if (root != null) {
                    for (int i = 0; i < root.length(); i++) {
                        // If an element is not a JSON object, the exception that follows is logged
                        // by the outer catch and no order is saved.
                        JSONObject rootObj = root.optJSONObject(i);
                        String preKey = rootObj.optString(PRE_KEY);
                        if (TextUtils.equals(KEY_SHORTCUT, preKey)) {
                            rootObj.putOpt(PRE_KEY, KEY_SHORTCUTS);
                        }else if (TextUtils.equals(KEY_NOTEBOARD, preKey)) {
                            rootObj.putOpt(PRE_KEY, KEY_NOTE);
                        }
                    }
                    String newCardOrder = root.toString();
                    PALog.i(TAG, "SettingsOldData over: " + newCardOrder);
                    SettingsData.getInstance().saveCardOrder(mProvider.getContext(), newCardOrder);
                }
            }

        } catch (JSONException e) {
            PALog.e(TAG, "JSONException", e);
        } catch (Exception e) {
            PALog.e(TAG, "other error", e);
        }
    }

    /**
     * For each current key, reads the status stored under its old name and writes it under the
     * current one: key_shortcuts reads key_shortcut, key_note reads key_noteboard, and every other
     * key reads itself.
     */
    private void migrateAllCardsStatus(Context context){

        for (String key : (List<String>) (List)mKeyList) {
            int status;
            if (TextUtils.equals(key, KEY_SHORTCUTS)) {
                status = CardStatusUtils.getOldCardStatus(context, KEY_SHORTCUT);
                Preference.putInt(context, KEY_SHORTCUTS, status);
            } else if (TextUtils.equals(key, KEY_NOTE)) {
                status = CardStatusUtils.getOldCardStatus(context, KEY_NOTEBOARD);
                Preference.putInt(context, KEY_NOTE, status);
            } else {
                status = CardStatusUtils.getOldCardStatus(context, key);
                Preference.putInt(context, key, status);
            }
            PALog.d(TAG, "migrateAllCardsStatus: " + key + " - " + status);
        }
    }

    /**
     * Reads the old switch from system settings, defaulting to true so a missing value leaves the
     * assistant on. commit writes synchronously before the method returns.
     */
    private void migratePersonalAssistantSwitchStatus(Context context) {
        boolean isOpenPersonalAssistant = LauncherUtils.getBooleanValueFromMiuiSettings(context, OLD_POCO_PERSONAL_ASSISATANT_KEY, true);
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .edit().putBoolean(NEW_POCO_PERSONAL_ASSISATANT_KEY, isOpenPersonalAssistant).commit();
    }
}
