/*
 * Turns the adapter items of an AlphabeticalAppsList into grid cells: app icons, prediction icons
 * and full-width divider rows. The span lookup gives each icon one span and every other item the
 * whole row, whose width is set by setNumAppsPerRow. The nested layout manager subtracts
 * non-content items from the row counts and indexes that accessibility services read.
 * onCreateViewHolder inflates a view by type, onBindViewHolder fills it and then runs the optional
 * bind callback, and attach/detach add and remove the icon on its AppInfo. Every count and type is
 * read from the current list on each call, so a list swapped in by setApps is used at once.
 */
package com.miui.home.launcher.allapps;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.view.accessibility.AccessibilityEventCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v4.view.accessibility.AccessibilityRecordCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;

import com.mi.launcher.analytics.AnalyticEvent;
import com.miui.home.R;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.ItemSetPaddingListener;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.settings.background.DrawerColorProvider;

import java.util.List;

public class AllAppsGridAdapter extends RecyclerView.Adapter<AllAppsGridAdapter.ViewHolder> implements ItemSetPaddingListener {

    /**
     * Runs at the end of onBindViewHolder for every holder, after any type-specific binding.
     */
    public static interface BindViewCallback {
        void onBindView( ViewHolder holder );
    }

    public class GridSpanSizer extends GridLayoutManager.SpanSizeLookup {

        public GridSpanSizer() {
            // The lookup caches span indexes rather than recomputing them from position 0 on each
            // query.
            setSpanIndexCacheEnabled( true );
        }

        public int getSpanSize( int position ) {
            // With mAppsPerRow = 5, an icon takes 1 of 5 spans, so five icons share a row, while a
            // divider takes all 5 and sits on its own row. mAppsPerRow stays 0 until
            // setNumAppsPerRow is called.
            return isIconViewType( mApps.getAdapterItems().get( position ).viewType ) ? 1 : mAppsPerRow;
        }
    }

    /**
     * A subclass of GridLayoutManager that leaves non-content items out of the
     * accessibility values.
     */
    public class AppsGridLayoutManager extends GridLayoutManager {

        public AppsGridLayoutManager( Context context ) {
            // Starts with a span count of 1; setNumAppsPerRow replaces it with the real column
            // count.
            super( context, 1, GridLayoutManager.VERTICAL, false );
        }

        /**
         * Counts the non-content items from position 0 through row, clamped to the last index.
         * Each one fills a whole row, so this is also the number of rows to skip. Example:
         * prediction icons at 0..4, a prediction divider at 5 and icons from 6 give 1 for row 8
         * and 0 for row 3.
         */
        private int getRowsNotForAccessibility( int row ) {
            List<AlphabeticalAppsList.AdapterItem> items = mApps.getAdapterItems();
            int lastRow = Math.min( row, mApps.getAdapterItems().size() - 1 );
            int n = 0;
            for ( int i = 0; i <= lastRow; ++i ) {
                if ( !isViewType( items.get( i ).viewType, VIEW_TYPE_MASK_CONTENT ) ) {
                    n++;
                }
            }
            return n;
        }

        /**
         * Always reports zero bottom padding to the layout, whatever padding the view has.
         */
        public int getPaddingBottom() {
            return 0;
        }

        // this method is used for Talkback, the rows of non-content items are not counted.
        public int getRowCountForAccessibility( RecyclerView.Recycler recycler,
                RecyclerView.State state ) {
            // Total rows minus every non-content item in the list.
            return super.getRowCountForAccessibility( recycler, state ) - getRowsNotForAccessibility( mApps.getAdapterItems().size() - 1 ) ;
        }

        // this method is used for Talkback, set the item count as the app count.
        public void onInitializeAccessibilityEvent( AccessibilityEvent event ) {
            super.onInitializeAccessibilityEvent( event );
            AccessibilityRecordCompat record = AccessibilityEventCompat.asRecord( event );
            // The item count is the number of filtered apps, not the adapter item count, so
            // dividers are not included.
            record.setItemCount( mApps.getNumFilteredApps() );
            // Both ends are shifted down by the non-content items at or before them and clamped at
            // 0. Example: from index 7 with one divider before it becomes 6.
            record.setFromIndex( Math.max( 0, record.getFromIndex() - getRowsNotForAccessibility( record.getFromIndex() ) ) );
            record.setToIndex( Math.max( 0, record.getToIndex() - getRowsNotForAccessibility( record.getToIndex() ) ) );
        }

