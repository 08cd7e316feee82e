/*
 * Adds getters for the title's content bounds (left, top, right, bottom) to the pager title
 * contract.
 */
package com.miui.home.launcher.allapps.magicindicator.buildins.commonnavigator.abs;

public interface IMeasurablePagerTitleView extends IPagerTitleView {
    int getContentBottom();

    int getContentLeft();

    int getContentRight();

    int getContentTop();
}
