/*
 * Pairs one package name with one category, so a list of them can carry rows of several categories
 * into one DAO write.
 */
package com.miui.home.launcher.data.model;

/**
 * Description: 存储APP的包名和分类信息映射关系，方便写入数据库
 */
public class AppCategoryModel {

    public String packageName;
    public int category;

    public AppCategoryModel(String packageName, int category) {
        this.packageName = packageName;
        this.category = category;
    }
}
