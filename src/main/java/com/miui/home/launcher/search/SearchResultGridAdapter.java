/*
 * Adapts the search-result items of the alphabetical apps list into a RecyclerView grid of app
 * icons, an app-store search entry, dividers, category headings and a no-result row. Every
 * position lookup reads mApps.getSearchAdapterItems() again, so item count, view type, span size
 * and binding all follow that one list. The GridLayoutManager built in the constructor is laid out
 * in reverse and sized by GridSpanSizer, giving each icon one column and every other row the full
 * width set by setNumAppsPerRow. setSearchController must be called before setLastSearchQuery or a
 * market-entry click, since both use the controller.
 */
package com.miui.home.launcher.search;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mi.launcher.analytics.AnalyticEvent;
import com.miui.home.R;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.ItemSetPaddingListener;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherApplication;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.allapps.AllAppsGridAdapter;
import com.miui.home.launcher.allapps.AllAppsSearchBarController;
import com.miui.home.launcher.allapps.AlphabeticalAppsList;
import com.miui.home.launcher.util.typeface.TypefaceIconView;
import com.miui.home.settings.background.DrawerColorProvider;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

public class SearchResultGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemSetPaddingListener {
    /**
     * Column count; non-icon rows span this many columns so they fill a whole row.
     */
    private int mAppsPerRow;
    private final AlphabeticalAppsList mApps;
    private boolean defaultCheckBoxShow = false;
    /**
     * Built by setLastSearchQuery and started when the app-store entry is clicked.
     */
    private Intent mMarketSearchIntent;
    private final GridLayoutManager mGridLayoutMgr;
    private final GridSpanSizer mGridSizer;
    private final View.OnClickListener mIconClickListener;
    private final View.OnLongClickListener mIconLongClickListener;
    private final LayoutInflater mLayoutInflater;
    private final Launcher mLauncher;
    private AllAppsSearchBarController mSearchController;

    public SearchResultGridAdapter(Launcher launcher, AlphabeticalAppsList apps, View.OnClickListener iconClickListener, View.OnLongClickListener iconLongClickListener) {
        mLauncher = launcher;
        mApps = apps;
        mGridSizer = new GridSpanSizer();
        // Starts with one column until setNumAppsPerRow sets the real count.
        mGridLayoutMgr = new GridLayoutManager(mLauncher, 1);
        mGridLayoutMgr.setSpanSizeLookup(mGridSizer);
        // Position 0 is placed at the bottom edge and later positions stack upward.
        mGridLayoutMgr.setReverseLayout(true);
        mLayoutInflater = LayoutInflater.from(launcher);
        mIconClickListener = iconClickListener;
        mIconLongClickListener = iconLongClickListener;
    }

    /**
     * Resolves the store's icon and label: with no launch intent both stay empty and the result is
     * false; otherwise the first activity matching the launch intent is preferred, falling back to
     * the application info when none matches, and an unknown package also yields false.
     */
    private boolean fillSearchMarketHolder(SearchItemViewHolder searchItemViewHolder, String searchQuery, String marketPackageName) {
        Drawable icon;
        String label;
        PackageManager packageManager = mLauncher.getPackageManager();
        Intent launchIntentForPackage = packageManager.getLaunchIntentForPackage(marketPackageName);
        if (launchIntentForPackage == null) {
            icon = null;
            label = "";
        } else {
            List<ResolveInfo> queryIntentActivities = packageManager.queryIntentActivities(launchIntentForPackage, 0);
            try {
                if (queryIntentActivities == null || queryIntentActivities.isEmpty()) {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(marketPackageName, 0);
                    icon = packageManager.getApplicationIcon(applicationInfo);
                    label = packageManager.getApplicationLabel(applicationInfo).toString();
                } else {
                    icon = queryIntentActivities.get(0).loadIcon(packageManager);
                    label = queryIntentActivities.get(0).loadLabel(packageManager).toString();
                }
            } catch (PackageManager.NameNotFoundException e) {
                icon = null;
                label = "";
                e.printStackTrace();
            }
        }
        // False whenever the icon or label is missing, and the holder is then left untouched for
        // the next store to fill.
        return setIconAndTextForViewHolder(searchItemViewHolder, searchQuery, label, icon);

    }

