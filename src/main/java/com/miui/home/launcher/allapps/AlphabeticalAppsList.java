/*
 * Holds one page's apps in a map keyed by component key; this map is the only source of the app
 * rows. Each add, update or remove rebuilds mApps from the map values, sorts them, and then
 * regenerates two row lists: mAdapterItems for the page grid and mSearchAdapterItems for the
 * search grid. Each rebuild notifies whichever adapter is attached. The page rows also depend on
 * predicted apps, the colour filter and the per-row counts. The search rows depend on the ranked
 * keys given to setOrderedFilter. setInfoComparator and setLocaleRequiresSectionSorting rebuild
 * nothing themselves; they take effect at the next onAppsUpdated.
 */
package com.miui.home.launcher.allapps;

import android.content.Context;
import android.content.res.ColorStateList;

import com.miui.home.R;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.discovery.AppDiscoveryItem;
import com.miui.home.launcher.discovery.AppDiscoveryUpdateState;
import com.miui.home.launcher.graphics.IconPalette;
import com.miui.home.launcher.search.SearchResultGridAdapter;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.LabelComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The apps of one drawer page, sorted by title, and the rows the page's grid and the search
 * result grid show for them.
 */
public class AlphabeticalAppsList {
    public static final String TAG = "AlphabeticalAppsList";

    /**
     * One row element of a grid: an app, a predicted app, a divider, a market search entry, a
     * category title or the "no result" row.
     */
    public static class AdapterItem {
        /**
         * Index of this row within its own row list; notifyItemChanged passes it to the matching
         * adapter.
         */
        public int position;
        public int viewType;
        public String sectionName = "";
        /**
         * Index among the app rows of the same kind in the same list; it stays -1 on rows that are
         * not apps.
         */
        public int appIndex = -1;
        public AppInfo appInfo;
        /**
         * Set only on the market search row.
         */
        public String searchStr;
        /**
         * Set only on the search spacer row, in pixels.
         */
        public int dividerHeight;
        /**
         * Set only on the search result title row.
         */
        public String category;

        static AdapterItem asApp(int pos, String sectionName, AppInfo appInfo, int appIndex) {
            AdapterItem item = new AdapterItem();
            item.viewType = AllAppsGridAdapter.VIEW_TYPE_ICON;
            item.position = pos;
            item.sectionName = sectionName;
            item.appInfo = appInfo;
            item.appIndex = appIndex;
            return item;
        }

        static AdapterItem asPredictedApp(int pos, AppInfo appInfo, int appIndex) {
            // Predicted rows carry no section name.
            AdapterItem item = asApp(pos, "", appInfo, appIndex);
            item.viewType = AllAppsGridAdapter.VIEW_TYPE_PREDICTION_ICON;
            return item;
        }

        static AdapterItem asOther(int pos, int viewType) {
            AdapterItem item = new AdapterItem();
            item.viewType = viewType;
            item.position = pos;
            return item;
        }
    }

    private final Context mContext;
    private final LabelComparator mLabelComparator = new LabelComparator();
    private final Comparator<ShortcutInfo> mDefaultComparator = new Comparator<ShortcutInfo>() {
        @Override
        public int compare(ShortcutInfo a, ShortcutInfo b) {
            // Ties on title are broken by component name, so the order is total and repeatable:
            // two apps both titled "Mail" always come out in the same order.
            int result = mLabelComparator.compare(titleOf(a), titleOf(b));
            if (result == 0) {
                result = a.getComponentName().compareTo(b.getComponentName());
            }
            return result;
        }
    };
    /**
     * The first sort key of onAppsUpdated; the default compares trimmed titles.
     */
    private Comparator<ShortcutInfo> mInfoComparator = mDefaultComparator;
    private boolean mLocaleRequiresSectionSorting = true;

    /**
     * One entry per component key: putting an app whose key is already present replaces the
     * earlier app.
     */
    private final HashMap<ComponentKey, AppInfo> mComponentToAppMap = new HashMap<>();
    private final List<AppInfo> mApps = new ArrayList<>();
    /**
     * The apps that passed the colour filter, in display order; appIndex of an app row indexes
     * this list.
     */
    private final List<AppInfo> mFilteredApps = new ArrayList<>();
    private final List<AdapterItem> mAdapterItems = new ArrayList<>();
    private final List<AdapterItem> mSearchAdapterItems = new ArrayList<>();
    private final List<ComponentKey> mPredictedAppComponents = new ArrayList<>();
    private final List<AppInfo> mPredictedApps = new ArrayList<>();

