/*
 * Callbacks a pager title receives on selection and deselection, and while it is entered or left
 * mid-scroll, with a progress percent and a direction.
 */
package com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    void onDeselected(int index, int totalCount);

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    void onSelected(int index, int totalCount);
}
