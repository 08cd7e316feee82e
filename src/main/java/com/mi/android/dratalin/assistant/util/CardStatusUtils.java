/*
 * Decides whether an assistant card, named by a key string, should be shown. A card's state is an
 * int in Preference: 1 default-closed, 2 default-open, 3 closed, 4 open. The cloud config disables
 * a card by adding CARD_STATUS_CLOUD_CHANGE (5), giving 6 to 9, and re-enables it by subtracting
 * 5, so the user's choice survives. shouldShowCard combines this state with per-region and
 * per-platform rules, while getCloudStatus and getOldCardStatus read the remote config JSON and
 * the Settings.Global store on their own.
 */
package com.mi.android.dratalin.assistant.util;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.DrataLin.moe.commonlib.SystemUtil;
import com.DrataLin.moe.commonlib.config.RemoteConfig;
import com.DrataLin.moe.commonlib.config.RemoteConfigConstant;
import com.DrataLin.moe.commonlib.util.DeviceInfoUtils;
import com.DrataLin.moe.commonlib.util.GsonUtil;
import com.DrataLin.moe.commonlib.util.RegionUtils;
import com.mi.android.dratalin.assistant.model.CardStatusMode;

import java.util.ArrayList;
import java.util.List;

public class CardStatusUtils {
    public static final int CARD_STATUS_CLOSE = 3;
    public static final int CARD_STATUS_CLOUD_CHANGE = 5;
    public static final int CARD_STATUS_DEFAULT_CLOSE = 1;
    public static final int CARD_STATUS_DEFAULT_OPEN = 2;
    public static final int CARD_STATUS_OPEN = 4;
    private static final int PLATFORM_ALL = 0;
    private static final int PLATFORM_NOT_XIAOMI = 2;
    private static final int PLATFORM_XIAOMI = 1;
    private static final String PREF_FORMAT = "com.mi.android.globalpersonalassistant.preferences.%s%s";
    private static final String SECOND_FLAG = "_second_space";
    private static final String TAG = "CardStatusUtils";
    private static List<Constants.CardKey> mDefaultClosedList = new ArrayList();
    private static final List<String> mDefaultHiddenList = new ArrayList();

    public static final String formatKey(Context context, String cardKey) {
        return formatKey(context, cardKey, "_dratalin");
    }

    public static final String formatKey(Context context, String cardKey, String suffix) {
        // Secure.isSecureSpace always returns false here, so the "_second_space" suffix is never
        // added. For example, ("key_stock") gives
        // "com.mi.android.globalpersonalassistant.preferences.key_stock_dratalin".
        if (Secure.isSecureSpace(context.getContentResolver())) {
            return String.format(PREF_FORMAT, new Object[]{cardKey + SECOND_FLAG, suffix});
        }
        return String.format(PREF_FORMAT, new Object[]{cardKey, suffix});
    }

    public static boolean getCardStatus(Context context, String cardKey) {
        if (context == null || TextUtils.isEmpty(cardKey)) {
            return false;
        }
        // Only 2 and 4 count as open, so a cloud-shifted value such as 9 (open + 5) reads as
        // closed.
        int status = Preference.getInt(context, cardKey, mDefaultClosedList.contains(cardKey) ? CARD_STATUS_DEFAULT_CLOSE : CARD_STATUS_DEFAULT_OPEN);
        return status == CARD_STATUS_DEFAULT_OPEN || status == CARD_STATUS_OPEN;
    }

