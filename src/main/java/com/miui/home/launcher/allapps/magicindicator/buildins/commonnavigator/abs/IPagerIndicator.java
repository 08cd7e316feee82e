/*
 * Callbacks an indicator receives from a paged view: scroll state changes, scroll progress as a
 * fraction and in pixels, page selection, and a list of PositionData supplied through
 * onPositionDataProvide.
 */
package com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.abs;

import com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

public interface IPagerIndicator {
    void onPageScrollStateChanged(int state);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPositionDataProvide(List<PositionData> dataList);
}