    /**
     * Null means no search is active, and the search row list is then empty.
     */
    private ArrayList<ComponentKey> mSearchResults;
    private String mSearchStr = "";
    private boolean mShowPredictedApps;
    private boolean mFilterAppsWithColor;
    private int mColorType = IconPalette.COLOR_TYPE_NONE;
    private int mNumAppsPerRow;
    private int mNumPredictedAppsPerRow;
    private int mCategoryId = AllAppsCategoryContainerView.APP_CATEGORY_ALL_ID;
    private ColorStateList mTextColor;
    private AllAppsGridAdapter mAdapter;
    private SearchResultGridAdapter mSearchAdapter;
    private AppDiscoveryUpdateState mAppDiscoveryUpdateState;

    public AlphabeticalAppsList(Context context) {
        mContext = context;
        mShowPredictedApps = DefaultPrefManager.sInstance.isPredictAppSwitchOn();
    }

    private String titleOf(ShortcutInfo info) {
        CharSequence title = info.getTitle(mContext);
        // A null title becomes "", so sorting and section naming never see null.
        return title == null ? "" : title.toString().trim();
    }

    private String getSectionName(AppInfo info) {
        String title = titleOf(info);
        // Empty titles and titles that do not start with a letter share the "#" section. For
        // example, "7-Zip" goes to "#", and "éclair" goes to "É" after upper-casing in the default
        // locale.
        if (title.isEmpty() || !Character.isLetter(title.codePointAt(0))) {
            return "#";
        }
        // The code point is read whole, so a letter outside the basic plane is not split into two
        // chars.
        return new String(Character.toChars(title.codePointAt(0))).toUpperCase(Locale.getDefault());
    }

    public List<AppInfo> getApps() {
        return mApps;
    }

    public void setApps(List<AppInfo> apps) {
        // The map is cleared first, so apps missing from the new list disappear; updateApps only
        // adds or replaces.
        mComponentToAppMap.clear();
        addOrUpdateApps(apps);
    }

    public void updateApps(List<AppInfo> apps) {
        addOrUpdateApps(apps);
    }

    public void updateApps(AppInfo app) {
        mComponentToAppMap.put(app.toComponentKey(), app);
        onAppsUpdated();
    }

    private void addOrUpdateApps(List<AppInfo> apps) {
        if (apps != null) {
            for (AppInfo app : apps) {
                mComponentToAppMap.put(app.toComponentKey(), app);
            }
        }
        onAppsUpdated();
    }

    public void removeApps(List<AppInfo> apps) {
        if (apps != null) {
            for (AppInfo app : apps) {
                mComponentToAppMap.remove(app.toComponentKey());
            }
        }
        onAppsUpdated();
    }

    /**
     * True when the map holds no app; nothing here is ever null.
     */
    public boolean isComponentToAppMapNull() {
        return mComponentToAppMap.isEmpty();
    }

    /**
     * Sorts the apps again and rebuilds the rows of both grids.
     */
    public void onAppsUpdated() {
        mApps.clear();
        mApps.addAll(mComponentToAppMap.values());
        // The whole list is re-sorted from the map on every change, rather than patched in place.
        Collections.sort(mApps, mInfoComparator);
        if (mLocaleRequiresSectionSorting) {
            final HashMap<AppInfo, String> sections = new HashMap<>();
            for (AppInfo info : mApps) {
                sections.put(info, getSectionName(info));
            }
            // A stable sort, so apps keep the comparator's order inside their section.
            Collections.sort(mApps, (a, b) -> {
                String sa = sections.get(a);
                String sb = sections.get(b);
                // The "#" section sorts after every letter section; letter sections are ordered by
                // the label comparator. For example, sections B, A and # come out as A, B, #.
                boolean aOther = "#".equals(sa);
                boolean bOther = "#".equals(sb);
                if (aOther != bOther) {
                    return aOther ? 1 : -1;
                }
                return mLabelComparator.compare(sa, sb);
            });
        }
        // Both lists are rebuilt, because search rows also look their apps up in the map.
        updateAdapterItems();
        updateSearchAdapterItems();
    }

