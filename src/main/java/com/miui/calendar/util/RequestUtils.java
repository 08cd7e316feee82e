package com.miui.calendar.util;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs requests to the calendar's web service and opens its encrypted answers.
 */
public class RequestUtils {
    private static final String SIGN_KEY = "key=YOUR_SIGN_KEY";
    private static final String KEY = "REPLACE_WITH_KEY";
    private static final String IV = "0000000000000000";

    /**
     * Adds the params and their sign to url. The sign is the MD5 hex of the params sorted by key,
     * joined as "k=v&", with SIGN_KEY appended.
     */
    public static String getSignUrl(Context context, String url, HashMap<String, String> params) {
        String[] keys = params.keySet().toArray(new String[0]);
        Arrays.sort(keys);
        StringBuilder base = new StringBuilder();
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (String key : keys) {
            base.append(key).append("=").append(params.get(key)).append("&");
            builder.appendQueryParameter(key, params.get(key));
        }
        base.append(SIGN_KEY);
        builder.appendQueryParameter("sign", md5(base.toString()));
        return builder.build().toString();
    }

    /**
     * AES/CBC/PKCS5 over Base64 text, with the service's fixed key and IV.
     */
    public static String decryptData(String data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(IV.getBytes("UTF-8")));
        return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
