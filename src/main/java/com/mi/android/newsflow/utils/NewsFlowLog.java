/*
 * Takes debug log calls with a tag and text; d discards its arguments, so nothing is printed.
 */
package com.mi.android.newsflow.utils;

public class NewsFlowLog {

    public static void d(String tag, String content) {
    }
}