    public static boolean getCloudStatus(String cardName) {
        // Expects JSON that GsonUtil maps to CardStatusMode, whose cards each carry a cardId and
        // an activated flag. The first card whose cardId equals cardName decides; an empty config,
        // a parse error or no match gives false.
        String cloudStatus = RemoteConfig.mInstance.getString("ms_card_status");
        PALog.d(TAG, "getCloudStatus: data = " + cloudStatus);
        if (!TextUtils.isEmpty(cloudStatus)) {
            try {
                CardStatusMode mode = GsonUtil.GsonToBean(cloudStatus, CardStatusMode.class);
                if (!(mode == null || mode.cards == null)) {
                    for (CardStatusMode.CardStatus cardStatus : mode.cards) {
                        if (TextUtils.equals(cardName, cardStatus.cardId)) {
                            return cardStatus.activated;
                        }
                    }
                }
            } catch (Exception e) {
                PALog.e(TAG, "bad json data = " + cloudStatus, e);
            }
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static int getInt(Context context, String cardKey, Integer defaultValue) {
        // Reads the Settings.Global store under the formatted key. defaultValue must be non-null
        // because it is unboxed.
        return Settings.Global.getInt(context.getContentResolver(), formatKey(context, cardKey), defaultValue.intValue());
    }

    public static int getOldCardStatus(Context context, String cardKey) {
        if (context == null || TextUtils.isEmpty(cardKey)) {
            return CARD_STATUS_DEFAULT_CLOSE;
        }
        // Returns the raw status code rather than a boolean; a null context or an empty key gives
        // CARD_STATUS_DEFAULT_CLOSE.
        return getInt(context, cardKey, !mDefaultClosedList.contains(cardKey) ? CARD_STATUS_DEFAULT_OPEN : CARD_STATUS_DEFAULT_CLOSE);
    }

    public static boolean isCardCloudDisable(Context context, String cardKey) {
        boolean disabled = true;
        if (context == null || TextUtils.isEmpty(cardKey)) {
            return false;
        }
        // -1 marks a key never written, and such a key counts as disabled only if it is in
        // mDefaultHiddenList. Otherwise only stored values above 5, the cloud-shifted ones, count
        // as disabled; 5 itself does not.
        int systemCardStatus = Preference.getInt(context, cardKey, -1);
        if (systemCardStatus == -1 && mDefaultHiddenList.contains(cardKey)) {
            return true;
        }
        if (systemCardStatus <= CARD_STATUS_CLOUD_CHANGE) {
            disabled = false;
        }
        return disabled;
    }

    public static boolean isCardEnable(Context context, String cardKey) {
        return !isCardCloudDisable(context, cardKey) && isRegionEnable(context, cardKey);
    }

    /**
     * platform 0 allows every device, 1 only MIUI devices and 2 only non-MIUI devices; any other
     * value is refused.
     */
    private static boolean isDeviceApprove(int platform) {
        boolean isMiui = DeviceInfoUtils.isMiui();
        if (platform == PLATFORM_ALL) {
            return true;
        }
        if (platform == PLATFORM_XIAOMI && isMiui) {
            return true;
        }
        if (platform != PLATFORM_NOT_XIAOMI || isMiui) {
            return false;
        }
        return true;
    }

    private static boolean isMiPhoneOrEnableNotMiPhone(String cloudKey) {
        // MIUI systems always pass; other devices need the remote boolean flag named by cloudKey.
        if (SystemUtil.isMiuiSystem()) {
            return true;
        }
        return RemoteConfig.mInstance.getBoolean(cloudKey).booleanValue();
    }

    private static boolean isRegionEnable(Context context, String cardKey) {
        boolean enabled = false;
        String region = RegionUtils.getRegion(context);
        // A region that cannot be read disables every card.
        if (!TextUtils.isEmpty(region)) {
            // Upper-cased so that "in" and "IN" compare equal.
            String upperCase = region.toUpperCase();
            PALog.d(TAG, "isRegionEnable: " + upperCase);
            enabled = true;
            // Each clause names one card and when it is turned off; keys not named stay enabled.
            // For example, key_train_pnr needs region IN, a MIUI system and the package checked by
            // Util.isInstalled to be absent. key_stock is off in the EU region, or on a non-MIUI
            // device whose remote flag is false.
            if ((TextUtils.equals(cardKey, "key_newsflow") && !TextUtils.equals(upperCase, "IN"))
                    || (TextUtils.equals(cardKey, "key_train_pnr") && (!TextUtils.equals(upperCase, "IN") || !SystemUtil.isMiuiSystem() || Util.isInstalled(context, "com.ixigo.mix")))
                    || (TextUtils.equals(cardKey, "key_agenda_assistant") && !SystemUtil.isMiuiSystem())
                    || (TextUtils.equals(cardKey, "key_utilities") && (!TextUtils.equals(upperCase, "IN") || !isMiPhoneOrEnableNotMiPhone(RemoteConfigConstant.MS_UTILITIES_NOT_MI)))
                    || (TextUtils.equals(cardKey, "key_cricket_match") && (!TextUtils.equals(upperCase, "IN") || !isMiPhoneOrEnableNotMiPhone(RemoteConfigConstant.MS_CRICKET_NOT_MI)))
                    || (TextUtils.equals(cardKey, "key_ola_trip") && (!TextUtils.equals(upperCase, "IN") || !isMiPhoneOrEnableNotMiPhone(RemoteConfigConstant.MS_OLA_NOT_MI)))
                    || (TextUtils.equals(cardKey, "key_stock") && (RegionUtils.isInEURegion(context) || !isMiPhoneOrEnableNotMiPhone(RemoteConfigConstant.MS_STOCK_NOT_MI)))) {
                enabled = false;
            }
        }
        return enabled;
    }

    /**
     * synchronized so that two calls of this method cannot interleave their read and write of the
     * same stored value.
     */
    public static synchronized void setCardCloudState(Context context, CardStatusMode.CardStatus cardStatus) {
        if (!(context == null || cardStatus == null)) {
            String cardKey = cardStatus.cardId;
            boolean activate = cardStatus.activated;
            int platform = cardStatus.platform;
            if (!TextUtils.isEmpty(cardKey)) {
                int status = Preference.getInt(context, cardKey, mDefaultClosedList.contains(cardKey) ? CARD_STATUS_DEFAULT_CLOSE : CARD_STATUS_DEFAULT_OPEN);
                // When the platform does not cover this device, the status is written back
                // unchanged.
                if (isDeviceApprove(platform)) {
                    if (activate) {
                        // Example: user-open 4 becomes 9 when the cloud deactivates the card, and
                        // 9 returns to 4 when it activates again. A 5 is left as it is either way,
                        // and repeating a call with the same flag changes nothing.
                        if (status > CARD_STATUS_CLOUD_CHANGE) {
                            status -= CARD_STATUS_CLOUD_CHANGE;
                        }
                    } else if (status < CARD_STATUS_CLOUD_CHANGE) {
                        status += CARD_STATUS_CLOUD_CHANGE;
                    }
                }
                Preference.putInt(context, cardKey, status);
            }
        }
    }

    public static void setCardStatus(Context context, String cardKey, boolean open) {
        if (context != null && !TextUtils.isEmpty(cardKey)) {
            // Writes 4 or 3 outright, replacing any cloud offset stored before.
            Preference.putInt(context, cardKey, open ? CARD_STATUS_OPEN : CARD_STATUS_CLOSE);
        }
    }

    public static boolean shouldShowCard(Context context, String cardKey) {
        // A card blocked by the cloud or by region stays hidden whatever the user chose.
        return isCardEnable(context, cardKey) && getCardStatus(context, cardKey);
    }

    public static class Secure {
        public static boolean isCtaSupported(ContentResolver contentResolver) {
            // Returns false whatever resolver is passed.
            return false;
        }

        public static boolean isSecureSpace(ContentResolver contentResolver) {
            return false;
        }
    }
}
