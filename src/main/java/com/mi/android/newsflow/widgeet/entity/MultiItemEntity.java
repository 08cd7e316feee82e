package com.mi.android.newsflow.widgeet.entity;

/**
 * An item that tells its own view type to BaseMultiItemQuickAdapter.
 */
public interface MultiItemEntity {
    int getItemType();
}
