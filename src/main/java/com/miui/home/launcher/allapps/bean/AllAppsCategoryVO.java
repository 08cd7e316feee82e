/*
 * Mutable pairing of a category ID with the AlphabeticalAppsList holding that category's apps;
 * ScrollablePagerAdapter reads the list for each page.
 */
package com.miui.home.launcher.allapps.bean;

import com.miui.home.launcher.allapps.AlphabeticalAppsList;

public class AllAppsCategoryVO {
    private int categoryID;
    private AlphabeticalAppsList mAlphabeticalAppsList;

    public AllAppsCategoryVO(int categoryID, AlphabeticalAppsList list) {
        this.categoryID = categoryID;
        this.mAlphabeticalAppsList = list;
    }

    public AlphabeticalAppsList getAlphabeticalAppsList() {
        return mAlphabeticalAppsList;
    }

    public int getCategoryID() {
        return categoryID;
    }

    /**
     * Replaces the list in place; a page already showing the old list is not rebound by this call.
     */
    public void setAlphabeticalAppsList(AlphabeticalAppsList alphabeticalAppsList) {
        mAlphabeticalAppsList = alphabeticalAppsList;
    }

    public void setCategoryID(int categoryID) {
        this.categoryID = categoryID;
    }

    @Override
    public String toString() {
        return "AllAppsCategoryVO{" +
                "categoryID=" + categoryID +
                '}';
    }
}
