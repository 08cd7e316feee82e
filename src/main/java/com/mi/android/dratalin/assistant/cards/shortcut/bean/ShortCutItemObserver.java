/*
 * Callback that ShortCutModel invokes with an action code after it changes its shortcut cache.
 */
package com.mi.android.dratalin.assistant.cards.shortcut.bean;

public interface ShortCutItemObserver {
    /**
     * 数据更新通知
     */
    void onDataChanged(int update);
}
