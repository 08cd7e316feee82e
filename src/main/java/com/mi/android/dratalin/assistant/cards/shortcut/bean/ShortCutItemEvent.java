/*
 * Event record for a change to the shortcut list: an action code (add, delete, swap or refresh)
 * plus zero-based source and target positions.
 */
package com.mi.android.dratalin.assistant.cards.shortcut.bean;

public class ShortCutItemEvent {


    /**
     * 添加
     */
    public static final int ACTION_ADD = 0x01;

    /**
     * 删除
     */
    public static final int ACTION_DEL = 0x02;

    /**
     * 互换
     */
    public static final int ACTION_SWAP = 0x03;

    /**
     * 刷新显示
     */
    public static final int ACTION_UPDATE = 0x04;


    /**
     * 拖动前的位置，向下标0开始
     */
    public int prePos;

    /**
     * 拖动后目标位置，向下标0开始
     */
    public int targetPos;

    public int obj;

    public int action;

    /**
     * Used when only the target position matters; prePos keeps its default of 0.
     */
    public ShortCutItemEvent(int targetPos, int action) {
        this.targetPos = targetPos;
        this.action = action;
    }

    public ShortCutItemEvent(int prePos, int targetPos, int action) {
        this.prePos = prePos;
        this.targetPos = targetPos;
        this.action = action;
    }
}
