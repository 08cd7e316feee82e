/*
 * Stores and reads string preferences in encrypted form, passing each value through CryptUtil with
 * a key supplied by the caller and through Preference for storage.
 */
package com.mi.android.dratalin.assistant.util;

import android.content.Context;
import android.text.TextUtils;

public class PrefUtil {
    private static final String TAG = "PrefUtil";

    private PrefUtil() {
    }

    public static String getDecryptString(Context context, String key, String defaultValue, String enKey) {
        if (context == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(enKey)) {
            return null;
        }
        String result = Preference.getString(context, key, defaultValue);
        // A stored value equal to the default is returned without decryption, so a missing key
        // yields defaultValue unchanged, and a null result skips decryption too.
        if (result != null && !result.equals(defaultValue)) {
            result = CryptUtil.decrypt(result, enKey);
        }
        return result;
    }

    public static void setEncryptString(Context context, String key, String value, String enKey) {
        if (context == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(enKey)) {
            return;
        }

        String result = CryptUtil.encrypt(value, enKey);

        Preference.putString(context, key, result);
    }
}
