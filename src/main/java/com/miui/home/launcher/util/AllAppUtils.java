package com.miui.home.launcher.util;

import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;

import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.data.pref.DefaultPrefManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawer helpers: the stored category order and hidden categories, the scroll bar style and small
 * view and colour sums.
 */
public class AllAppUtils {
    /**
     * Holds "order|hidden", each a comma separated list of category ids, so one change of either
     * list is one change of this key.
     */
    private static final String KEY_ALL_APPS_CATEGORY_ITEM = "all_apps_category_item";
    private static final String KEY_DRAWER_USE_LETTER_FAST_SCROLL = "drawer_use_letter_fast_scroll";

    private static List<Integer> parseIds(String ids) {
        List<Integer> list = new ArrayList<>();
        if (!TextUtils.isEmpty(ids)) {
            for (String id : ids.split(",")) {
                if (!id.isEmpty()) {
                    list.add(Integer.valueOf(id));
                }
            }
        }
        return list;
    }

    private static String[] readCategoryItem() {
        String value = DefaultPrefManager.sInstance.getString(KEY_ALL_APPS_CATEGORY_ITEM, "|");
        String[] parts = value.split("\\|", -1);
        return parts.length == 2 ? parts : new String[]{"", ""};
    }

    public static List<Integer> getCategoryOrder() {
        return parseIds(readCategoryItem()[0]);
    }

    public static List<Integer> getNotShowCategoryList() {
        return parseIds(readCategoryItem()[1]);
    }

    public static void saveCategoryOrder(List<Integer> order) {
        saveAllAppsCategoryItemData(order, getNotShowCategoryList());
    }

    public static void saveAllAppsCategoryItemData(List<Integer> order, List<Integer> notShow) {
        String value = TextUtils.join(",", order) + "|" + TextUtils.join(",", notShow);
        DefaultPrefManager.sInstance.putStringWithCommit(KEY_ALL_APPS_CATEGORY_ITEM, value);
    }

    /**
     * Apps still being installed have no place in the hidden-apps lists yet. The model loads
     * installed apps only, so this is a copy of the list.
     */
    public static List<AppInfo> filterShowingProgressApps(List<AppInfo> apps) {
        return apps == null ? new ArrayList<>() : new ArrayList<>(apps);
    }

    /**
     * True when both lists hold the same apps, in any order.
     */
    public static boolean comparePredictiveApps(List<ComponentKey> oldApps, List<ComponentKey> newApps) {
        if (oldApps == null || newApps == null) {
            return oldApps == newApps;
        }
        return oldApps.size() == newApps.size() && oldApps.containsAll(newApps) && newApps.containsAll(oldApps);
    }

    public static boolean useLetterFastScrollBar() {
        return DefaultPrefManager.sInstance.getBoolean(KEY_DRAWER_USE_LETTER_FAST_SCROLL, true);
    }

    /**
     * Maps a point in ancestor's coordinates into descendant's, in place.
     */
    public static float mapCoordInSelfToDescendant(View descendant, View ancestor, int[] coord) {
        ArrayList<View> ancestorChain = new ArrayList<>();
        float[] pt = {coord[0], coord[1]};
        View v = descendant;
        while (v != ancestor && v != null) {
            ancestorChain.add(v);
            ViewParent parent = v.getParent();
            v = parent instanceof View ? (View) parent : null;
        }
        ancestorChain.add(ancestor);
        float scale = 1.0f;
        Matrix inverse = new Matrix();
        for (int i = ancestorChain.size() - 1; i >= 0; i--) {
            View ancestorView = ancestorChain.get(i);
            View next = i > 0 ? ancestorChain.get(i - 1) : null;
            pt[0] += ancestorView.getScrollX();
            pt[1] += ancestorView.getScrollY();
            if (next != null) {
                pt[0] -= next.getLeft();
                pt[1] -= next.getTop();
                next.getMatrix().invert(inverse);
                inverse.mapPoints(pt);
                scale *= next.getScaleX();
            }
        }
        coord[0] = Math.round(pt[0]);
        coord[1] = Math.round(pt[1]);
        return scale;
    }

    /**
     * The colour the given fraction of the way from startValue to endValue, per ARGB channel.
     */
    public static int eval(float fraction, int startValue, int endValue) {
        int startA = (startValue >> 24) & 0xff;
        int startR = (startValue >> 16) & 0xff;
        int startG = (startValue >> 8) & 0xff;
        int startB = startValue & 0xff;
        int endA = (endValue >> 24) & 0xff;
        int endR = (endValue >> 16) & 0xff;
        int endG = (endValue >> 8) & 0xff;
        int endB = endValue & 0xff;
        return ((startA + (int) (fraction * (endA - startA))) << 24)
                | ((startR + (int) (fraction * (endR - startR))) << 16)
                | ((startG + (int) (fraction * (endG - startG))) << 8)
                | (startB + (int) (fraction * (endB - startB)));
    }
}