        // this method is used for Talkback , set the item col/row index for every item.
        public void onInitializeAccessibilityNodeInfoForItem( RecyclerView.Recycler recycler,
                RecyclerView.State state, View host, AccessibilityNodeInfoCompat info ) {
            super.onInitializeAccessibilityNodeInfoForItem( recycler, state, host, info );
            ViewGroup.LayoutParams lp = host.getLayoutParams();
            AccessibilityNodeInfoCompat.CollectionItemInfoCompat itemInfo = info.getCollectionItemInfo();
            // Leaves the node unchanged when the view has no grid layout params or the superclass
            // set no collection info.
            if ( !( lp instanceof GridLayoutManager.LayoutParams ) || itemInfo == null ) {
                return;
            }

            GridLayoutManager.LayoutParams glp = (GridLayoutManager.LayoutParams) lp;
            int nonAccessibilityCount = getRowsNotForAccessibility( glp.getViewAdapterPosition() );
            // Rebuilds the item info with the row lowered by the non-content items up to this
            // adapter position; span, column, heading and selected values are copied.
            itemInfo = AccessibilityNodeInfoCompat.CollectionItemInfoCompat.obtain(
                    itemInfo.getRowIndex() - nonAccessibilityCount, itemInfo.getRowSpan(),
                    itemInfo.getColumnIndex(), itemInfo.getColumnSpan(), itemInfo.isHeading(),
                    itemInfo.isSelected() );
            info.setCollectionItemInfo( itemInfo );
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder( View itemView ) {
            super( itemView );
        }

    }

    /** Icons * */
    public static final int  VIEW_TYPE_MASK_ICON       = (1 << 1) | (1 << 2);//VIEW_TYPE_ICON and VIEW_TYPE_PREDICTION_ICON
    public static final int  VIEW_TYPE_ICON            = (1 << 1);
    public static final int  VIEW_TYPE_PREDICTION_ICON = (1 << 2);

    /** Dividers * */
    public static final int  VIEW_TYPE_PREDICTION_DIVIDER   = (1 << 4);
    /**
     * This mask holds only the prediction-divider bit, so isDividerViewType is false for
     * VIEW_TYPE_APPS_LOADING_DIVIDER.
     */
    public static final int  VIEW_TYPE_MASK_DIVIDER         = (1 << 4);
    public static final int  VIEW_TYPE_APPS_LOADING_DIVIDER = (1 << 5);

    /** Misc * */
    public static final int  VIEW_TYPE_DISCOVERY_ITEM      = (1 << 6);
    /**
     * Only icons, prediction icons and discovery items are content; dividers and the search types
     * are counted by getRowsNotForAccessibility.
     */
    public static final int  VIEW_TYPE_MASK_CONTENT        = VIEW_TYPE_ICON | VIEW_TYPE_PREDICTION_ICON |
                                                           VIEW_TYPE_DISCOVERY_ITEM;
    public static final int  VIEW_TYPE_SEARCH_MARKET       = (1 << 3);
    public static final int  VIEW_TYPE_SEARCH_RESULT_DIVER = (1 << 7);

    public static final int VIEW_TYPE_SEARCH_RESULT_CATEGORY = 1<<8;
    public static final int VIEW_TYPE_SEARCH_RESULT_NONE = 1<<9;

    public static final String TAG = "AppsGridAdapter";

    private final Launcher mLauncher;
    private final LayoutInflater mLayoutInflater;

    private final GridSpanSizer mGridSizer;
    private final GridLayoutManager mGridLayoutMgr;

    private final View.OnClickListener mIconClickListener;
    private final View.OnLongClickListener mIconLongClickListener;
    private View.OnFocusChangeListener mIconFocusListener;
    private BindViewCallback mBindViewCallback;

    private AlphabeticalAppsList mApps;

    /**
     * Used both as the span count and as the span size of full-width items.
     */
    private int mAppsPerRow;

    /**
     * When true, icons show their checkbox state without animation, both at creation and at each
     * bind.
     */
    private boolean defaultCheckBoxShow = false;

    public AllAppsGridAdapter( Launcher launcher, AlphabeticalAppsList apps,
                              View.OnClickListener iconClickListener, View.OnLongClickListener iconLongClickListener ) {
        mLauncher = launcher;
        mApps = apps;

        mGridSizer = new GridSpanSizer();
        mGridLayoutMgr = new AppsGridLayoutManager( launcher );
        // Lets detached lists return their child views to the recycled view pool.
        mGridLayoutMgr.setRecycleChildrenOnDetach( true );
        mGridLayoutMgr.setSpanSizeLookup( mGridSizer );

        mLayoutInflater = LayoutInflater.from( launcher );
        mIconClickListener = iconClickListener;
        mIconLongClickListener = iconLongClickListener;
    }

