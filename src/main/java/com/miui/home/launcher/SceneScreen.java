package com.miui.home.launcher;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The free-style scene page of the vendor launcher. This launcher has no scenes, so it is never
 * showing and holds no dragged sprite.
 */
public class SceneScreen extends FrameLayout {
    public SceneScreen(Context context) {
        super(context);
    }

    public void removeDraggedSprite() {
        removeAllViews();
    }
}
