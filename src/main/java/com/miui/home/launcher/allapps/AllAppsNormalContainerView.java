/*
 * Hosts one AllAppsRecyclerView (apps_list_view) and a one-cell ClickShadowView overlay that shows
 * press feedback for icons. setUp builds an AllAppsGridAdapter and hands its layout manager, the
 * container's shared view pool and a focus decorator to the recycler, then links the app list back
 * to the adapter. onFinishInflate must have found the recycler before setUp runs, and setUp must
 * run before changeColorAccordingToDrawerColorInfo, clearData, reBindData or showScrollBar, which
 * use the fields it assigns. reBindData swaps in another list while keeping the same adapter and
 * layout manager.
 */
package com.miui.home.launcher.allapps;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.miui.home.R;
import com.miui.home.launcher.ClickShadowView;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.keyboard.FocusedItemDecorator;
import com.miui.home.settings.background.DrawerColorProvider;

public class AllAppsNormalContainerView extends RelativeLayout implements ShortcutIcon.ShortcutIconShadowHandler {
    private static final String TAG = "AllAppsNormalContainerView";
    private AlphabeticalAppsList mAlphabeticalAppsList;
    private AllAppsContainerView mAllAppsContainerView;
    private AllAppsRecyclerView mAllAppsRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private Launcher mLauncher;
    /**
     * Kept so that a value passed to needShowScrollBar before inflation is still applied in
     * onFinishInflate.
     */
    private boolean mNeedShowScrollBar = true;
    private FocusedItemDecorator mFocusedItemDecorator;
    private AllAppsGridAdapter mAdapter;

    private final ClickShadowView mTouchFeedbackView;

    public AllAppsNormalContainerView(Context context) {
        this(context, null);
    }

