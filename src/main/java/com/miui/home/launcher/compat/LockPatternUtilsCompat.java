package com.miui.home.launcher.compat;

import com.miui.home.launcher.widget.LockPatternView;

import java.util.List;

/**
 * Turns a drawn pattern into the string the hidden-apps lock stores (as its MD5): one digit per
 * cell, 1 to 9 row by row.
 */
public class LockPatternUtilsCompat {
    private static final LockPatternUtilsCompat sInstance = new LockPatternUtilsCompat();

    public static LockPatternUtilsCompat getInstance() {
        return sInstance;
    }

    public String patternToString(List<LockPatternView.Cell> pattern) {
        if (pattern == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(pattern.size());
        for (LockPatternView.Cell cell : pattern) {
            sb.append((char) ('1' + cell.getRow() * 3 + cell.getColumn()));
        }
        return sb.toString();
    }
}
