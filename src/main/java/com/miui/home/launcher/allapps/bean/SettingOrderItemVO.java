/*
 * Pairs a boxed category ID with the row view type that SettingOrderAdapter reads.
 */
package com.miui.home.launcher.allapps.bean;

public class SettingOrderItemVO {
    public Integer mCategoryID;
    public int type;

    public SettingOrderItemVO(Integer categoryID, int itemViewType) {
        mCategoryID = categoryID;
        type = itemViewType;
    }
}
