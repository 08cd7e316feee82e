package com.mi.android.dratalin.assistant.env;

/**
 * Callback queried for the brightness of the current wallpaper.
 */
public interface WallPaperStateCallBack {

    /**
     * @return true if light color wallpaper, false if dim color wallpaper
     */
    boolean isLightWallPaper();
}
