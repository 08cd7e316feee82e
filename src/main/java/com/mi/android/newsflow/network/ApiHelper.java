/*
 * Static helpers for the news API: random trace ids, hex MD5 digests, and AES/CBC/PKCS5Padding
 * encryption and decryption with Base64 text. The hashing and cipher helpers catch their checked
 * failures and return a fallback value instead of throwing.
 */
package com.mi.android.newsflow.network;

import android.text.TextUtils;
import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ApiHelper {
    private static final SecureRandom RANDOM = new SecureRandom();

    // 客户端在制作trace_id时可按照该算法随机生成一个长度为32的字符作为traceId,以便trace.
    public static String getTraceId(String seed, int length) {
        // An empty or null seed, or a length that is not positive, yields an empty string.
        if (TextUtils.isEmpty(seed) || length <= 0)
            return "";
        char[] s = seed.toCharArray();
        StringBuilder traceId = new StringBuilder();
        // Each character is picked independently and uniformly from the seed. With the
        // 16-character default seed and a length of 32, the result is 32 characters long.
        for (int i = 0; i < length; i++)
            traceId.append(s[RANDOM.nextInt(seed.length())]);
        return traceId.toString();
    }

    public static String hexMD5(String seed) {
        String s = "";
        if (TextUtils.isEmpty(seed))
            return s;
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            byte[] mdBytes = messageDigest.digest(seed.getBytes());
            StringBuilder hexString = new StringBuilder();
            for (byte mdByte: mdBytes) {
                // Masking with 0xFF turns the signed byte into 0..255, so -1 becomes ff. Single
                // digits are zero-padded, so 10 becomes 0a, and the result is always 32 hex
                // characters.
                String hex = Integer.toHexString(mdByte & 0xFF);
                if (hex.length() == 1)
                    hex = "0" + hex;
                hexString.append(hex);
            }
            s = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // If MD5 is unavailable, the seed itself is returned unhashed.
            s = seed;
        }
        return s;
    }

    /*
     * 加密工具的实现
     */
    public static String encrypt(String key, String cleartext) {
        String encryptedText = "";
        byte[] rawKey = SECRET_KEY.getBytes();
        // The caller's key becomes the CBC IV, so it must encode to exactly 16 bytes. SECRET_KEY
        // is the AES key and must be 16, 24 or 32 bytes.
        byte[] ivKey = key.getBytes();
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec(ivKey);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            byte[] encrypted = cipher.doFinal(cleartext.getBytes());
            encryptedText = Base64.encodeToString(encrypted, android.util.Base64.DEFAULT);
        } catch (NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
            // On any of the listed failures, the empty string is returned.
            e.printStackTrace();
        }
        return encryptedText;
    }

    /*
     * 解密工具的实现
     */
    public static String decryptResponseData(String key, String decryptData, String traceIdKey) {
        try {
            // AES IVs are 16 bytes, so with the three appended characters the trace id key must
            // encode to 13 bytes. Other lengths fail in init, and the method returns null.
            traceIdKey += "000";
            byte[] raw = key.getBytes();
            byte[] iv = traceIdKey.getBytes();
            SecretKeySpec secretKeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(iv));
            // The payload is Base64 text; any decode, padding or key error is caught and returns
            // null.
            byte[] data = Base64.decode(decryptData, android.util.Base64.DEFAULT);
            byte[] original = cipher.doFinal(data);
            return new String(original);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static final String DEFUALT_SEED = "0123456789ABCDEF";
    // secret key
    public static final String SECRET_KEY = "REPLACE_WITH_32_CHAR_SECRET_KEY_";
    // decrypt key for response
    public static final String DECRYPT_KEY = "DECRYPT_KEY_HERE";

    private static final String HEAD = "head";
    private static final String DATA = "data";
    private static final String TIME = "time";

}