    public void notifyItemChanged(AppInfo appInfo) {
        if (mAdapter != null) {
            for (AdapterItem item : mAdapterItems) {
                // The match is by identity, so only the same AppInfo instance counts. An app shown
                // both as a prediction and as a normal row gets both rows notified.
                if (item.appInfo == appInfo) {
                    mAdapter.notifyItemChanged(item.position);
                }
            }
        }
        if (mSearchAdapter != null) {
            for (AdapterItem item : mSearchAdapterItems) {
                if (item.appInfo == appInfo) {
                    mSearchAdapter.notifyItemChanged(item.position);
                }
            }
        }
    }

    public List<AdapterItem> getAdapterItems() {
        return mAdapterItems;
    }

    public List<AdapterItem> getSearchAdapterItems() {
        return mSearchAdapterItems;
    }

    /**
     * Number of app icons the page's grid shows, predicted apps left out.
     */
    public int getNumFilteredApps() {
        return mFilteredApps.size();
    }

    /**
     * Sets the search result, in the order the search ranked it, or clears it with null. Returns
     * true when the result rows changed.
     */
    public boolean setOrderedFilter(ArrayList<ComponentKey> searchResults, String searchStr) {
        // Two results count as the same when they are the same reference, or equal lists with the
        // same keys in the same order; null against null counts as the same.
        boolean same = (mSearchResults == searchResults) || (mSearchResults != null && mSearchResults.equals(searchResults));
        mSearchResults = searchResults;
        mSearchStr = searchStr == null ? "" : searchStr;
        // The rows are rebuilt even when the result is unchanged, so a new query string still
        // reaches the market row.
        updateSearchAdapterItems();
        return !same;
    }

    public void setFilterAppsWithColor(boolean filterAppsWithColor) {
        mFilterAppsWithColor = filterAppsWithColor;
        // Turning the filter off while a colour is selected goes back to all apps and rebuilds the
        // rows. Turning it on changes no rows until filterAppsWithColor is called.
        if (!filterAppsWithColor && mColorType != IconPalette.COLOR_TYPE_NONE) {
            filterAppsWithColor(IconPalette.COLOR_TYPE_NONE);
        }
    }

    /**
     * Shows only the apps whose icon has the given colour type; 0 shows all apps.
     */
    public void filterAppsWithColor(int colorType) {
        mColorType = colorType;
        updateAdapterItems();
    }

    public void setPredictedApps(List<ComponentKey> apps) {
        mPredictedAppComponents.clear();
        if (apps != null) {
            mPredictedAppComponents.addAll(apps);
        }
        // A full re-sort and rebuild follows, even though only the prediction rows depend on these
        // keys.
        onAppsUpdated();
    }

    public List<ComponentKey> getPredictedApps() {
        return mPredictedAppComponents;
    }

    public void setShowPredictedApps(boolean show) {
        mShowPredictedApps = show;
        updateAdapterItems();
    }

    public void setNumAppsPerRow(int numAppsPerRow, int numPredictedAppsPerRow) {
        mNumAppsPerRow = numAppsPerRow;
        mNumPredictedAppsPerRow = numPredictedAppsPerRow;
        updateAdapterItems();
    }

    public void setLocaleRequiresSectionSorting(boolean requiresSectionSorting) {
        // Read only by onAppsUpdated, so the change shows at the next app update.
        mLocaleRequiresSectionSorting = requiresSectionSorting;
    }

    public void setInfoComparator(Comparator<ShortcutInfo> comparator) {
        mInfoComparator = comparator;
    }

    public Comparator<ShortcutInfo> getDefaultComparator() {
        return mDefaultComparator;
    }

    public void setTextColor(ColorStateList textColor) {
        mTextColor = textColor;
    }

    public ColorStateList getTextColor() {
        return mTextColor;
    }

    public void setCategoryId(int categoryId) {
        mCategoryId = categoryId;
    }

    public int getmCategoryId() {
        return mCategoryId;
    }

    public void setAdapter(AllAppsGridAdapter adapter) {
        mAdapter = adapter;
    }

    public void setSearchAdapter(SearchResultGridAdapter searchAdapter) {
        mSearchAdapter = searchAdapter;
    }

    public SearchResultGridAdapter getSearchAdapter() {
        return mSearchAdapter;
    }

    public void onAppDiscoverySearchUpdate(AppDiscoveryItem app, AppDiscoveryUpdateState state) {
        mAppDiscoveryUpdateState = state;
        updateSearchAdapterItems();
    }

    public boolean isAppDiscoveryRunning() {
        // A state that has never been set (null) counts as not running.
        return mAppDiscoveryUpdateState == AppDiscoveryUpdateState.START
                || mAppDiscoveryUpdateState == AppDiscoveryUpdateState.UPDATE;
    }

