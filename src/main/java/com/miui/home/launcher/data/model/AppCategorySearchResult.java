/*
 * Gson target for the decrypted search payload; the pkgCates array becomes the list that
 * DataManager.searchAppsCategoryInfo emits, and stays null when the key is absent.
 */
package com.miui.home.launcher.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Description: 应用分类搜索结果的数据接口
 */
public class AppCategorySearchResult {

    @SerializedName("pkgCates")
    private List<AppCategorySearchInfo> searchResult;

    public List<AppCategorySearchInfo> getSearchResult() {
        return searchResult;
    }

    public void setSearchResult(List<AppCategorySearchInfo> searchResult) {
        this.searchResult = searchResult;
    }

}
