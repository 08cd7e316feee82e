/*
 * Holds one search target, identified by an integer key.
 */
package com.mi.android.dratalin.assistant.cards.searchview.bean;

public class SearchConfig {
    public int key;
    public String pkg;//app包名
    public String url;//搜索链接
}
