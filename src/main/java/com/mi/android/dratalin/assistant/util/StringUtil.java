/*
 * String helpers for joining, splitting, case-insensitive search, regular-expression matching and
 * looking up string resources by name. The join helpers URL-encode each element, and the split
 * helper treats its separator as a regular expression, so joining and then splitting does not give
 * back the original strings.
 */
package com.mi.android.dratalin.assistant.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
    private static final String TAG = "StringUtil";

    private StringUtil() {
    }

    /**
     * Returns null for a null list or an empty separator; otherwise it delegates to
     * stringArrayToString, including its encoding and trailing separator.
     */
    public static String arrayToString(ArrayList<String> arrayList, String separator) {
        if (arrayList != null && !TextUtils.isEmpty(separator)) {
            return stringArrayToString(arrayList.toArray(new String[arrayList.size()]), separator);
        }
        return null;
    }

    public static boolean containIgnore(String srcString, String substring) {
        if (TextUtils.isEmpty(srcString) || TextUtils.isEmpty(substring)) {
            return false;
        }
        // Both strings are upper-cased with the default locale, so the result can depend on the
        // device language.
        String upper = srcString.toUpperCase();
        String subUpper = substring.toUpperCase();
        return upper.contains(subUpper);
    }

    /**
     * 获取指定name类型的resource id
     * 效率不是特别高，慎重调用
     *
     * @param context 上下文
     * @param name    名
     * @return id
     */
    public static int getResourceId(Context context, String name) {
        int id = -1;
        if (context != null && !TextUtils.isEmpty(name)) {
            context = context.getApplicationContext();
            ApplicationInfo info = context.getApplicationInfo();
            // getIdentifier returns 0 when no string resource has this name, so an unknown name
            // gives 0 and -1 comes only from missing input.
            id = context.getResources().getIdentifier(name, "string", info.packageName);
        }
        return id;
    }

    /**
     * 获取指定name的string resource
     *
     * @param context 上下文
     * @param name    名
     * @return String
     */
    public static String getStringResource(Context context, String name) {
        String stringResource = null;
        if (context != null && !TextUtils.isEmpty(name)) {
            int id = getResourceId(context, name);
            // The id > 0 test covers both the -1 and the 0 that getResourceId can return.
            if (id > 0) {
                stringResource = context.getResources().getString(id);
            }
        }
        return stringResource;
    }

    public static String[] listToStringArray(List<String> strList) {
        return strList == null ? null : strList.toArray(new String[strList.size()]);
    }

    public static boolean matchRegular(String regularExpress, String userName) {
        Pattern pattern = Pattern.compile(regularExpress);
        Matcher matcher = pattern.matcher(userName);
        // matches requires the whole string to fit the pattern, unlike find, and the pattern is
        // compiled again on every call.
        return matcher.matches();
    }

    public static List<String> stringArrayToList(String[] arr) {
        // Arrays.asList returns a fixed-size view backed by arr, so add or remove throws and later
        // changes to arr show through.
        return arr == null ? null : Arrays.asList(arr);
    }

    public static String stringArrayToString(String[] arr, String separator) {
        if (arr == null) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (String s : arr) {
            try {
                // Each element is URL-encoded and followed by the separator, so the result ends
                // with it: {"a b", "c"} with "," gives "a+b,c,".
                stringBuilder.append(URLEncoder.encode(s, "UTF-8") + separator);
            } catch (UnsupportedEncodingException e) {
                PALog.e(TAG, "UnsupportedEncodingException", e);
            }
        }
        return stringBuilder.toString();
    }

    public static String stringConnect(String... values) {
        if (values != null) {
            StringBuilder stringBuilder = new StringBuilder();
            for (String s : values) {
                stringBuilder.append(s);
            }
            return stringBuilder.toString();
        }
        return null;
    }

    public static List<String> stringToArray(String text, String separator) {
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(separator)) {
            // split takes separator as a regular expression and drops trailing empty strings:
            // "a,b,," with "," gives [a, b].
            return Arrays.asList(text.split(separator));
        }
        return null;
    }
}
