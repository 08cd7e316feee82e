/*
 * Contract for anchored pop-up menus whose listener hears each item click, with its position and
 * value, and each dismissal.
 */
package com.mi.android.newsflow.pop;

import android.view.View;

public interface IPopWindow<T> {
    void closePopView();

    // 设置悬浮菜单 点击事件监听
    void setOnItemClickListener(final PopItemClickListener<T> listener);

    /**
     * 显示菜单
     *
     * @param chooseView 被锚点的控件
     */
    void showPopView(View chooseView);

    // 悬浮菜单 点击事件监听
    interface PopItemClickListener<T> {
        void onDisMiss(IPopWindow<T> popWindow);

        void onItemClicked(IPopWindow<T> popWindow, int position, T value);
    }
}
