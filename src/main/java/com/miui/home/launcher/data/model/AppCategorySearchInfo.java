/*
 * Gson target for one entry of a category search response, mapping JSON key pkg to packageName and
 * categoryId to categoryId. DataManager emits lists of these from searchAppsCategoryInfo; the
 * getters and setters only read or write these two fields.
 */
package com.miui.home.launcher.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * Description : [包名-分类对应关系查询的结果数据结构]
 */

public class AppCategorySearchInfo {
    @SerializedName("pkg")
    private String packageName;
    @SerializedName("categoryId")
    private int categoryId;

    public int getCategoryId() {
        return categoryId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return "AppCategorySearchInfo{" +
                "packageName='" + packageName + '\'' +
                ", categoryId=" + categoryId +
                '}';
    }
}