    /**
     * Predicted apps (when shown, on an unfiltered page) and their divider, then every app whose
     * icon matches the selected colour.
     */
    private void updateAdapterItems() {
        mAdapterItems.clear();
        mFilteredApps.clear();
        mPredictedApps.clear();
        int position = 0;
        // Predictions are shown only when they are switched on, no colour is selected, and there
        // are keys.
        if (mShowPredictedApps && mColorType == IconPalette.COLOR_TYPE_NONE && !mPredictedAppComponents.isEmpty()) {
            // A per-row count of 0 or less means no cap. For example, with 4 per row and 6 keys,
            // the first 4 keys that resolve to a held app are shown; keys with no app are skipped,
            // so later keys can fill their places.
            int limit = mNumPredictedAppsPerRow > 0 ? mNumPredictedAppsPerRow : mPredictedAppComponents.size();
            for (ComponentKey key : mPredictedAppComponents) {
                AppInfo info = mComponentToAppMap.get(key);
                if (info != null && mPredictedApps.size() < limit) {
                    mPredictedApps.add(info);
                    // Predicted rows number their appIndex separately, from 0.
                    mAdapterItems.add(AdapterItem.asPredictedApp(position++, info, mPredictedApps.size() - 1));
                }
            }
            if (!mPredictedApps.isEmpty()) {
                // The divider is added only if at least one prediction resolved to an app.
                mAdapterItems.add(AdapterItem.asOther(position++, AllAppsGridAdapter.VIEW_TYPE_PREDICTION_DIVIDER));
            }
        }
        for (AppInfo info : mApps) {
            // With a colour selected, any app whose icon colour type differs from it is left out.
            if (mColorType != IconPalette.COLOR_TYPE_NONE && IconPalette.getColorType(info) != mColorType) {
                continue;
            }
            mFilteredApps.add(info);
            // Positions continue after the prediction rows, while appIndex counts only the
            // filtered apps. For example, 3 predictions and a divider put the first app at
            // position 4 with appIndex 0.
            mAdapterItems.add(AdapterItem.asApp(position++, getSectionName(info), info, mFilteredApps.size() - 1));
        }
        // Before setAdapter, the rows are built but nobody is notified.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rows of the search result grid, which is laid out bottom-up: a spacer, the market search
     * entry, the matching apps in rank order and their title, or the "none" row when nothing
     * matches.
     */
    private void updateSearchAdapterItems() {
        mSearchAdapterItems.clear();
        // With no active search, the list stays empty and the search adapter is still notified.
        if (mSearchResults != null) {
            int position = 0;
            AdapterItem spacer = AdapterItem.asOther(position++, AllAppsGridAdapter.VIEW_TYPE_SEARCH_RESULT_DIVER);
            spacer.dividerHeight = mContext.getResources().getDimensionPixelSize(R.dimen.all_apps_search_result_spacer_height);
            mSearchAdapterItems.add(spacer);
            AdapterItem market = AdapterItem.asOther(position++, AllAppsGridAdapter.VIEW_TYPE_SEARCH_MARKET);
            market.searchStr = mSearchStr;
            mSearchAdapterItems.add(market);
            int appIndex = 0;
            // Apps keep the ranking of the search. For example, results [A, X, B] with X not held
            // give: spacer 0, market 1, A 2, B 3, title 4.
            for (ComponentKey key : mSearchResults) {
                AppInfo info = mComponentToAppMap.get(key);
                if (info != null) {
                    AdapterItem item = AdapterItem.asApp(position++, getSectionName(info), info, appIndex++);
                    mSearchAdapterItems.add(item);
                }
            }
            // The title row is added last, so in the bottom-up grid it sits above the apps. When
            // no key resolves to an app, the "none" row takes its place.
            if (appIndex > 0) {
                // Position is not advanced, because this is always the final row.
                AdapterItem title = AdapterItem.asOther(position, AllAppsGridAdapter.VIEW_TYPE_SEARCH_RESULT_CATEGORY);
                title.category = mContext.getString(R.string.all_apps_search_result_apps);
                mSearchAdapterItems.add(title);
            } else {
                mSearchAdapterItems.add(AdapterItem.asOther(position, AllAppsGridAdapter.VIEW_TYPE_SEARCH_RESULT_NONE));
            }
        }
        if (mSearchAdapter != null) {
            mSearchAdapter.notifyDataSetChanged();
        }
    }
}
