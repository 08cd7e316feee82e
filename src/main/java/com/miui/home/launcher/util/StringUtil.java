/*
 * Detects East Asian script in a string by checking the Unicode block of each character.
 */
package com.miui.home.launcher.util;

public class StringUtil {
    /**
     * True when the text holds any CJK ideograph, kana or hangul.
     */
    public static boolean containsCJK(String text) {
        if (text == null) {
            return false;
        }
        // Walks UTF-16 units, so an ideograph outside the Basic Multilingual Plane is seen as two
        // surrogates and matches none of the blocks.
        for (int i = 0; i < text.length(); i++) {
            Character.UnicodeBlock block = Character.UnicodeBlock.of(text.charAt(i));
            // The first character in any listed block ends the scan with true; an empty string
            // returns false.
            if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                    || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                    || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                    || block == Character.UnicodeBlock.HIRAGANA
                    || block == Character.UnicodeBlock.KATAKANA
                    || block == Character.UnicodeBlock.HANGUL_SYLLABLES) {
                return true;
            }
        }
        return false;
    }
}
