/*
 * String helpers that escape regex metacharacters and build random alphanumeric strings.
 */
package com.DrataLin.moe.commonlib.util;

import android.text.TextUtils;

import java.util.Random;

public class StringUtils {

    /**
     * 转码正则特殊含义词汇
     */
    public static String escapeExprSpecialWord(String word) {
        if (!TextUtils.isEmpty(word)) {
            // The backslash is escaped first, so backslashes added for later characters are not
            // escaped again; "a.b" becomes "a\.b".
            String[] fbsArr = { "\\", "$", "(", ")", "*", "+", ".", "[", "]", "?", "^", "{", "}", "|" };
            for (String key : fbsArr) {
                if (word.contains(key)) {
                    word = word.replace(key, "\\" + key);
                }
            }
        }
        return word;
    }

    /**
     * 生成指定长度的随机字符串
     */
    public static String randomString(int lenth) {
        Random randGen = new Random();
        StringBuffer sb = new StringBuffer();
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

        for (int i = 0; i < lenth; i++) {
            // 62 is the length of chars, so each index is valid; a length of zero or less gives an
            // empty string.
            int rand = randGen.nextInt(62);
            sb.append(chars.charAt(rand));
        }
        return sb.toString();
    }

}