    private Point getCellSize() {
        return new Point( DeviceConfig.getCellWidth(), DeviceConfig.getCellHeight() );
    }

    /**
     * Matches only the prediction divider.
     */
    public static boolean isDividerViewType( int viewType ) {
        return isViewType( viewType, VIEW_TYPE_MASK_DIVIDER );
    }

    public static boolean isIconViewType( int viewType ) {
        return isViewType( viewType, VIEW_TYPE_MASK_ICON );
    }

    public static boolean isViewType( int viewType, int viewTypeMask ) {
        // Example: VIEW_TYPE_PREDICTION_ICON (4) & VIEW_TYPE_MASK_ICON (6) = 4, so it is true.
        return ( viewType & viewTypeMask ) != 0;
    }

    public int getItemCount() {
        // Zero when no list is set, for example after setApps(null).
        return mApps != null ? mApps.getAdapterItems().size() : 0;
    }

    public int getItemViewType( int position ) {
        return mApps.getAdapterItems().get( position ).viewType;
    }

    public GridLayoutManager getLayoutManager() {
        return mGridLayoutMgr;
    }

    public boolean isDefaultCheckBoxShow() {
        return defaultCheckBoxShow;
    }

    public void onBindViewHolder( ViewHolder holder, int position ) {
        // Discovery items and unlisted types get no type-specific binding, but the callback below
        // still runs for them.
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_ICON:
            case VIEW_TYPE_PREDICTION_ICON:
                bindLaunchableApp( holder, position );
                break;
            case VIEW_TYPE_PREDICTION_DIVIDER:
                bindPredictionDivider(holder);
                break;
            case VIEW_TYPE_APPS_LOADING_DIVIDER:
                bindAppsLoadingDivider(holder);
                break;
        }
        if (mBindViewCallback != null) {
            mBindViewCallback.onBindView( holder );
        }
	}

    /**
     * Replaces the click listener set in onCreateViewHolder with one that also reports an
     * analytics event; pos is captured at bind time.
     */
    private void bindLaunchableApp( ViewHolder holder, final int pos ) {
        AppInfo app = mApps.getAdapterItems().get( pos ).appInfo;
        ShortcutIcon icon = (ShortcutIcon) holder.itemView;

        // Set both ways because a reused holder may still show the checkbox state from an earlier
        // bind.
        if (isDefaultCheckBoxShow()) {
            icon.startCheckBoxFadeInOutWithoutAnim(true);
        } else {
            icon.startCheckBoxFadeInOutWithoutAnim(false);
        }

        icon.updateInfo(mLauncher, app);
        icon.setOnClickListener(v -> {
            mIconClickListener.onClick( v );
            // Launch apps action
            AnalyticEvent event = AnalyticEvent.create("Launch_App");
            event.addStringProperty("source", "drawer");
            // rmd_index is the adapter position captured when the holder was bound.
            if (holder.getItemViewType() == VIEW_TYPE_PREDICTION_ICON) {
                event.addIntProperty("rmd_index", pos);
            }
            if (holder.getItemViewType() == VIEW_TYPE_ICON) {
                if (DefaultPrefManager.sInstance.isAllAppsModeCategory()) {
                    // The all-apps category is reported as 0, the same as when category mode is
                    // off.
                    if (mApps.getmCategoryId() == AllAppsCategoryContainerView.APP_CATEGORY_ALL_ID) {
                        event.addIntProperty("category_id", 0);  // 0 means all apps
                    } else {
                        event.addIntProperty("category_id", mApps.getmCategoryId());
                    }
                } else {
                    event.addIntProperty("category_id", 0);  // 0 means all apps
                }
            }
            event.report();
        });
        icon.setOnLongClickListener(mIconLongClickListener);
        // The title color is applied only when the list has a color; otherwise the title keeps its
        // current color.
        if (icon.getTitle() != null && mApps.getTextColor() != null) {
            icon.getTitle().setTextColor(mApps.getTextColor());
        }
    }

    private void bindPredictionDivider(ViewHolder holder) {
        ImageView divider = (ImageView)holder.itemView;
        divider.setBackgroundColor(DrawerColorProvider.sInstance.getPredictionDividerColor());
    }

