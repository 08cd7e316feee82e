/*
 * Gson target for the decrypted update payload: ver becomes the overall version string and cates
 * the per-category list. DataManager.getAppCategoryUpdateInfo parses into this class and emits
 * only getUpdateInfoList, dropping the version.
 */
package com.miui.home.launcher.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Description: 应用分类更新的结果接口数据
 */
public class AppCategoryUpdateResult {

    @SerializedName("ver")
    String version_name; // 总版本号
    @SerializedName("cates")
    List<AppCategoryUpdateInfo> updateInfoList; //各个分类信息数据列表

    public List<AppCategoryUpdateInfo> getUpdateInfoList() {
        return updateInfoList;
    }

    public String getVersion_name() {
        return version_name;
    }

    public void setUpdateInfoList(List<AppCategoryUpdateInfo> updateInfoList) {
        this.updateInfoList = updateInfoList;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }
}
