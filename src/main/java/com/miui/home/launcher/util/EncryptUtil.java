/*
 * hexMD5 digests the UTF-8 bytes of a string into 32 lowercase hex characters. encrypt and decrypt
 * are inverses given the same key: UTF-8 text to cipher bytes to unwrapped Base64, and back. Both
 * catch every exception and return "", so an empty result is the only sign of failure.
 */
package com.miui.home.launcher.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * MD5 hex digests, and AES payloads (ECB, PKCS5 padding, Base64) keyed by a 16 character string.
 */
public class EncryptUtil {
    private static final String TAG = "EncryptUtil";
    private static final String AES = "AES";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static String hexMD5(String value) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] digest = md5.digest(value.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Masking with 0xf drops the sign extension of negative bytes and keeps a leading
            // zero: byte -1 gives "ff", byte 5 gives "05".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    /**
     * Returns the Base64 text of the encrypted content, or "" when it can't be encrypted.
     */
    public static String encrypt(String key, String content) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The key's UTF-8 bytes are the raw AES key, so they must be 16, 24 or 32 bytes long;
            // any other length throws here and yields "".
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), AES));
            return Base64.encodeToString(cipher.doFinal(content.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            Slogger.d(TAG, "encrypt failed: " + e.getMessage());
            return "";
        }
    }

    /**
     * Returns the decrypted text, or "" when it can't be decrypted.
     */
    public static String decrypt(String key, String content) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), AES));
            return new String(cipher.doFinal(Base64.decode(content, Base64.DEFAULT)), "UTF-8");
        } catch (Exception e) {
            Slogger.d(TAG, "decrypt failed: " + e.getMessage());
            return "";
        }
    }
}
