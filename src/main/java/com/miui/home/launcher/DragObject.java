package com.miui.home.launcher;

import java.util.ArrayList;

/**
 * The items of one drag: each with its info, source and drag view. Targets receive one onDrop per
 * item; the no-index getters answer for the item being dropped at that moment.
 */
public class DragObject {
    public int x;
    public int y;
    public int dropAction;
    /**
     * When set, the drag views stay until the whole drop is over instead of leaving item by item.
     */
    public boolean removeDragViewsAtLast;
    private final ArrayList<ItemInfo> mInfos = new ArrayList<>();
    private final ArrayList<DragSource> mSources = new ArrayList<>();
    private final ArrayList<DragView> mViews = new ArrayList<>();
    private final boolean mAutoDraged;
    int mCurrent;

    public DragObject(boolean autoDraged) {
        mAutoDraged = autoDraged;
    }

    void add(ItemInfo info, DragSource source, DragView view) {
        mInfos.add(info);
        mSources.add(source);
        mViews.add(view);
    }

    public ItemInfo getDragInfo() {
        return getDragInfo(mCurrent);
    }

    public ItemInfo getDragInfo(int index) {
        return mInfos.get(index);
    }

    public DragSource getDragSource() {
        return getDragSource(mCurrent);
    }

    public DragSource getDragSource(int index) {
        return mSources.get(index);
    }

    public DragView getDragView() {
        return getDragView(mCurrent);
    }

    public DragView getDragView(int index) {
        return mViews.get(index);
    }

    public int getDraggingSize() {
        return mInfos.size();
    }

    /**
     * Items not yet dropped, the current one included.
     */
    public int getRemainedDraggingSize() {
        return mInfos.size() - mCurrent;
    }

    public boolean isFirstObject() {
        return mCurrent == 0;
    }

    public boolean isMultiDrag() {
        return mInfos.size() > 1;
    }

    /**
     * True for the drags the launcher makes itself when checked items are sent to a button.
     */
    public boolean isAutoDraged() {
        return mAutoDraged;
    }
}
