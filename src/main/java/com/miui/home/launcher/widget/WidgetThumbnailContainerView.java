/*
 * Edit-mode container that holds a top menu and a WidgetThumbnailView. After inflation it sets the
 * menu's visibility, makes the menu taller to leave room for the status bar area, and looks up the
 * thumbnail view. Most public methods just forward to that view, so they must not be called before
 * onFinishInflate. Each time the container becomes visible it paints its background from the
 * wallpaper's blur color mixed with a mask color.
 */
package com.miui.home.launcher.widget;

import android.app.WallpaperManager;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.miui.home.R;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.DragController;
import com.miui.home.launcher.EditModeTopMenu;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.util.Utilities;

public class WidgetThumbnailContainerView extends LinearLayout {
    private WidgetThumbnailView widgetThumbnailView;
    private EditModeTopMenu editModeTopMenu;
    private WallpaperManager mWallpaperManager;
    private int mBgMask;

    public WidgetThumbnailContainerView(Context context) {
        this(context, null);
    }


    public WidgetThumbnailContainerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetThumbnailContainerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mWallpaperManager = WallpaperManager.getInstance(context);
        // The mask color is read once here and reused on every visibility change.
        mBgMask = getResources().getColor(R.color.widget_thumbnail_view_bg_mask);
    }

    public WidgetThumbnailView getWidgetThumbnailView() {
        return widgetThumbnailView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        editModeTopMenu = findViewById(R.id.widget_edit_top_menu);
        setOnFullScreenChanged();
        // Adds the status-bar height on notch devices, or dp36 otherwise, to the height from XML;
        // a 100 px menu with an 80 px status bar becomes 180 px. onFinishInflate runs once per
        // inflation, so the extra is added only once.
        ViewGroup.LayoutParams params = editModeTopMenu.getLayoutParams();
        int height = params.height;
        params.height = height + (Utilities.isNotch() ? Utilities.getStatusBarHeight(getContext()) : getResources().getDimensionPixelSize(R.dimen.dp36));
        widgetThumbnailView = findViewById(R.id.widget_list_view);
    }

    public void releaseMemory() {
        widgetThumbnailView.releaseMemory();
    }

    public void resetAdapter() {
        widgetThumbnailView.resetAdapter();
    }

    public void setDragController(DragController dragController) {
        widgetThumbnailView.setDragController(dragController);
    }

    public void setLauncher(Launcher launcher) {
        widgetThumbnailView.setLauncher(launcher);
    }

    public void setOnFullScreenChanged() {
        // Only the default launcher ties the menu to full-screen mode; any other launcher always
        // shows it. The method is public and can be called again when the mode changes.
        if (Utilities.isMiuiDefaultLauncher()) {
            if (DeviceConfig.isFullScreenMode()) {
                editModeTopMenu.setVisibility(VISIBLE);
            } else {
                editModeTopMenu.setVisibility(GONE);
            }
        } else {
            editModeTopMenu.setVisibility(VISIBLE);
        }
    }

    public void setScreenType(int screenType) {
        widgetThumbnailView.setScreenType(screenType);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            int bgColor = mBgMask;
            try {
                // Any failure while reading or blurring the wallpaper leaves bgColor as the plain
                // mask color.
                int blurColor = Utilities.getFastBlurColor(mWallpaperManager.getDrawable());
                bgColor = Utilities.addTwoColor(blurColor, mBgMask);
            } catch (Exception e) {
                // fall back to the plain mask color
            }
            setBackgroundColor(bgColor);
            // Releases the wallpaper drawable that getDrawable loaded, so the container does not
            // keep it in memory after taking its color.
            mWallpaperManager.forgetLoadedWallpaper();
        }
    }
}
