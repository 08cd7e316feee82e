/*
 * Plain holder of a first-letter string, empty by default, and a CJK flag.
 */
package com.miui.home.launcher.allapps.bean;

public class LetterInfo {
    public String mLetterFirst = "";
    public boolean mContainsCjk;
}