    private Point getCellSize() {
        return new Point(DeviceConfig.getCellWidth(), DeviceConfig.getCellHeight());
    }

    /**
     * Writes nothing unless both label and icon exist, so a failed attempt does not overwrite text
     * from another try; the text is the formatted string with the query and the store label as its
     * two arguments.
     */
    private boolean setIconAndTextForViewHolder(SearchItemViewHolder searchItemViewHolder, String searchQuery, String appLabel, Drawable appIcon) {
        if (TextUtils.isEmpty(appLabel) || appIcon == null) {
            return false;
        }
        searchItemViewHolder.icon.setImageDrawable(appIcon);
        searchItemViewHolder.tv.setText(searchItemViewHolder.itemView.getResources().getString(R.string.search_in_apps_store, new Object[]{searchQuery, appLabel}));
        return true;
    }

    public int getItemCount() {
        return this.mApps.getSearchAdapterItems().size();
    }

    public int getItemViewType(int position) {
        return mApps.getSearchAdapterItems().get(position).viewType;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return mGridLayoutMgr;
    }

    public AllAppsSearchBarController getSearchController() {
        return mSearchController;
    }

    public boolean isDefaultCheckBoxShow() {
        return defaultCheckBoxShow;
    }

    /**
     * Binds by view type; recycled holders keep state from their previous position, so each branch
     * resets what it shows.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        switch (viewHolder.getItemViewType()) {
            case AllAppsGridAdapter.VIEW_TYPE_ICON:
                AppInfo appInfo = mApps.getSearchAdapterItems().get(position).appInfo;
                ShortcutIcon shortcutIcon = (ShortcutIcon) viewHolder.itemView;
                shortcutIcon.setTextColor(DrawerColorProvider.sInstance.getSearchCateTextColor());
                // Checkbox state is applied on every bind because a recycled icon may carry the
                // opposite state from its last item.
                if (isDefaultCheckBoxShow()) {
                    shortcutIcon.startCheckBoxFadeInOutWithoutAnim(true);
                } else {
                    shortcutIcon.startCheckBoxFadeInOutWithoutAnim(false);
                }
                shortcutIcon.updateInfo(mLauncher, appInfo);
                // Replaces the plain listener set in onCreateViewHolder with one that records an
                // analytics launch event before delegating to mIconClickListener.
                shortcutIcon.setOnClickListener(v -> {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    AnalyticEvent.create("Launch_App")
                            .addStringProperty("source", "search_result")
                            .report();
                    mIconClickListener.onClick(v);
                });
                shortcutIcon.setOnLongClickListener(mIconLongClickListener);
                break;
            case AllAppsGridAdapter.VIEW_TYPE_SEARCH_MARKET:
                SearchItemViewHolder searchItemViewHolder = (SearchItemViewHolder) viewHolder;
                // Three store packages are tried in a fixed order; fillSearchMarketHolder returns
                // true on the first that yields an icon and a label.
                searchItemViewHolder.itemView.setBackgroundResource(R.drawable.search_in_market);
                String searchStr = mApps.getSearchAdapterItems().get(position).searchStr;
                // Try each app store in turn; hide the entry when none of them is available
                if (fillSearchMarketHolder(searchItemViewHolder, searchStr, "com.xiaomi.mipicks") || fillSearchMarketHolder(searchItemViewHolder, searchStr, "com.xiaomi.market") || fillSearchMarketHolder(searchItemViewHolder, searchStr, "com.android.vending")) {
                    // Stores are tried in order and the first one with both icon and label wins. The
                    // checks avoid redundant visibility changes.
                    if (searchItemViewHolder.itemView.getVisibility() != View.VISIBLE) {
                        searchItemViewHolder.itemView.setVisibility(View.VISIBLE);
                    }
                } else if (searchItemViewHolder.itemView.getVisibility() != View.GONE) {
                    searchItemViewHolder.itemView.setVisibility(View.GONE);
                }
                // Colours are applied on every bind, whether or not the entry ended up visible.
                searchItemViewHolder.tv.setTextColor(DrawerColorProvider.sInstance.getTextSecondaryColor());
                searchItemViewHolder.rightArrow.setPatternColor(DrawerColorProvider.sInstance.getTextSecondaryColor());
                break;
            case AllAppsGridAdapter.VIEW_TYPE_SEARCH_RESULT_DIVER:
                // Mutates the existing layout params in place, so only the height changes, to the
                // divider height stored on the item; the width stays MATCH_PARENT from creation.
                viewHolder.itemView.getLayoutParams().height = mApps.getSearchAdapterItems().get(position).dividerHeight;
                break;
            case AllAppsGridAdapter.VIEW_TYPE_SEARCH_RESULT_CATEGORY:
                TextView textView = (TextView) viewHolder.itemView;
                textView.setText(mApps.getSearchAdapterItems().get(position).category);
                textView.setTextColor(DrawerColorProvider.sInstance.getSearchCateTextColor());
                break;
            case AllAppsGridAdapter.VIEW_TYPE_SEARCH_RESULT_NONE:
                TextView noResultView = (TextView) viewHolder.itemView;
                noResultView.setTextColor(DrawerColorProvider.sInstance.getTextSecondaryColor());
                // The themed drawable is placed above the text as the top compound drawable, at
                // its intrinsic size.
                noResultView.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(noResultView.getContext(), DrawerColorProvider.sInstance.getSearchResultNoneDrawableResId()), null, null);
                break;
        }
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case AllAppsGridAdapter.VIEW_TYPE_ICON:
                ShortcutIcon shortcutIcon = (ShortcutIcon) mLayoutInflater.inflate(R.layout.allapps_item, viewGroup, false);
                shortcutIcon.setOnClickListener(mIconClickListener);
                shortcutIcon.setOnLongClickListener(mIconLongClickListener);
                // Icon rows take the device cell height so they line up with the cell grid.
                shortcutIcon.getLayoutParams().height = getCellSize().y;
                if (isDefaultCheckBoxShow()) {
                    shortcutIcon.startCheckBoxFadeInOutWithoutAnim(true);
                }
                viewHolder = new AllAppsGridAdapter.ViewHolder(shortcutIcon);
                break;
            case AllAppsGridAdapter.VIEW_TYPE_SEARCH_MARKET:
                View searchItemView = mLayoutInflater.inflate(R.layout.all_apps_search_result_item, viewGroup, false);
                // The click hides the keyboard, then starts whatever intent setLastSearchQuery
                // last built; which store was shown at bind time does not change that intent.
                searchItemView.setOnClickListener(v -> {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    mSearchController.hideKeyboard();
                    LauncherApplication.startActivity(mLauncher, mMarketSearchIntent, null);
                    AnalyticEvent.create("Enter_App_Store")
                            .addStringProperty("source", "search_result")
                            .report();
                });
                viewHolder = new SearchItemViewHolder(searchItemView);
                break;
            case AllAppsGridAdapter.VIEW_TYPE_SEARCH_RESULT_DIVER:
                // A bare view whose height is set at bind time from the item's divider height.
                View view = new View(viewGroup.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                viewHolder = new AllAppsGridAdapter.ViewHolder(view);
                break;
            case AllAppsGridAdapter.VIEW_TYPE_SEARCH_RESULT_CATEGORY:
                viewHolder = new AllAppsGridAdapter.ViewHolder(mLayoutInflater.inflate(R.layout.all_apps_search_result_cate, viewGroup, false));
                break;
            case AllAppsGridAdapter.VIEW_TYPE_SEARCH_RESULT_NONE:
                viewHolder = new AllAppsGridAdapter.ViewHolder(mLayoutInflater.inflate(R.layout.all_apps_search_result_none, viewGroup, false));
                break;
            default:
                // Any view type outside the five handled ones fails fast here.
                throw new RuntimeException("Unexpected view type");
        }
        return viewHolder;
    }

    /**
     * While an icon is attached it is registered with the AppInfo stored in its tag;
     * onViewDetachedFromWindow undoes this, so the two calls stay paired, and an untagged icon is
     * skipped in both.
     */
    public void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder) {
        super.onViewAttachedToWindow(viewHolder);
        if (AllAppsGridAdapter.VIEW_TYPE_ICON == viewHolder.getItemViewType()) {
            ShortcutIcon shortcutIcon = (ShortcutIcon) viewHolder.itemView;
            AppInfo appInfo = (AppInfo) shortcutIcon.getTag();
            if (appInfo != null) {
                appInfo.addBuddyIcon(shortcutIcon);
            }
        }
    }

    public void onViewDetachedFromWindow(RecyclerView.ViewHolder viewHolder) {
        super.onViewDetachedFromWindow(viewHolder);
        if (AllAppsGridAdapter.VIEW_TYPE_ICON == viewHolder.getItemViewType()) {
            ShortcutIcon shortcutIcon = (ShortcutIcon) viewHolder.itemView;
            AppInfo appInfo = (AppInfo) shortcutIcon.getTag();
            if (appInfo != null) {
                appInfo.removeBuddyIcon(shortcutIcon);
            }
        }
    }

    public void setDefaultCheckBoxShow(boolean show) {
        defaultCheckBoxShow = show;
    }

    /**
     * Icon rows get the device vertical icon padding above and below; every other type leaves the
     * passed rect as it is.
     */
    public void setItemPadding(int position, Rect rect) {
        if (getItemViewType(position) == AllAppsGridAdapter.VIEW_TYPE_ICON) {
            rect.set(0, DeviceConfig.getIconPaddingVertical(), 0, DeviceConfig.getIconPaddingVertical());
        }
    }

    public void setLastSearchQuery(String query) {
        // The intent targets the first of the three store packages that onBindViewHolder tries.
        mMarketSearchIntent = mSearchController.createMarketSearchIntent(query, "com.xiaomi.mipicks");
    }

    /**
     * Also sets the grid span count; with 4, each icon takes one of four columns and headings,
     * dividers and the store entry span all 4.
     */
    public void setNumAppsPerRow(int numAppsPerRow) {
        mAppsPerRow = numAppsPerRow;
        mGridLayoutMgr.setSpanCount(mAppsPerRow);
    }

    public void setSearchController(AllAppsSearchBarController searchBarController) {
        mSearchController = searchBarController;
    }

    /**
     * Caches the entry's icon, text and arrow views so binding avoids repeated findViewById calls.
     */
    private class SearchItemViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView tv;
        TypefaceIconView rightArrow;

        public SearchItemViewHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(R.id.search_app_icon);
            this.tv = (TextView) itemView.findViewById(R.id.search_text);
            this.rightArrow = (TypefaceIconView) itemView.findViewById(R.id.right_arrow);
        }
    }

    public class GridSpanSizer extends GridLayoutManager.SpanSizeLookup {
        public GridSpanSizer() {
            // Lets GridLayoutManager reuse span indices it has already computed instead of
            // recounting from position 0.
            setSpanIndexCacheEnabled(true);
        }

        /**
         * Icon types take one span, every other type takes mAppsPerRow; with 5 per row, a category
         * heading fills the row and the next icons start a new one.
         */
        public int getSpanSize(int position) {
            return AllAppsGridAdapter.isIconViewType(mApps.getSearchAdapterItems().get(position).viewType) ? 1 : mAppsPerRow;
        }
    }
}
