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
}
