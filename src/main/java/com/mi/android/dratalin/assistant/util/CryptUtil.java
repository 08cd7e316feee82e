package com.mi.android.dratalin.assistant.util;

import android.text.TextUtils;
import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES helpers for the values the assistant keeps encrypted (prefs, stock cache, old data) and for
 * server payloads, plus the request signature.
 * encrypt/decrypt(data, key): AES/CBC/PKCS5Padding, key and IV are the two halves of SHA-256(key),
 * text is Base64 (NO_WRAP). decrypt(data, key, iv): AES/CBC/PKCS5Padding with the UTF-8 bytes of a
 * 16-character key and IV, as servers send it. sign: Base64 of HmacSHA256(text, secret).
 */
public class CryptUtil {
    private static final String TAG = "CryptUtil";
    private static final String AES_CBC = "AES/CBC/PKCS5Padding";

    public static String encrypt(String data, String key) {
        if (data == null || TextUtils.isEmpty(key)) {
            return data;
        }
        try {
            Cipher cipher = Cipher.getInstance(AES_CBC);
            byte[] hash = sha256(key);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hash, 0, 16, "AES"), new IvParameterSpec(hash, 16, 16));
            return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            PALog.e(TAG, "encrypt", e);
            return null;
        }
    }

    /**
     * Returns null when the text can't be decrypted with this key.
     */
    public static String decrypt(String data, String key) {
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(AES_CBC);
            byte[] hash = sha256(key);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hash, 0, 16, "AES"), new IvParameterSpec(hash, 16, 16));
            return new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            PALog.e(TAG, "decrypt", e);
            return null;
        }
    }

    public static String decrypt(String data, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance(AES_CBC);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(iv.getBytes("UTF-8"), 0, 16));
        return new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), "UTF-8");
    }

    public static String sign(String text, String secret) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256"));
            return Base64.encodeToString(mac.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            PALog.e(TAG, "sign", e);
            return "";
        }
    }

    private static byte[] sha256(String key) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
    }
}
