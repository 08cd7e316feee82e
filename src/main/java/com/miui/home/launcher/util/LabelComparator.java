package com.miui.home.launcher.util;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders labels for the drawer: labels starting with a letter come before the others, and labels
 * of the same kind follow the locale's collation.
 */
public class LabelComparator implements Comparator<String> {
    private final Collator mCollator = Collator.getInstance();

    @Override
    public int compare(String titleA, String titleB) {
        boolean aStartsWithLetter = titleA.length() > 0 && Character.isLetter(titleA.codePointAt(0));
        boolean bStartsWithLetter = titleB.length() > 0 && Character.isLetter(titleB.codePointAt(0));
        if (aStartsWithLetter && !bStartsWithLetter) {
            return -1;
        } else if (!aStartsWithLetter && bStartsWithLetter) {
            return 1;
        }
        return mCollator.compare(titleA, titleB);
    }
}
