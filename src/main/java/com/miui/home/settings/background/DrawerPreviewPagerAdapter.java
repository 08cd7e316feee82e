/*
 * Supplies the two preview pages, drawer and search, shown for a chosen drawer background mode in
 * a ViewPager. Each page is a plain ImageView whose image comes from
 * DrawerColorProvider.getPreviewImageResId for the current mode and page position. The setters
 * only store values that instantiateItem and getPageWidth read later, so they must be called
 * before pages are built or re-measured.
 */
package com.miui.home.settings.background;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miui.home.R;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.MainApplication;

public class DrawerPreviewPagerAdapter extends PagerAdapter {
    private Drawable backgroundDrawable;
    private int mode;
    private int viewPagerHeight;

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same ImageView that instantiateItem added and returned as the page key.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Fixed at two pages: position 0 is the drawer preview and position 1 the search preview.
        return 2;
    }

    @Override
    public float getPageWidth(int position) {
        // Sizes each page to a 9:16 portrait shape derived from the pager height, expressed as a
        // fraction of screen width. For example, height 1600 gives 1600 * 9 / 16 = 900 in integer
        // math, and on a 1080-wide screen that is about 0.83. A height of 0 means it is not known
        // yet, so each page takes the full width.
        return this.viewPagerHeight == 0 ? 1.0f : ((float) (this.viewPagerHeight * 9 / 16)) / DeviceConfig.getScreenWidth();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView iv = new ImageView(container.getContext());
        iv.setImageResource(DrawerColorProvider.getPreviewImageResId(this.mode, position));
        // Only transparent previews get a backdrop, so the see-through preview image has something
        // behind it. The backdrop is the supplied drawable or, if none was set, a fixed preview
        // color.
        if (this.mode == DrawerColorProvider.DRAWER_BACKGROUND_MODE_TRANSPARENT) {
            if (this.backgroundDrawable != null) {
                iv.setBackground(this.backgroundDrawable);
            } else {
                iv.setBackgroundColor(ContextCompat.getColor(MainApplication.getInstance(), R.color.icon_pack_default_preview_bg));
            }
        }
        container.addView(iv);
        return iv;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their own view, so identity comparison is enough.
        return view == object;
    }

    public void setBackgroundDrawable(Drawable backgroundDrawable) {
        this.backgroundDrawable = backgroundDrawable;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setViewPagerHeight(int viewPagerHeight) {
        this.viewPagerHeight = viewPagerHeight;
    }
}
