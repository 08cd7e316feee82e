/*
 * Holds a full set of selector settings that callers change through chained setters and then apply
 * with build, which passes the builder to its selector's config. The selector creates each
 * instance and fills it in getConfigBuilder, so fields left alone keep the view's current values.
 * The text size, text space, thumb radius and track stroke setters take sp or dp and store pixels,
 * which the getters return; colours, counts and flags are stored as given.
 */
package com.miui.home.settings.customize.selector;

import com.miui.home.launcher.util.DimenUtils;

public class SelectorConfigBuilder {

    /**
     * The selector that build configures, set once by the constructor.
     */
    SeekBarSelector mSeekBarSelector;

    /**
     * Read directly by SeekBarSelector.config and getConfigBuilder within this package; size
     * fields hold pixels.
     */
    int itemCount, itemDefault, itemColorSelected, itemColorIdle, itemTextSize, itemTextSpace, itemTextInterval, thumbRadius, thumbColor, thumbShadowColor,
            trackColor, trackStroke, trackPaddingSide;
    boolean thumbWithShadow;
    String[] itemContent;

    /**
     * Package-private, so instances come from code in this package such as
     * SeekBarSelector.getConfigBuilder.
     */
    SelectorConfigBuilder(SeekBarSelector selector) {
        mSeekBarSelector = selector;
    }

    /**
     * Applies every field to the view, which clamps count and default, resets the selection to the
     * default and requests a new layout.
     */
    public void build() {
        mSeekBarSelector.config(this);
    }

    public int getItemColorIdle() {
        return itemColorIdle;
    }

    public int getItemColorSelected() {
        return itemColorSelected;
    }

    public String[] getItemContent() {
        return itemContent;
    }

    public int getItemCount() {
        return itemCount;
    }

    public int getItemDefault() {
        return itemDefault;
    }

    public int getItemTextInterval() {
        return itemTextInterval;
    }

    public int getItemTextSize() {
        return itemTextSize;
    }

    public int getItemTextSpace() {
        return itemTextSpace;
    }

    public int getThumbColor() {
        return thumbColor;
    }

    public int getThumbRadius() {
        return thumbRadius;
    }

    public int getThumbShadowColor() {
        return thumbShadowColor;
    }

    public int getTrackColor() {
        return trackColor;
    }

    public int getTrackPaddingSide() {
        return trackPaddingSide;
    }

    public int getTrackStroke() {
        return trackStroke;
    }

    public boolean isThumbWithShadow() {
        return thumbWithShadow;
    }

    public SelectorConfigBuilder itemColorIdle(int itemColorIdle) {
        this.itemColorIdle = itemColorIdle;
        return this;
    }

    public SelectorConfigBuilder itemColorSelected(int itemColorSelected) {
        this.itemColorSelected = itemColorSelected;
        return this;
    }

    /**
     * The array is kept by reference and handed on to the view as is.
     */
    public SelectorConfigBuilder itemContent(String[] itemContent) {
        this.itemContent = itemContent;
        return this;
    }

    public SelectorConfigBuilder itemCount(int itemCount) {
        this.itemCount = itemCount;
        return this;
    }

    public SelectorConfigBuilder itemDefault(int itemDefault) {
        this.itemDefault = itemDefault;
        return this;
    }

    public SelectorConfigBuilder itemTextInterval(int itemTextInterval) {
        this.itemTextInterval = itemTextInterval;
        return this;
    }

    public SelectorConfigBuilder itemTextSize(int itemTextSize) {
        // Takes sp: a value of 14 passes through sp2px, so getItemTextSize later returns pixels,
        // not 14.
        this.itemTextSize = DimenUtils.sp2px(itemTextSize);
        return this;
    }

    public SelectorConfigBuilder itemTextSpace(int itemTextSpace) {
        this.itemTextSpace = DimenUtils.dp2px(itemTextSpace);
        return this;
    }

    public SelectorConfigBuilder thumbColor(int thumbColor) {
        this.thumbColor = thumbColor;
        return this;
    }

    public SelectorConfigBuilder thumbRadius(int thumbRadius) {
        this.thumbRadius = DimenUtils.dp2px(thumbRadius);
        return this;
    }

    public SelectorConfigBuilder thumbShadowColor(int thumbShadowColor) {
        this.thumbShadowColor = thumbShadowColor;
        return this;
    }

    /**
     * Only turns the shadow on; otherwise the flag keeps the value copied from the view.
     */
    public SelectorConfigBuilder thumbWithShadow() {
        this.thumbWithShadow = true;
        return this;
    }

    public SelectorConfigBuilder trackColor(int trackColor) {
        this.trackColor = trackColor;
        return this;
    }

    public SelectorConfigBuilder trackStroke(int trackStroke) {
        this.trackStroke = DimenUtils.dp2px(trackStroke);
        return this;
    }
}
