/*
 * Turns a string into its MD5 digest written as hex, for callers that need a fixed-length key or
 * checksum.
 */
package com.mi.android.dratalin.assistant.util;

import java.security.MessageDigest;

public class CoderUtils {
    private static final String TAG = "CoderUtils";

    /**
     * Lower-case hex MD5 of the UTF-8 bytes, or "" when the digest fails.
     */
    public static String encodeMD5(String text) {
        try {
            // A null text throws inside the try, so it is logged and also yields "".
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The & 0xff turns the signed byte into 0..255 so %02x prints exactly two digits,
                // e.g. byte -1 gives "ff" rather than "ffffffff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            PALog.e(TAG, "encodeMD5", e);
            return "";
        }
    }
}
