package com.miui.home.launcher;

import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.miui.home.R;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.view.MotionEvent;
import android.view.ViewGroup;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.allapps.AllAppsTransitionController;
import com.miui.home.launcher.allapps.PredictiveAppProvider;
import com.miui.home.launcher.allapps.hideapps.HideAppsUnlockContainerView;
import com.miui.home.launcher.compat.FingerprintHelper;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.dialog.CommonDialog;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.HideAppsLockUtils;
import com.miui.home.launcher.util.Utilities;
import java.util.Collection;
import java.util.HashSet;
import com.miui.home.launcher.util.Slogger;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen: the Workspace's screens of app icons; a tap starts the app.
 */
public class Launcher extends AppCompatActivity implements View.OnClickListener, LauncherModel.Callbacks {
    private static final String TAG = "Launcher";

    private LauncherModel mModel;
    private IconLoader mIconLoader;
    private Workspace mWorkspace;
    private LayoutInflater mInflater;
    private final ArrayList<AppInfo> mAllApps = new ArrayList<>();
    private final ArrayList<ShortcutInfo> mLoadedItems = new ArrayList<>();
    private boolean mWorkspaceLoaded;
    private final ArrayList<Runnable> mOnResumeCallbacks = new ArrayList<>();

    public static Launcher getLauncher(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Launcher) {
                return (Launcher) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return MainApplication.getLauncher();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LauncherAppState app = LauncherAppState.getInstance(this);
        mModel = app.setLauncher(this);
        mIconLoader = app.getIconLoader();
        mInflater = getLayoutInflater();
        setContentView(R.layout.launcher);
        mWorkspace = findViewById(R.id.workspace);
        setupAppsView();
        mModel.startLoader();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Home pressed while home is showing: back to the default screen.
        if (Intent.ACTION_MAIN.equals(intent.getAction()) && intent.hasCategory(Intent.CATEGORY_HOME) && mWorkspaceLoaded) {
            mWorkspace.snapToScreen(mWorkspace.getDefaultScreenIndex());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ArrayList<Runnable> callbacks = new ArrayList<>(mOnResumeCallbacks);
        mOnResumeCallbacks.clear();
        for (Runnable callback : callbacks) {
            callback.run();
        }
    }

    /**
     * Runs once, on the next resume.
     */
    public void addOnResumeCallback(Runnable callback) {
        mOnResumeCallbacks.add(callback);
    }

    @Override
    public void onBackPressed() {
        if (onBackPressedInAppsView()) {
            return;
        }
        // The home screen stays; back has nowhere to go.
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mModel.stopLoader();
    }

    public Workspace getWorkspace() {
        return mWorkspace;
    }

    public IconLoader getIconLoader() {
        return mIconLoader;
    }

    public List<AppInfo> getAllApps() {
        return mAllApps;
    }

    /**
     * The apps and shortcuts on the home screens.
     */
    public Iterable<ShortcutInfo> getAllLoadedApps() {
        return mLoadedItems;
    }

    public boolean isInEditing() {
        return false;
    }

    /**
     * The home-screen items checked in edit mode.
     */
    public ShortcutInfo[] getCheckedShortcutInfos() {
        ArrayList<ShortcutInfo> checked = new ArrayList<>();
        for (ShortcutInfo info : mLoadedItems) {
            if (info.isChecked()) {
                checked.add(info);
            }
        }
        return checked.toArray(new ShortcutInfo[0]);
    }

    public void showStatusBar(boolean show) {
        if (show) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void showError(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Measures and lays the view out at once, at its present size, without waiting for a frame.
     */
    public static void performLayoutNow(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    @Override
    public void bindScreens(ArrayList<ScreenUtils.ScreenInfo> screens) {
        mWorkspace.removeAllScreens();
        mLoadedItems.clear();
        for (ScreenUtils.ScreenInfo screen : screens) {
            mWorkspace.addScreen(screen.screenId);
        }
    }

    @Override
    public void bindItems(ArrayList<ItemInfo> items) {
        for (ItemInfo item : items) {
            if (!(item instanceof ShortcutInfo)) {
                continue;
            }
            CellLayout cellLayout = mWorkspace.getCellLayoutById(item.screenId);
            if (cellLayout == null) {
                Slogger.w(TAG, "no screen for " + item);
                continue;
            }
            ShortcutIcon icon = createShortcutIcon(cellLayout, (ShortcutInfo) item);
            if (cellLayout.addItemView(icon, item)) {
                mLoadedItems.add((ShortcutInfo) item);
            }
        }
    }

    private ShortcutIcon createShortcutIcon(CellLayout parent, ShortcutInfo info) {
        ShortcutIcon icon = (ShortcutIcon) mInflater.inflate(R.layout.shortcut_icon, parent, false);
        icon.updateInfo(this, info);
        icon.setOnClickListener(this);
        return icon;
    }

    /**
     * Takes the items' icons off the home screens.
     */
    public void bindShortcutsRemoved(ArrayList<ShortcutInfo> items) {
        for (ShortcutInfo info : items) {
            CellLayout cellLayout = mWorkspace.getCellLayoutById(info.screenId);
            if (cellLayout != null) {
                for (int i = cellLayout.getChildCount() - 1; i >= 0; i--) {
                    View child = cellLayout.getChildAt(i);
                    if (child.getTag() == info) {
                        cellLayout.removeView(child);
                    }
                }
            }
            mLoadedItems.remove(info);
        }
    }

    @Override
    public void bindAllApps(ArrayList<AppInfo> apps) {
        mAllApps.clear();
        mAllApps.addAll(apps);
        bindAllAppsToAppsView(apps);
    }

    @Override
    public void finishBindingItems() {
        if (!mWorkspaceLoaded) {
            mWorkspaceLoaded = true;
            mWorkspace.setCurrentScreen(mWorkspace.getDefaultScreenIndex());
        }
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        onAppClickedInAppsView(tag);
        if (tag instanceof ShortcutInfo) {
            startActivity(((ShortcutInfo) tag).intent, null, v);
        }
    }

    /**
     * Starts the item's activity, growing it out of the tapped view; false when nothing can handle
     * the intent.
     */
    public boolean startActivity(Intent intent, Bundle opts, View v) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (opts == null && v != null) {
            opts = ActivityOptions.makeScaleUpAnimation(v, 0, 0, v.getWidth(), v.getHeight()).toBundle();
        }
        try {
            startActivity(intent, opts);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            Slogger.e(TAG, "Unable to launch " + intent + ": " + e);
            return false;
        }
    }

    // app drawer and hidden apps
    private AllAppsContainerView mAppsView;
    private AllAppsTransitionController mAllAppsController;
    private HideAppsViewPlaceHolder mHideAppsViewPlaceHolder;
    private DragController mDragController;
    private final ArrayList<AppInfo> mNewInstalledApps = new ArrayList<>();
    private boolean mAllAppsBound;
    private CommonDialog mFingerprintDialog;

    /**
     * Adds the drawer and the hidden-apps pattern page over the workspace.
     */
    private void setupAppsView() {
        ViewGroup root = findViewById(R.id.launcher);
        mAllAppsController = new AllAppsTransitionController(this);
        mAppsView = (AllAppsContainerView) mInflater.inflate(R.layout.all_apps, root, false);
        root.addView(mAppsView);
        mAllAppsController.setupViews(mAppsView);
        mHideAppsViewPlaceHolder = new HideAppsViewPlaceHolder(this);
        mHideAppsViewPlaceHolder.setVisibility(View.GONE);
        root.addView(mHideAppsViewPlaceHolder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Feeds the drawer the model's apps; apps that were not there at the previous load count as
     * newly installed for the predicted row.
     */
    private void bindAllAppsToAppsView(ArrayList<AppInfo> apps) {
        if (mAllAppsBound) {
            HashSet<ComponentKey> known = new HashSet<>();
            for (AppInfo app : mAppsView.getAlphabeticalAppsList().getApps()) {
                known.add(app.toComponentKey());
            }
            for (AppInfo app : apps) {
                if (!known.contains(app.toComponentKey()) && !app.isHideApp()) {
                    mNewInstalledApps.add(app);
                }
            }
        }
        mAllAppsBound = true;
        mAppsView.setApps(new ArrayList<>(apps));
        PredictiveAppProvider.getInstance().updateTopPredictedApps();
        tryAndUpdatePredictedApps();
    }

    public AllAppsContainerView getAppsView() {
        return mAppsView;
    }

    public AllAppsTransitionController getAllAppsController() {
        return mAllAppsController;
    }

    public boolean isAppsViewVisible() {
        return mAllAppsController != null && mAllAppsController.isVisible();
    }

    public void showAppsView(boolean animated, boolean updatePredictedApps) {
        if (updatePredictedApps) {
            tryAndUpdatePredictedApps();
        }
        mAllAppsController.show(animated);
    }

    public void hideAppsView(boolean animated) {
        mAllAppsController.hide(animated);
    }

    public void tryAndUpdatePredictedApps() {
        if (mAppsView != null) {
            mAppsView.setPredictedApps(PredictiveAppProvider.getInstance().getPredictedApps());
        }
    }

    public Collection<AppInfo> getNewInstalledApps() {
        return mNewInstalledApps;
    }

    /**
     * A launch from the drawer teaches the predicted row.
     */
    private void onAppClickedInAppsView(Object tag) {
        if (isAppsViewVisible() && tag instanceof AppInfo) {
            AppInfo app = (AppInfo) tag;
            mNewInstalledApps.remove(app);
            PredictiveAppProvider.getInstance().addClickCount(app.toComponentKey());
        }
    }

    /**
     * Back closes, in turn: the pattern page, the drawer's guide, hidden-apps pages, the search and
     * the colour filter, then the drawer itself.
     */
    private boolean onBackPressedInAppsView() {
        if (mHideAppsViewPlaceHolder != null && mHideAppsViewPlaceHolder.getVisibility() == View.VISIBLE) {
            mHideAppsViewPlaceHolder.closeView();
            return true;
        }
        if (!isAppsViewVisible()) {
            return false;
        }
        if (mAppsView.isInHideView() && mAppsView.isInHideAppSelectView()) {
            if (mAppsView.isSearchResultPageViewShown()) {
                mAppsView.closeHideAppsSearchResultPageView();
            } else {
                mAppsView.closeHideAppsSelectView();
            }
            return true;
        }
        mAppsView.hideAppsGuideViewOnBackPressed();
        if (mAppsView.isSearchResultPageViewShown()) {
            mAppsView.closeSearchResultView();
            return true;
        }
        if (mAppsView.isFilteringAppsWithColor()) {
            mAppsView.resetColorRadioGroup();
            return true;
        }
        hideAppsView(true);
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mAllAppsController != null) {
            mAllAppsController.onDispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public boolean isDraggingEnabled() {
        return mWorkspaceLoaded;
    }

    public DragController getDragController() {
        if (mDragController == null) {
            mDragController = new DragController(this);
        }
        return mDragController;
    }

    public HideAppsViewPlaceHolder getHideAppsViewPlaceHolder() {
        return mHideAppsViewPlaceHolder;
    }

    /**
     * Turning hiding on starts with setting the pattern; turning it off asks for the pattern first.
     */
    public void onHideAppsSwitchClick(boolean on) {
        if (on) {
            mHideAppsViewPlaceHolder.showView(HideAppsViewPlaceHolder.SETTING_PASSWORD);
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean(HideAppsUnlockContainerView.IS_FROM_CLOSE_HIDE_APPS_VERIFY, true);
            mHideAppsViewPlaceHolder.showView(HideAppsViewPlaceHolder.UNLOCK, bundle);
        }
    }

    public void openHideAppsSetPasswordView(Bundle bundle) {
        mHideAppsViewPlaceHolder.showView(HideAppsViewPlaceHolder.SETTING_PASSWORD, bundle);
    }

    /**
     * The pattern was right in the turn-off flow: hiding goes off and every hidden app comes back.
     */
    public void handleCloseHideAppsDialog() {
        HideAppsLockUtils.changeHideAppsSwitch(false);
        mHideAppsViewPlaceHolder.closeView();
        mModel.forceReload();
    }

    /**
     * Offers fingerprint unlock once, when the device has an enrolled finger and a screen lock.
     */
    public void handleFingerprintDialog() {
        FingerprintHelper helper = FingerprintHelper.getInstance(this);
        if (HideAppsLockUtils.isFingerprintEnable() || mFingerprintDialog != null
                || DefaultPrefManager.sInstance.getBoolean(KEY_FINGERPRINT_DIALOG_SHOWN, false)
                || !helper.isHardwareDetectedHideAppsLock() || !helper.hasEnrolledFingerprintsHideAppsLock()
                || !Utilities.isScreenLockOpen(this)) {
            return;
        }
        DefaultPrefManager.sInstance.putBooleanWithCommit(KEY_FINGERPRINT_DIALOG_SHOWN, true);
        mFingerprintDialog = new CommonDialog.Builder(this)
                .setTitle(R.string.hide_apps_fingerprint_dialog_title)
                .setContent(getString(R.string.hide_apps_fingerprint_dialog_content))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, v -> HideAppsLockUtils.setFingerprintEnable(true))
                .create();
        mFingerprintDialog.setOnDismissListener(dialog -> mFingerprintDialog = null);
        mFingerprintDialog.show();
    }

    private static final String KEY_FINGERPRINT_DIALOG_SHOWN = "hide_apps_fingerprint_dialog_shown";

    /**
     * Takes the widgets of the given packages off the home screen and out of the database.
     */
    public void removeAppWidget(HashSet<String> packageNames) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        for (int i = 0; i < mWorkspace.getScreenCount(); i++) {
            CellLayout cellLayout = mWorkspace.getCellLayout(i);
            for (int j = cellLayout.getChildCount() - 1; j >= 0; j--) {
                View child = cellLayout.getChildAt(j);
                if (child.getTag() instanceof LauncherAppWidgetInfo) {
                    LauncherAppWidgetInfo info = (LauncherAppWidgetInfo) child.getTag();
                    AppWidgetProviderInfo provider = appWidgetManager.getAppWidgetInfo(info.appWidgetId);
                    if (provider != null && packageNames.contains(provider.provider.getPackageName())) {
                        cellLayout.removeView(child);
                        LauncherModel.deleteItemFromDatabase(this, info);
                    }
                }
            }
        }
    }
}