    public AllAppsNormalContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllAppsNormalContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mLauncher = Launcher.getLauncher(context);
        mTouchFeedbackView = new ClickShadowView(context);
        // Added before the inflated children and sized to one cell.
        addView(mTouchFeedbackView, DeviceConfig.getCellWidth(), DeviceConfig.getCellHeight());
    }

    /**
     * True only while the container filters apps by color and shows page 0; showScrollBar hides
     * the bar in that case.
     */
    private boolean isAllAppPageAndShowColorFilter() {
        return mAllAppsContainerView.isFilteringAppsWithColor() && mAllAppsContainerView.getCurrentPageIndex() == 0;
    }

    private void setUp(AlphabeticalAppsList alphabeticalAppsList,
                       View.OnClickListener onClickListener,
                       View.OnLongClickListener onLongClickListener,
                       boolean defaultCheckBoxShow, boolean useAllAppsTextColor) {
        mAdapter = new AllAppsGridAdapter(mLauncher, alphabeticalAppsList,
                onClickListener, onLongClickListener);

        // Only a true value is passed on; otherwise the adapter keeps its default of false.
        if (defaultCheckBoxShow) {
            mAdapter.setDefaultCheckBoxShow(defaultCheckBoxShow);
        }

        // The color is stored on the list and applied to icon titles by the adapter at bind time.
        if (useAllAppsTextColor) {
            alphabeticalAppsList.setTextColor(ContextCompat.getColorStateList(mLauncher, R.color.all_apps_text));
        } else {
            alphabeticalAppsList.setTextColor(DrawerColorProvider.sInstance.getIconColorStateList());
        }

        mLayoutManager = mAdapter.getLayoutManager();

        // The pool comes from the container, so views can be shared with the other lists that use
        // it.
        mAllAppsRecyclerView.setRecycledViewPool(mAllAppsContainerView.getRecyclerViewPool());
        mAllAppsRecyclerView.setApps(alphabeticalAppsList);
        mAllAppsRecyclerView.setLayoutManager(mLayoutManager);
        mAllAppsRecyclerView.setAdapter(mAdapter);
        // A null animator turns off item change animations.
        mAllAppsRecyclerView.setItemAnimator(null); // Remove the animation for items changing
        mAllAppsRecyclerView.setHasFixedSize(true);

        mFocusedItemDecorator = new FocusedItemDecorator(mAllAppsRecyclerView, mAdapter);
        mAllAppsRecyclerView.addItemDecoration(mFocusedItemDecorator);

        mAllAppsRecyclerView.preMeasureViews(mAdapter);
        // The adapter applies this listener only in onCreateViewHolder, so holders created before
        // this call don't get it.
        mAdapter.setIconFocusListener(mFocusedItemDecorator.getFocusListener());

        // The recycler and the adapter get the same column count from DeviceConfig.
        mAllAppsRecyclerView.setNumAppsPerRow(DeviceConfig.getCellCountX());
        mAdapter.setNumAppsPerRow(DeviceConfig.getCellCountX());

        alphabeticalAppsList.setAdapter(mAdapter);
    }

    /**
     * Resets the title color to the drawer color, even if setUp chose all_apps_text, and rebinds
     * every item to show it.
     */
    public void changeColorAccordingToDrawerColorInfo() {
        mAlphabeticalAppsList.setTextColor(DrawerColorProvider.sInstance.getIconColorStateList());
        mAllAppsRecyclerView.setScrollBarTextColor(
                DrawerColorProvider.sInstance.getScrollBarNormalTextColor());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 清除Adapter的Items
     */
    public void clearData() {
        // The adapter's item count becomes zero; no notify is sent here.
        mAdapter.setApps(null);
        mAllAppsRecyclerView.setApps(null);
        mAlphabeticalAppsList.setAdapter(null);
    }

    public AllAppsRecyclerView getCurrentRecyclerView() {
        return mAllAppsRecyclerView;
    }

    public void needShowScrollBar(boolean needShow) {
        mNeedShowScrollBar = needShow;
        if (mAllAppsRecyclerView != null) {
            mAllAppsRecyclerView.needShowScrollBar(mNeedShowScrollBar);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain an AllAppsRecyclerView with id apps_list_view.
        mAllAppsRecyclerView = (AllAppsRecyclerView) findViewById(R.id.apps_list_view);
        mAllAppsRecyclerView.setParent(this);
        mAllAppsRecyclerView.needShowScrollBar(mNeedShowScrollBar);
    }

    /**
     * 重置Adaper对应的Items
     */
    public void reBindData(AlphabeticalAppsList alphabeticalAppsList) {
        mAlphabeticalAppsList = alphabeticalAppsList;
        // Always uses the drawer icon color, whatever color setUp chose.
        mAlphabeticalAppsList.setTextColor(DrawerColorProvider.sInstance.getIconColorStateList());

        mAllAppsRecyclerView.setApps(alphabeticalAppsList);
        mAdapter.setApps(alphabeticalAppsList);
        mAlphabeticalAppsList.setAdapter(mAdapter);

        mAdapter.notifyDataSetChanged();
    }

    public void setElevationController(HeaderElevationController elevationController) {
        // The controller receives scroll events and is also stored on the recycler.
        mAllAppsRecyclerView.addOnScrollListener(elevationController);
        mAllAppsRecyclerView.setElevationController(elevationController);
    }

    @Override
    public void setPressedIcon(ShortcutIcon icon, Bitmap dragBitmap) {
        // A null icon or bitmap clears the overlay and stops any running shadow animation.
        if (icon == null || dragBitmap == null) {
            mTouchFeedbackView.setBitmap(null);
            mTouchFeedbackView.animate().cancel();
        } else {
            // The overlay is aligned and animated only when setBitmap returns true.
            if (mTouchFeedbackView.setBitmap(dragBitmap)) {
                View view = findViewById(R.id.apps_list_view);
                mTouchFeedbackView.alignWithIconView(icon, (ViewGroup) icon.getParent(), view);
                mTouchFeedbackView.animateShadow();
            }
        }
    }

    public void setUp(AlphabeticalAppsList alphabeticalAppsList, AllAppsContainerView touchStateProvider) {
        // The launcher handles clicks and the container handles long clicks; checkboxes are off
        // and the drawer color is used.
        setUp(alphabeticalAppsList, touchStateProvider,
                mLauncher, touchStateProvider, false, false);
    }

    public void setUp(AlphabeticalAppsList alphabeticalAppsList, AllAppsContainerView allAppsContainerView,
                      View.OnClickListener onClickListener, View.OnLongClickListener onLongClickListener,
                      boolean defaultCheckBoxShow, boolean useAllAppsTextColor) {
        // Both fields are stored before the private setUp, which only receives the list and the
        // listeners.
        mAlphabeticalAppsList = alphabeticalAppsList;
        mAllAppsContainerView = allAppsContainerView;
        setUp(alphabeticalAppsList, onClickListener, onLongClickListener,
                defaultCheckBoxShow, useAllAppsTextColor);
    }

    public void showScrollBar(boolean needShow, boolean animation) {
        // Shown only when requested and not on the color-filtered first page.
        if (needShow && !isAllAppPageAndShowColorFilter()) {
            mAllAppsRecyclerView.showScrollbar(true, animation);
        } else {
            mAllAppsRecyclerView.showScrollbar(false, animation);
        }
    }
}
