/*
 * Holds the fixed registry of assistant cards and answers queries about which of them are added,
 * hidden or enabled. A static initializer fills CARD_LIST once, in the order written, with
 * SettingItems whose ids are CARD_SOURCE_ID ordinals; the calendar card is registered only on
 * MIUI. Each query walks CARD_LIST and filters it with CardStatusUtils checks on the item's
 * prefKey, and getOrderAddedSettingItem also sorts the added cards by the key order saved in
 * SettingsData. CommonSettingActivity joins these lists to rewrite that saved order.
 */
package com.mi.android.dratalin.assistant.cards.settings;

import android.content.Context;
import android.text.TextUtils;

import com.DrataLin.moe.commonlib.SystemUtil;
import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.util.CardStatusUtils;
import com.mi.android.dratalin.assistant.util.PALog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SettingCardManager {
    private static final String TAG = "SettingCardManager";

    private static final String PACKAGE_AGENDA = "com.android.calendar";

    /**
     * Shorthand that registers a card with a detail page; FUNCTION, OLA_TRIP, STOCK and
     * AGENDA_ASSISTANT are registered through it, and every other card passes false.
     */
    private static void addSettingItem(int id, String packageName, int resTitleId, int resContentId, int resContentDetailId, String prefKey, boolean privApp, int resListIconId, int resImageId, int resIconId) {
        addSettingItem(id, packageName, resTitleId, resContentId, resContentDetailId, prefKey, privApp, resListIconId, resImageId, resIconId, true);
    }

    private static void addSettingItem(int id, String packageName, int resTitleId, int resContentId, int resContentDetailId, String prefKey, boolean privApp, int resListIconId, int resImageId, int resIconId, boolean hasSettingDetailPage) {
        SettingItem item = new SettingItem(
                id,
                packageName,
                resTitleId,
                resContentId,
                resContentDetailId,
                prefKey,
                privApp,
                resListIconId,
                resImageId,
                resIconId,
                hasSettingDetailPage);
        // Appends to CARD_LIST, so it only works once that field has been initialized.
        CARD_LIST.add(item);
    }

    /**
     * Keeps items that are not cloud-disabled, whose stored added flag is false and that
     * CardStatusUtils reports as enabled, in CARD_LIST order.
     */
    public static ArrayList<SettingItem> getAddedNotSettingItem(Context context) {
        ArrayList<SettingItem> tmpAddedUnSettingList = new ArrayList<>();
        for (SettingItem settingItem : CARD_LIST) {
            if (!CardStatusUtils.isCardCloudDisable(context, settingItem.getPrefKey())
                    && !CardStatusUtils.getCardStatus(context, settingItem.getPrefKey())
                    && CardStatusUtils.isCardEnable(context, settingItem.getPrefKey())) {
                tmpAddedUnSettingList.add(settingItem);
            }
        }
        PALog.i(TAG, "getAddedNotSettingItem = " + tmpAddedUnSettingList);
        return tmpAddedUnSettingList;
    }

    /**
     * Membership depends only on shouldShowCard, and the result stays in CARD_LIST order;
     * getOrderAddedSettingItem sorts it.
     */
    public static ArrayList<SettingItem> getAddedSettingItem(Context context) {
        ArrayList<SettingItem> tmpAddedList = new ArrayList<>();
        for (SettingItem settingItem : CARD_LIST) {
            if (CardStatusUtils.shouldShowCard(context, settingItem.getPrefKey())) {
                tmpAddedList.add(settingItem);
            }
        }
        PALog.i(TAG, "getAddedSettingItem = " + tmpAddedList);
        return tmpAddedList;
    }

    /**
     * Cloud-disabled items, whatever their added flag.
     */
    public static ArrayList<SettingItem> getHiddenSettingItem(Context context) {
        ArrayList<SettingItem> tmpHiddenList = new ArrayList<>();
        for (SettingItem settingItem : CARD_LIST) {
            if (CardStatusUtils.isCardCloudDisable(context, settingItem.getPrefKey())) {
                tmpHiddenList.add(settingItem);
            }
        }
        PALog.i(TAG, "getHiddenSettingItem = " + tmpHiddenList);
        return tmpHiddenList;
    }

    /**
     * Linear scan that returns the first match or null; since ids are ordinals, the
     * AGENDA_ASSISTANT id finds nothing when the calendar card was not registered.
     */
    public static SettingItem getSettingItemById(int id) {
        for (SettingItem settingItem : CARD_LIST) {
            if (id == settingItem.getId()) {
                return settingItem;
            }
        }
        return null;
    }

    public static SettingItem getSettingItemByKey(String key) {
        for (SettingItem settingItem : CARD_LIST) {
            // TextUtils.equals treats two nulls as equal, but every registered key is non-null, so
            // a null key returns null.
            if (TextUtils.equals(settingItem.getPrefKey(), key)) {
                return settingItem;
            }
        }
        return null;
    }

    public static ArrayList<SettingItem> getOrderAddedSettingItem(final Context context) {
        ArrayList<SettingItem> tmpAddedList = getAddedSettingItem(context);
        // The saved card order as a list of prefKeys; a key's position in it is its rank.
        final ArrayList<String> keyList = SettingsData.getInstance().getCardOrder(context);
        Collections.sort(tmpAddedList, new Comparator<SettingItem>() {
            @Override
            public int compare(SettingItem lhs, SettingItem rhs) {
                int indexLhs = keyList.indexOf(lhs.getPrefKey());
                int indexRhs = keyList.indexOf(rhs.getPrefKey());
                // Example: indices 0 and 2 give -2, so lhs comes first; lhs at 2 with rhs missing
                // (-1) gives -1 - 2 = -3, so the saved item comes first, and the reverse gives 3.
                // Two unsaved items fall back to id, so OLA_TRIP (3) sorts after UTILITIES (2)
                // even though it is registered earlier.
                if (indexLhs >= 0 && indexRhs >= 0) {
                    return indexLhs - indexRhs;
                } else if (indexLhs == -1 && indexRhs == -1) {
                    return lhs.getId() - rhs.getId();
                } else {
                    // items present in the saved order come first
                    return indexRhs - indexLhs;
                }
            }
        });
        return tmpAddedList;
    }

    /**
     * Ordinals serve as item ids, so inserting or reordering constants changes the ids and the
     * tie-break order in getOrderAddedSettingItem.
     */
    public enum CARD_SOURCE_ID {
        FUNCTION,         /*功能*/
        NOTEBOARD,        /*笔记*/
        UTILITIES,        /*实用工具*/
        OLA_TRIP,         /*Ola 行程*/
        AGENDA_ASSISTANT, /*日程*/
        TRAIN_PNR,        /*Train pnr*/
        STOCK,            /*理财*/
        CRICKET_MATCH,    /*CRICKET_MATCH*/
        NEWSFLOW
    }

    /**
     * Must stay above the static block: static initializers run in text order, and declared below
     * it this field would still be null when addSettingItem appends, failing class initialization.
     */
    public static ArrayList<SettingItem> CARD_LIST = new ArrayList<>();

    static {
        // The shortcuts card registers 0 as its brief image and the same drawable as both list
        // icon and large icon.
        addSettingItem(CARD_SOURCE_ID.FUNCTION.ordinal(),
                null,
                R.string.ms_shortcuts,
                R.string.ms_shortcuts_summery,
                R.string.ms_shortcuts_summery,
                "key_shortcuts",
                false,
                R.drawable.ms_m_shortcuts,
                0,
                R.drawable.ms_m_shortcuts);

        addSettingItem(CARD_SOURCE_ID.NOTEBOARD.ordinal(),
                null,
                R.string.ms_note,
                R.string.ms_setting_note_brief,
                R.string.ms_setting_note_brief,
                "key_note",
                false,
                R.drawable.ms_m_note,
                R.drawable.ms_iv_setting_card_brief_note,
                R.drawable.ms_l_note,
                false);


        addSettingItem(CARD_SOURCE_ID.OLA_TRIP.ordinal(),
                null,
                R.string.ms_ola_trip,
                R.string.ms_ola_trip_brief,
                R.string.ms_ola_trip_content_detail,
                "key_ola_trip",
                false,
                R.drawable.ms_m_ola,
                R.drawable.ms_iv_setting_card_brief_ola,
                R.drawable.ms_l_ola);

        addSettingItem(CARD_SOURCE_ID.UTILITIES.ordinal(),
                null,
                R.string.ms_utilities,
                R.string.ms_utilities_apps_bref,
                R.string.ms_utilities_apps_bref,
                "key_utilities",
                false,
                R.drawable.ms_m_utilities,
                R.drawable.ms_ic_settings_card_brief_utilities,
                R.drawable.ms_l_utilities,
                false);

        addSettingItem(CARD_SOURCE_ID.STOCK.ordinal(),
                null,
                R.string.ms_stock,
                R.string.ms_setting_stock_brief_list,
                R.string.ms_setting_stock_brief,
                "key_stock",
                false,
                R.drawable.ms_m_stock_red,
                R.drawable.ms_iv_setting_card_brief_stock_red,
                R.drawable.ms_l_stock_red);

        addSettingItem(CARD_SOURCE_ID.TRAIN_PNR.ordinal(),
                null,
                R.string.ms_train_pnr_card_title,
                R.string.ms_train_pnr_setting_brief,
                R.string.ms_train_pnr_setting_brief_detail,
                "key_train_pnr",
                false,
                R.drawable.ms_icon_train_pnr,
                R.drawable.ms_ic_settings_card_brief_train_pnr,
                R.drawable.ms_icon_train_pnr,
                false);

        // Checked once when the class initializes; on other systems the calendar card is missing
        // from every list and lookup here.
        if (SystemUtil.isMiuiSystem()) {
            addSettingItem(CARD_SOURCE_ID.AGENDA_ASSISTANT.ordinal(),
                    PACKAGE_AGENDA,
                    R.string.ms_calendar,
                    R.string.ms_agenda_setting_brief,
                    R.string.ms_agenda_setting_brief_detail,
                    "key_agenda_assistant",
                    false,
                    R.drawable.ms_m_calendar_normal,
                    R.drawable.ms_iv_setting_card_brief_calendar,
                    R.drawable.ms_l_calendar);
        }

        addSettingItem(CARD_SOURCE_ID.CRICKET_MATCH.ordinal(),
                null,
                R.string.ms_cricket_title,
                R.string.ms_setting_cricket_match_brief,
                R.string.ms_setting_cricket_match_detail,
                "key_cricket_match",
                false,
                R.drawable.ms_icon_cricket,
                R.drawable.ms_iv_setting_card_brief_cricket,
                R.drawable.ms_icon_cricket,
                false);

        addSettingItem(CARD_SOURCE_ID.NEWSFLOW.ordinal(),
                null,
                R.string.ms_cricket_news_label,
                R.string.ms_setting_news_birf,
                R.string.ms_setting_news_birf,
                "key_newsflow",
                false,
                R.drawable.ms_m_news,
                R.drawable.ms_iv_setting_card_brief_news,
                R.drawable.ms_l_news,
                false);

    }
}
