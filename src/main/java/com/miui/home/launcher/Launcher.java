package com.miui.home.launcher;

import android.app.ActivityOptions;
import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.mi.android.dratalin.assistant.PocoPersonalAssistant;
import com.mi.android.dratalin.assistant.ui.PocoAssistHolderView;
import com.miui.home.R;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.dialog.PermissionGuideDialogManager;
import com.miui.home.launcher.dialog.ScoreDialogManager;
import com.miui.home.launcher.personalbridge.ShortcutParse;
import com.miui.home.launcher.popup.PopupDataProvider;
import com.miui.home.launcher.settingdefault.SettingDefaultContract;
import com.miui.home.launcher.settingdefault.SettingDefaultPresenter;
import com.miui.home.launcher.shortcuts.ShortcutInfoCompat;
import com.miui.home.launcher.util.PinShortcutUtils;
import com.miui.home.launcher.util.Slogger;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

/**
 * The home screen: the Workspace's screens of app icons; a tap starts the app.
 */
public class Launcher extends AppCompatActivity implements View.OnClickListener, LauncherModel.Callbacks,
        SettingDefaultContract.View {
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
        // card screen: the assistant's cards, the page left of the first home screen
        mWorkspace.setMinusScreen(new PocoAssistHolderView(this));
        PocoPersonalAssistant.init(getLifecycle());
        mModel.startLoader();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Home pressed while home is showing: back to the default screen.
        if (Intent.ACTION_MAIN.equals(intent.getAction()) && intent.hasCategory(Intent.CATEGORY_HOME) && mWorkspaceLoaded) {
            mWorkspace.snapToScreen(mWorkspace.getDefaultScreenIndex());
        }
        mSettingDefaultPresenter.onNewIntent(intent);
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
        // The home screen stays; back has nowhere to go.
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mModel.stopLoader();
        PocoPersonalAssistant.destory(getLifecycle()); // card screen
        mSettingDefaultPresenter.destroy();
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
        if (tag instanceof ShortcutInfo && ((ShortcutInfo) tag).itemType == LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT) {
            startDeepShortcut((ShortcutInfo) tag, v);
        } else if (tag instanceof ShortcutInfo) {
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

    // settings, prompts and background
    private SettingDefaultPresenter mSettingDefaultPresenter;
    private PopupDataProvider mPopupDataProvider;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mSettingDefaultPresenter = new SettingDefaultPresenter(this);
        mPopupDataProvider = new PopupDataProvider(this);
        // The card screen's shortcut card reads app shortcuts through this bridge.
        ShortcutParse.sInstance.getAllShortcutsMode(this);
        PermissionGuideDialogManager.sInstance.showGuideDialogOnFirstLaunchIfNecessary(this);
    }

    public PopupDataProvider getPopupDataProvider() {
        return mPopupDataProvider;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Back from the notification access screen the guide goes on; otherwise the daily
        // set-as-default prompt may show.
        if (PermissionGuideDialogManager.sInstance.isShowingNotificationPermission()) {
            PermissionGuideDialogManager.sInstance.onNotificationPermissionChecked(this);
        } else {
            mSettingDefaultPresenter.showDailySettingDefault();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionGuideDialogManager.READ_EXTERNAL_STORAGE_REQUEST_CODE) {
            // Denied for good ("don't ask again"): the guide stops asking for storage.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                DefaultPrefManager.sInstance.putBooleanWithCommit("request_permission", false);
            }
            PermissionGuideDialogManager.sInstance.onStoragePermissionChecked(this);
        }
    }

    /**
     * A pinned app shortcut starts through LauncherApps, by its package and id.
     */
    private void startDeepShortcut(ShortcutInfo info, View v) {
        Rect bounds = new Rect();
        v.getGlobalVisibleRect(bounds);
        try {
            PinShortcutUtils.startShortcut(this, info.intent.getPackage(),
                    info.intent.getStringExtra(ShortcutInfoCompat.EXTRA_SHORTCUT_ID), bounds, null, info.getUser());
        } catch (ActivityNotFoundException | IllegalStateException | SecurityException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showSettingDefault(int from, boolean showDialog) {
        mSettingDefaultPresenter.showSettingDefault(from, "", showDialog);
    }

    @Override
    public boolean isOtherPageOpen() {
        return PermissionGuideDialogManager.sInstance.isPermissionDialogShowing() || isInEditing();
    }

    @Override
    public Observable<Boolean> isDefaultLauncher() {
        return mSettingDefaultPresenter.isDefaultAsync();
    }

    /**
     * Frees the memory background apps hold, then counts the clean.
     */
    public void doClearBoost() {
        android.app.ActivityManager am = (android.app.ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<android.app.ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (android.app.ActivityManager.RunningAppProcessInfo process : processes) {
                for (String packageName : process.pkgList) {
                    if (!getPackageName().equals(packageName)) {
                        am.killBackgroundProcesses(packageName);
                    }
                }
            }
        }
        onClearButtonClick();
    }

    /**
     * After each clean: counted towards the rate-us dialog, which shows once enough cleans were
     * made; otherwise the one-time set-as-default prompt after a clean.
     */
    public void onClearButtonClick() {
        if (ScoreDialogManager.shouldAddClearCount()) {
            DefaultPrefManager.sInstance.addClearButtonClickCount();
        }
        if (ScoreDialogManager.shouldShowScoreDialogAfterClear()) {
            new ScoreDialogManager().show(this, "2");
        } else {
            mSettingDefaultPresenter.showSettingDefaultAfterClean(getString(R.string.clear_boost_done));
        }
    }
}
