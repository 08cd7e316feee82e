/*
 * Shows the workspace's non-empty screens as a three-column grid of thumbnails inside a scroll
 * view, so the user can pick the default screen. setResource must provide the Workspace before
 * onShow(true), which scrolls to the top and inflates one thumbnail per non-empty screen, each
 * tagged with its screen id; onShow(false) discards them. Tapping a thumbnail makes its screen
 * both current and default, then updateBorderLine marks only the thumbnail whose id matches the
 * default screen. onWallpaperColorChanged picks the title colour for light or dark wallpapers and
 * lets WallpaperUtils restyle the grid.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.util.Utilities;
import com.miui.home.launcher.view.FixedChildSizeGridView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class DefaultScreenPreviewView extends ScrollView implements WallpaperUtils.WallpaperColorChangedListener{
    private static final int THUMBNAIL_VIEW_COLUMN_NUM = 3;
    /**
     * Static, so each instance's constructor overwrites the thumbnail size shared by all
     * instances.
     */
    private static int mThumbnailHeight = 0;
    private static int mThumbnailWidth = 0;
    private boolean mIsShowing = false;
    private FixedChildSizeGridView mPreviewContainer;
    private TextView mTitle;
    private Workspace mWorkspace;
    private final OnClickListener THUMBNAIL_CLICK_HANDLER = new OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            if (v instanceof ThumbnailContainer) {
                // The tag is the boxed screen id set in insertConvertView, so it goes straight to
                // the workspace.
                Long id = (Long) v.getTag();
                mWorkspace.setCurrentScreenById(id);
                mWorkspace.setDefaultScreenId(id);
                updateBorderLine();
            }
        }
    };

    private final LayoutInflater mInflater;

    public DefaultScreenPreviewView(Context context) {
        this(context, null);
    }

    public DefaultScreenPreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultScreenPreviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mThumbnailWidth = getResources().getDimensionPixelSize(R.dimen.default_screen_preview_thumbnail_view_width);
        mThumbnailHeight = getResources().getDimensionPixelSize(R.dimen.default_screen_preview_thumbnail_view_height);
        // On notch devices the top padding becomes the status bar height so content starts below
        // it; other devices get no top padding.
        setPadding(getPaddingStart(), Utilities.isNotch() ? Utilities.getStatusBarHeight(getContext()) : 0, getPaddingEnd(), getPaddingBottom());
    }

    private View insertConvertView(CellScreen cellScreen, int dragInScreen) {
        if (cellScreen == null) {
            return null;
        }
        long screenId = cellScreen.getCellLayout().getScreenId();
        // Each screen gets a freshly inflated item; a ThumbnailContainerBorder root is switched
        // into default-screen mode.
        View convertView = this.mInflater.inflate(R.layout.workspace_preview_item, null);
        if (convertView instanceof ThumbnailContainerBorder) {
            ((ThumbnailContainerBorder) convertView).setDefaultScreenMode(true);
        }
        ThumbnailContainer item = (ThumbnailContainer) convertView.findViewById(R.id.thumbnail);
        item.setTag(screenId);
        item.setLayoutParams(new FrameLayout.LayoutParams(mThumbnailWidth, mThumbnailHeight));
        item.setCellLayoutThumbnail(cellScreen, mThumbnailWidth, mThumbnailHeight, convertView);
        item.setOnClickListener(this.THUMBNAIL_CLICK_HANDLER);
        this.mPreviewContainer.addView(convertView);
        return convertView;
    }

    private void updateBorderLine() {
        for (int i = 0; i < this.mPreviewContainer.getChildCount(); i++) {
            if ((this.mPreviewContainer.getChildAt(i) instanceof ThumbnailContainerBorder)) {
                ThumbnailContainer thumb = ((ThumbnailContainerBorder) this.mPreviewContainer.getChildAt(i)).getThumbnailContainer();
                if (thumb != null) {
                    // The thumbnail's screen id is compared with the id of the workspace's default
                    // screen.
                    long defaultScreenId = this.mWorkspace.getCellLayout(this.mWorkspace.getDefaultScreenIndex()).getScreenId();
                    // The tag is a Long, so equality with the boxed default id marks exactly the
                    // matching thumbnail and clears the rest.
                    if (Long.valueOf(defaultScreenId).equals(thumb.getTag())) {
                        thumb.setIsCurrentScreen(true);
                    } else {
                        thumb.setIsCurrentScreen(false);
                    }
                }
            }
        }
        this.mPreviewContainer.invalidate();
    }

    public boolean isShowing() {
        return this.mIsShowing;
    }

    public void loadPreviewContainer() {
        for (int i = 0; i < this.mWorkspace.getScreenCount(); i++) {
            // Empty screens get no thumbnail, so grid positions need not match screen indices.
            if (!this.mWorkspace.getCellLayout(i).isEmpty()) {
                insertConvertView(this.mWorkspace.getCellScreen(i), i);
            }
        }
        updateBorderLine();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.mPreviewContainer = (FixedChildSizeGridView) findViewById(R.id.preview_container);
        // Column count and child size come from the constant and the static sizes the constructor
        // already read.
        this.mPreviewContainer.setColumnNum(THUMBNAIL_VIEW_COLUMN_NUM);
        this.mPreviewContainer.setChildSize(mThumbnailWidth, mThumbnailHeight);
        this.mTitle = (TextView) findViewById(R.id.default_screen_preview_title);
    }

    public void onShow(boolean show) {
        if (show) {
            setScrollY(0);
            loadPreviewContainer();
            return;
        }
        // Hiding drops all thumbnails; the next show rebuilds them from the current workspace.
        this.mPreviewContainer.removeAllViews();
    }

    public void onWallpaperColorChanged() {
        if (this.mTitle != null) {
            // A light wallpaper gets the dark title colour, any other wallpaper the normal one.
            if (WallpaperUtils.hasAppliedLightWallpaper()) {
                this.mTitle.setTextColor(this.getResources().getColor(R.color.default_screen_preview_title_text_color_dark));
            } else {
                this.mTitle.setTextColor(this.getResources().getColor(R.color.default_screen_preview_title_text_color));
            }
        }
        WallpaperUtils.varyViewGroupByWallpaper(this.mPreviewContainer);
    }

    public void setIsShowing(boolean isShowing) {
        this.mIsShowing = isShowing;
    }

    public void setResource(Workspace workspace) {
        this.mWorkspace = workspace;
    }
}
