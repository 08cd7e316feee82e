/*
 * Computes the difference between two lists of shortcut groups for DiffUtil. A group in the old
 * list and a group in the new list count as the same group when their titles are equal. A matched
 * group counts as unchanged when both of its item arrays are present and have the same size. A
 * null list is sized 0, so diffing against a missing old list reports every new group as inserted.
 */
package com.mi.android.dratalin.assistant.cards.shortcut.util;

import android.support.v7.util.DiffUtil;
import android.text.TextUtils;

import com.mi.android.dratalin.assistant.cards.shortcut.bean.ShortcutJsonModel;

import java.util.List;

public class AllShortcutsAdapterDiffUtil extends DiffUtil.Callback {

    private static final String TAG = "AllShortcutsAdapterDiff";

    private List<ShortcutJsonModel.ShortcutParent> mOldData;
    private List<ShortcutJsonModel.ShortcutParent> mNewData;

    public AllShortcutsAdapterDiffUtil(List<ShortcutJsonModel.ShortcutParent> oldData,
                                       List<ShortcutJsonModel.ShortcutParent> newData) {
        this.mNewData = newData;
        this.mOldData = oldData;
    }


    @Override
    public int getOldListSize() {
        // A null old list counts as empty, so a first load diffs as pure insertions.
        return null == mOldData ? 0 : mOldData.size();
    }

    @Override
    public int getNewListSize() {
        return null == mNewData ? 0 : mNewData.size();
    }


    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Positions outside either list are reported as different items instead of causing an
        // index error.
        if(oldItemPosition > -1 && oldItemPosition < getOldListSize() && newItemPosition > -1 && newItemPosition < getNewListSize()) {
            ShortcutJsonModel.ShortcutParent oldParent = mOldData.get(oldItemPosition);
            ShortcutJsonModel.ShortcutParent newParent = mNewData.get(newItemPosition);
            // TextUtils.equals treats two null titles as equal, so two untitled groups match each
            // other.
            return TextUtils.equals(oldParent.title, newParent.title);
        }
        return false;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        if(oldItemPosition > -1 && oldItemPosition < getOldListSize() && newItemPosition > -1 && newItemPosition < getNewListSize()) {
            boolean same = false;
            ShortcutJsonModel.ShortcutParent oldParent = mOldData.get(oldItemPosition);
            ShortcutJsonModel.ShortcutParent newParent = mNewData.get(newItemPosition);
            // Only the sizes are compared, not the elements: [a, b] and [c, d] count as the same.
            // If either array is null the result is false, so that row is rebound.
            if (oldParent.array != null && newParent.array != null) {
                same = oldParent.array.size() == newParent.array.size();
            }
            return same;
        }
        return false;
    }
}
