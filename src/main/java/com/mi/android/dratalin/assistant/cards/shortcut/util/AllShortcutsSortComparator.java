/*
 * Orders shortcut groups by level, with the lower level first. Groups on the same level are
 * ordered by the label that ShortcutUtil.getModelString returns, using LabelComparator.
 * LabelComparator puts labels that start with a letter or digit ahead of all others and lets the
 * locale's Collator decide the rest.
 */
package com.mi.android.dratalin.assistant.cards.shortcut.util;

import android.content.Context;

import com.mi.android.dratalin.assistant.cards.shortcut.bean.ShortcutJsonModel;

import java.text.Collator;
import java.util.Comparator;

public class AllShortcutsSortComparator implements Comparator<ShortcutJsonModel.ShortcutParent> {

    private Context mContext;
    private LabelComparator mLabelComparator;

    public AllShortcutsSortComparator(Context context) {
        mContext = context;
        mLabelComparator = new LabelComparator();
    }

    @Override
    public int compare(ShortcutJsonModel.ShortcutParent parent1, ShortcutJsonModel.ShortcutParent parent2) {
        int result;
        if (parent1.level != parent2.level) {
            // Subtracting the levels puts the lower level first. For example, levels 1 and 3 give
            // -2.
            result = parent1.level - parent2.level;
        } else {
            result = mLabelComparator.compare(ShortcutUtil.getModelString(mContext, parent1), ShortcutUtil.getModelString(mContext, parent2));
        }
        return result;
    }


    public static class LabelComparator implements Comparator<String> {
        private final Collator mCollator;


        public LabelComparator() {
            // Uses the collator for the default locale, so the order follows that locale's rules
            // rather than raw code points.
            mCollator = Collator.getInstance();

        }

        @Override
        public int compare(String a, String b) {
            // Labels starting with a letter or digit sort before all others
            boolean aKeyCharacter = (a.length() > 0 && Character.isLetterOrDigit(a.codePointAt(0)));
            boolean bKeyCharacter = (b.length() > 0 && Character.isLetterOrDigit(b.codePointAt(0)));

            if (aKeyCharacter && !bKeyCharacter) {
                return -1;
            } else if (!aKeyCharacter && bKeyCharacter) {
                return 1;
            }
            // Reached when both labels, or neither label, start with a letter or digit. For
            // example, "Zoom" sorts before "#tools", and an empty label counts as not starting
            // with a key character.
            return mCollator.compare(a, b);
        }
    }
}