    private void bindAppsLoadingDivider(ViewHolder holder) {
        // Exactly one of the two views is visible: the progress bar while app discovery runs, the
        // divider otherwise.
        final boolean showProgressBar = mApps.isAppDiscoveryRunning();
        int progressVisibility = showProgressBar ? View.VISIBLE : View.GONE;
        int dividerVisibility = showProgressBar ? View.GONE : View.VISIBLE;
        holder.itemView.findViewById(R.id.loadingProgressBar).setVisibility(progressVisibility);
        holder.itemView.findViewById(R.id.loadedDivider).setVisibility(dividerVisibility);
    }

    public ViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
        ViewHolder holder;
        View view;
        switch (viewType) {
            case VIEW_TYPE_ICON:
            case VIEW_TYPE_PREDICTION_ICON:
                ShortcutIcon icon = (ShortcutIcon) mLayoutInflater.inflate( R.layout.allapps_item, parent, false );
                icon.setOnClickListener( v -> mIconClickListener.onClick( v ) );
                icon.setOnLongClickListener( mIconLongClickListener );
                icon.setOnFocusChangeListener( mIconFocusListener );
                // Match the icon height to the cell height.
                icon.getLayoutParams().height = getCellSize().y;
                // Only switches the checkbox on here; bindLaunchableApp also handles the off case.
                if (isDefaultCheckBoxShow()) {
                    icon.startCheckBoxFadeInOutWithoutAnim(true);
                }
                holder = new ViewHolder( icon );
                break;
            case VIEW_TYPE_PREDICTION_DIVIDER:
                view = mLayoutInflater.inflate(R.layout.drawer_predict_app_divider, parent, false);
                holder = new ViewHolder(view);
                break;
            case VIEW_TYPE_APPS_LOADING_DIVIDER:
                view = mLayoutInflater.inflate(R.layout.all_apps_discovery_loading_divider,
                        parent, false);
                holder = new ViewHolder(view);
                break;
            case VIEW_TYPE_DISCOVERY_ITEM:
                holder = new ViewHolder(null);
                break;
            default:
                // Any type without a case above throws, including the search types.
                throw new RuntimeException("Unexpected view type=" + viewType);
        }
        return holder;
    }

    @Override
    public boolean onFailedToRecycleView(ViewHolder holder) {
        // Always recycle apps-related views
        return true;
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow( holder );
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_ICON:
            case VIEW_TYPE_PREDICTION_ICON:
                ShortcutIcon appIcon = (ShortcutIcon) holder.itemView;
                AppInfo app = (AppInfo) appIcon.getTag();
                if (app != null) {
                    app.addBuddyIcon( appIcon );
                }
                break;
        }
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow( holder );
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_ICON:
            case VIEW_TYPE_PREDICTION_ICON:
                ShortcutIcon appIcon = (ShortcutIcon) holder.itemView;
                AppInfo app = (AppInfo) appIcon.getTag();
                if (app != null) {
                    app.removeBuddyIcon( appIcon );
                }
                break;
        }
    }

    public void setApps( AlphabeticalAppsList apps ) {
        // Does not notify observers; reBindData calls notifyDataSetChanged after swapping the
        // list.
        mApps = apps;
    }

    /**
     * Sets the callback invoked after each view holder is bound.
     */
    public void setBindViewCallback(BindViewCallback callback) {
        mBindViewCallback = callback;
    }
    public void setDefaultCheckBoxShow(boolean defaultCheckBoxShow) {
        this.defaultCheckBoxShow = defaultCheckBoxShow;
    }

    public void setIconFocusListener(View.OnFocusChangeListener focusListener) {
        mIconFocusListener = focusListener;
    }

    public void setItemPadding( int position, Rect padding ) {
        // Icons get vertical padding at top and bottom, prediction icons only at the bottom, and
        // other items leave the rect unchanged.
        if ( getItemViewType( position ) == VIEW_TYPE_ICON ) {
            padding.set( 0, DeviceConfig.getIconPaddingVertical(), 0, DeviceConfig.getIconPaddingVertical() );
        } else if ( getItemViewType( position ) == VIEW_TYPE_PREDICTION_ICON ) {
            padding.set( 0, 0 , 0, DeviceConfig.getIconPaddingVertical());
        }
    }

    public void setNumAppsPerRow( int count ) {
        // Example: a count of 4 gives four one-span icons per row and makes dividers span all 4.
        mAppsPerRow = count;
        mGridLayoutMgr.setSpanCount( mAppsPerRow );
    }

}
