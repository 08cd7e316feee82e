/*
 * Gson target for one category's entry in the update response, read from the JSON keys ver,
 * cateId, newPkgs and oldPkgs. DataManager.getAppCategoryUpdateInfo emits a list of these taken
 * from AppCategoryUpdateResult. The fields are public and also have getters and setters that touch
 * only the field of the same name, so direct access and the accessors see the same value.
 */
package com.miui.home.launcher.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Description : [对应一个分类的具体信息，包含新增和老版本需要处理优化的包名列表]
 */

public class AppCategoryUpdateInfo {
    @SerializedName("ver")
    public String version;
    @SerializedName("cateId")
    public int categoryId;//分类标示
    @SerializedName("newPkgs")
    public List<String> newPackageNames; //新增及需要改映射关系的包名列表
    @SerializedName("oldPkgs")
    public List<String> oldPackageNames; //老版本需要删除由于映射关系变化的包名列表

    public int getCategoryId() {
        return categoryId;
    }

    public List<String> getNewPackageNames() {
        return newPackageNames;
    }

    public List<String> getOldPackageNames() {
        return oldPackageNames;
    }

    public String getVersion() {
        return version;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setNewPackageNames(List<String> newPackageNames) {
        this.newPackageNames = newPackageNames;
    }

    public void setOldPackageNames(List<String> oldPackageNames) {
        this.oldPackageNames = oldPackageNames;
    }

    public void setVersion(String version) {
        this.version = version;
    }


    /**
     * Only the version is quoted; the lists print through List.toString, and a missing list prints
     * as null.
     */
    @Override
    public String toString() {
        return "AppCategoryUpdateInfo{" +
                "version='" + version + '\'' +
                ", categoryId=" + categoryId +
                ", newPackageNames=" + newPackageNames +
                ", oldPackageNames=" + oldPackageNames +
                '}';
    }
}
