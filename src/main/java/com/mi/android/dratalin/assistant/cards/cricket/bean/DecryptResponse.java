/*
 * Turns a time string and an encoded data string into plain text through CryptUtil.decrypt, using
 * a fixed key and a value that getIv builds from the time. Any exception during decryption is
 * logged and becomes a null result, so callers must handle null.
 */
package com.mi.android.dratalin.assistant.cards.cricket.bean;

import com.mi.android.dratalin.assistant.util.CryptUtil;
import com.mi.android.dratalin.assistant.util.PALog;

public class DecryptResponse {

    private final String TAG = DecryptResponse.class.getSimpleName();
    private static final String KEY = "REPLACE_WITH_KEY";
    private String time;
    private String data;

    public DecryptResponse(String t, String d) {
        time = t;
        data = d;
    }

    /**
     * Pads the time on the right with '0' characters until it is at least 16 characters long, so
     * 1234567890 becomes 1234567890000000; longer values are kept whole, and a null time gives
     * null.
     */
    private String getIv() {

        if (time == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(time);

        while (sb.length() < 16) {
            sb.append("0");
        }

        return sb.toString();
    }

    /**
     * Returns null when decryption throws; only a fixed message is logged, not the exception.
     */
    public String parseData() {

        String decryptData = null;
        try {
            decryptData = CryptUtil.decrypt(data, KEY, getIv());
        } catch (Exception e) {
            PALog.e(TAG, "Error decrypting data");
        }
        return decryptData;
    }

}
