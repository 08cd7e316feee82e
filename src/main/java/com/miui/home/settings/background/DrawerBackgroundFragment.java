/*
 * Shows a screen for choosing the app drawer's background mode: a grid of color choices above a
 * ViewPager that previews the drawer over the current wallpaper. onCreateView wires the views,
 * fills the grid with three modes and builds the preview. Each new pick in the grid reruns the
 * preview setup with the adapter's selected mode. The preview background is a copy of the
 * wallpaper scaled to the pager's height and cached in a field after the first successful build.
 * The OK button writes the selected mode to preferences, reports it, closes the activity and
 * resets the launcher's apps view.
 */
package com.miui.home.settings.background;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.LayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.WallpaperUtils;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class DrawerBackgroundFragment extends Fragment {
    /**
     * Built once from the wallpaper and reused on each preview rebuild; it stays null if the
     * wallpaper could not be read or scaled.
     */
    private Drawable backgroundDrawable;
    private DrawerBackgroundColorAdapter colorAdapter;
    private TextView mBtnOk;
    private RecyclerView mColorItemRecyclerView;
    private ViewPager mPreviewViewPager;
    private DrawerPreviewPagerAdapter pagerAdapter;

    /**
     * Builds a list item whose title and icon both come from DrawerColorProvider for the given
     * mode.
     */
    private BackgroundColorItem getColorItemInMode(int mode) {
        BackgroundColorItem backgroundColorItem = new BackgroundColorItem();
        backgroundColorItem.setTitle(DrawerColorProvider.getColorNameAccordingToMode(getResources(), mode));
        backgroundColorItem.setIconDrawableResId(DrawerColorProvider.getColorItemDrawableResId(mode));
        backgroundColorItem.setColorMode(mode);
        return backgroundColorItem;
    }

    private Drawable getScaledBg(int bgScaleHeight) {
        Drawable drawable = null;
        Bitmap currentWallpaper = WallpaperUtils.getCurrentWallpaper();
        if (currentWallpaper != null) {
            BitmapDrawable bitmapDrawable;
            // scale the wallpaper to a 9:16 preview of the given height
            int bgScaleWidth = (bgScaleHeight * 9) / 16;
            // Each axis is scaled separately, so the result is 9:16 whatever the wallpaper's
            // shape. For a 1600 px pager and a 1080x2340 wallpaper, the width is 900, scaleX is
            // 900/1080 ≈ 0.83 and scaleY is 1600/2340 ≈ 0.68.
            float scaleY = ((float) bgScaleHeight) / ((float) currentWallpaper.getHeight());
            float scaleX = ((float) bgScaleWidth) / ((float) currentWallpaper.getWidth());
            Matrix matrix = new Matrix();
            matrix.setScale(scaleX, scaleY);
            // Yields null instead of a bitmap when the fragment is not attached or the wallpaper
            // has no pixels, because getResources needs an attached fragment and createBitmap
            // rejects zero sizes.
            if (getActivity() == null || !isAdded() || currentWallpaper.getWidth() <= 0 || currentWallpaper.getHeight() <= 0) {
                bitmapDrawable = null;
            } else {
                Bitmap bitmap = Bitmap.createBitmap(currentWallpaper, 0, 0, currentWallpaper.getWidth(), currentWallpaper.getHeight(), matrix, true);
                bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
            }
            drawable = bitmapDrawable;
        }
        return drawable;
    }

    private void initData() {
        List<BackgroundColorItem> list = new ArrayList();
        // This order is the grid order; with the three-column layout the three modes fill a single
        // row.
        list.add(getColorItemInMode(DrawerColorProvider.DRAWER_BACKGROUND_MODE_LIGHT));
        list.add(getColorItemInMode(DrawerColorProvider.DRAWER_BACKGROUND_MODE_TRANSPARENT));
        list.add(getColorItemInMode(DrawerColorProvider.DRAWER_BACKGROUND_MODE_DARK));
        this.colorAdapter.setItems(list);
        this.colorAdapter.notifyDataSetChanged();
    }

    private void initPreviewArea() {
        this.pagerAdapter.setMode(this.colorAdapter.getSelectedColorMode());
        // Posted so it runs after layout, when the pager's height is known; read before layout,
        // the height could still be 0.
        this.mPreviewViewPager.post(new Runnable() {
            public void run() {
                DrawerBackgroundFragment.this.pagerAdapter.setViewPagerHeight(DrawerBackgroundFragment.this.mPreviewViewPager.getHeight());
                // Only the first run scales the wallpaper; later runs, triggered by picks in the
                // grid, reuse the cached drawable.
                if (DrawerBackgroundFragment.this.backgroundDrawable == null) {
                    DrawerBackgroundFragment.this.backgroundDrawable = DrawerBackgroundFragment.this.getScaledBg(DrawerBackgroundFragment.this.mPreviewViewPager.getHeight());
                }
                if (DrawerBackgroundFragment.this.backgroundDrawable != null) {
                    DrawerBackgroundFragment.this.pagerAdapter.setBackgroundDrawable(DrawerBackgroundFragment.this.backgroundDrawable);
                }
                // Detaching and reattaching the adapter makes the pager recreate its pages, so
                // they pick up the new mode and background.
                DrawerBackgroundFragment.this.mPreviewViewPager.setAdapter(null);
                DrawerBackgroundFragment.this.mPreviewViewPager.setAdapter(DrawerBackgroundFragment.this.pagerAdapter);
            }
        });
    }

    private void setUpViews(View rootView) {
        this.mPreviewViewPager = (ViewPager) rootView.findViewById(R.id.preview_viewpager);
        this.mColorItemRecyclerView = (RecyclerView) rootView.findViewById(R.id.color_recycler_view);
        this.mBtnOk = (TextView) rootView.findViewById(R.id.btn_ok);
        this.colorAdapter = new DrawerBackgroundColorAdapter();
        // Called by the color adapter only after the selection changed, so each new pick rebuilds
        // the preview.
        this.colorAdapter.setClickListener(new OnClickListener() {
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                DrawerBackgroundFragment.this.initPreviewArea();
            }
        });
        this.mColorItemRecyclerView.setAdapter(this.colorAdapter);
        LayoutManager gridLayoutManager = new GridLayoutManager(this.mColorItemRecyclerView.getContext(), 3, GridLayoutManager.VERTICAL, false);
        this.mColorItemRecyclerView.setLayoutManager(gridLayoutManager);
        this.pagerAdapter = new DrawerPreviewPagerAdapter();
        this.mBtnOk.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // The mode is saved and reported before the activity finishes.
                DefaultPrefManager.sInstance.setDrawerBackgroundMode(DrawerBackgroundFragment.this.colorAdapter.getSelectedColorMode());
                DrawerColorProvider.reportDrawerBackgroundChangeEvent(DrawerBackgroundFragment.this.colorAdapter.getSelectedColorMode());
                if (DrawerBackgroundFragment.this.getActivity() != null) {
                    DrawerBackgroundFragment.this.getActivity().finish();
                }
                // If a launcher instance exists, it leaves edit mode and its apps view is reset.
                if (MainApplication.getLauncher() != null) {
                    if (MainApplication.getLauncher().isInEditing()) {
                        MainApplication.getLauncher().setEditingState(Launcher.EDITING_STATE_NONE);
                    }
                    MainApplication.getLauncher().getAppsView().reset();
                }
            }
        });
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.drawer_background_fragment, container, false);
        if (getActivity() != null) {
            getActivity().setTitle(R.string.drawer_background);
        }
        setUpViews(rootView);
        initData();
        initPreviewArea();
        return rootView;
    }
}
