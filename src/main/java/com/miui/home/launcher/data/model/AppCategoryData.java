/*
 * Gson target for one category's update: a version, a category id, package names to add or re-map,
 * and package names to drop. The DAO's insertOrUpdate writes every entry of packageNames with this
 * category.
 */
package com.miui.home.launcher.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Description : [一类分类的数据结构]
 */

public class AppCategoryData {
    @SerializedName("ver")
    public String version;
    @SerializedName("cat")
    public int category;  //当前分类标识，用于其他逻辑判别
    @SerializedName("newPkgs")
    public List<String> packageNames;  //更新新增或者需要改分类映射的新包名列表
    @SerializedName("oldPkgs")
    public List<String> oldPackageNames; //删除的无效旧包名列表

    @Override
    public String toString() {
        return "AppCategoryData{" +
                "version='" + version + '\'' +
                ", category=" + category +
                ", packageNames=" + packageNames +
                ", oldPackageNames=" + oldPackageNames +
                '}';
    }
}
