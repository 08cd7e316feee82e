/*
 * Runs the home screen activity. onCreate registers with LauncherAppState, inflates the Workspace
 * and the card screen, builds edit mode and the app drawer, then starts the model loader, whose
 * bind callbacks fill screens, items and the drawer. mLoadedItems and mFolders mirror what is
 * bound and are reset on each bindScreens. Edit mode is a small state machine in mEditingState
 * that drives the drop bar, menus, widget picker and screen scale, while drags go through
 * DragLayer and DragController. Lifecycle calls are forwarded to every gadget on the screens. Back
 * presses go to the drawer first, then to edit mode.
 */
package com.miui.home.launcher;
import android.Manifest;
import android.graphics.Rect;
import android.support.v4.app.ActivityCompat;
import com.miui.home.launcher.dialog.PermissionGuideDialogManager;
import com.miui.home.launcher.dialog.ScoreDialogManager;
import com.miui.home.launcher.personalbridge.ShortcutParse;
import com.miui.home.launcher.settingdefault.SettingDefaultContract;
import com.miui.home.launcher.settingdefault.SettingDefaultPresenter;
import com.miui.home.launcher.shortcuts.ShortcutInfoCompat;
import com.miui.home.launcher.util.PinShortcutUtils;
import io.reactivex.Observable;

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
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miui.home.launcher.compat.ShortcutConfigActivityInfo;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.gadget.GadgetFactory;
import com.miui.home.launcher.gadget.GadgetInfo;
import com.miui.home.launcher.gadget.ThemeClockGadgetInfo;
import com.miui.home.launcher.transitioneffects.TransitionEffectSwitcher;
import com.miui.home.launcher.util.ConflictsManager;
import com.miui.home.launcher.util.TouchController;
import com.miui.home.launcher.util.compat.WidgetManagerCompat;
import com.miui.home.launcher.widget.NoSpaceToast;
import com.miui.home.launcher.widget.WidgetThumbnailContainerView;
import com.miui.launcher.utils.LauncherUtils;
import java.util.HashMap;

import com.mi.android.dratalin.assistant.PocoPersonalAssistant;
import com.mi.android.dratalin.assistant.ui.PocoAssistHolderView;
import com.miui.home.R;
import com.miui.home.launcher.util.Slogger;

import java.util.ArrayList;
import java.util.List;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.allapps.AllAppsTransitionController;
import com.miui.home.launcher.allapps.PredictiveAppProvider;
import com.miui.home.launcher.allapps.hideapps.HideAppsUnlockContainerView;
import com.miui.home.launcher.compat.FingerprintHelper;
import com.miui.home.launcher.dialog.CommonDialog;
import com.miui.home.launcher.popup.PopupDataProvider;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.HideAppsLockUtils;
import com.miui.home.launcher.util.Utilities;
import java.util.Collection;
import java.util.HashSet;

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
    /**
     * Copy of the model's app list, replaced whole on each bindAllApps.
     */
    private final ArrayList<AppInfo> mAllApps = new ArrayList<>();
    /**
     * Shortcuts bound on the home screens. Edit mode's check marks and the group, delete and
     * uninstall actions all read this list.
     */
    private final ArrayList<ShortcutInfo> mLoadedItems = new ArrayList<>();
    /**
     * Set by the first finishBindingItems and never cleared. It gates home-key snapping and
     * dragging.
     */
    private boolean mWorkspaceLoaded;
    /**
     * Run and emptied on the next onResume.
     */
    private final ArrayList<Runnable> mOnResumeCallbacks = new ArrayList<>();

    public static Launcher getLauncher(Context context) {
        // Walks down the ContextWrapper layers, such as a themed wrapper around a view's context,
        // until the Launcher itself is found. If none is found, it falls back to
        // MainApplication.getLauncher().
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
        // The model comes from the shared app state through setLauncher. startLoader runs last,
        // after every view the bind callbacks use has been built.
        mModel = app.setLauncher(this);
        mIconLoader = app.getIconLoader();
        mInflater = getLayoutInflater();
        setContentView(R.layout.launcher);
        mWorkspace = findViewById(R.id.workspace);
        // card screen: the assistant's cards, the page left of the first home screen
        mWorkspace.setMinusScreen(new PocoAssistHolderView(this));
        PocoPersonalAssistant.init(getLifecycle());
        // setupEditMode registers mWorkspace as a drop target and re-parents the launcher root, so
        // it runs after the workspace lookup.
        setupEditMode();
        setupAppsView();
        mModel.startLoader();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Home pressed: the drawer closes and home goes back to the default screen.
        if (Intent.ACTION_MAIN.equals(intent.getAction()) && intent.hasCategory(Intent.CATEGORY_HOME) && mWorkspaceLoaded) {
            // This runs only after the first full bind. Before that, the drawer and screen are
            // left as they are.
            hideAppsView(true);
            mWorkspace.snapToScreen(mWorkspace.getDefaultScreenIndex());
        }
        // The default-launcher presenter sees every new intent, home or not.
        mSettingDefaultPresenter.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The callbacks are copied and the list is cleared before running them. A callback that
        // adds another is therefore kept for the following resume instead of running now or
        // changing the list during the loop.
        ArrayList<Runnable> callbacks = new ArrayList<>(mOnResumeCallbacks);
        mOnResumeCallbacks.clear();
        for (Runnable callback : callbacks) {
            callback.run();
        }
        forEachGadget(Gadget::onResume); // edit mode
    }

    /**
     * Runs once, on the next resume.
     */
    public void addOnResumeCallback(Runnable callback) {
        mOnResumeCallbacks.add(callback);
    }

    @Override
    public void onBackPressed() {
        // The drawer and its pages get back first, and edit mode sees it only when they did not
        // use it.
        if (onBackPressedInAppsView()) {
            return;
        }
        // The home screen stays; back only leaves menus and edit mode.
        onEditBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mModel.stopLoader();
        PocoPersonalAssistant.destory(getLifecycle()); // card screen
        forEachGadget(Gadget::onDestroy); // edit mode
        mAppWidgetHost.stopListening(); // edit mode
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

    /**
     * The home-screen items checked in edit mode.
     */
    public ShortcutInfo[] getCheckedShortcutInfos() {
        // Returns the checked items in mLoadedItems order, or an empty array when none are
        // checked.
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
            // Clearing FLAG_FULLSCREEN shows the status bar, and adding it hides the bar.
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
        // EXACTLY specs at the current width and height keep the size unchanged, and layout at the
        // current bounds reapplies child positions synchronously.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    @Override
    public void bindScreens(ArrayList<ScreenUtils.ScreenInfo> screens) {
        // A rebind starts from scratch: the screens, the bound-shortcut list and the folder map
        // are all emptied before the new screens are added.
        mWorkspace.removeAllScreens();
        mLoadedItems.clear();
        mFolders.clear();
        for (ScreenUtils.ScreenInfo screen : screens) {
            mWorkspace.addScreen(screen.screenId);
            // Each screen gets edit mode's long-press and tap handlers.
            setupScreenForEditing(mWorkspace.getCellLayoutById(screen.screenId));
        }
    }

    @Override
    public void bindItems(ArrayList<ItemInfo> items) {
        for (ItemInfo item : items) {
            // Folders are recorded by id here, then take the non-shortcut path below, which builds
            // their icons.
            if (item instanceof FolderInfo) {
                mFolders.put(item.id, (FolderInfo) item);
            }
            if (!(item instanceof ShortcutInfo)) {
                bindGadgetOrWidget(item);
                continue;
            }
            CellLayout cellLayout = mWorkspace.getCellLayoutById(item.screenId);
            // Items whose screen id was not bound are logged and skipped.
            if (cellLayout == null) {
                Slogger.w(TAG, "no screen for " + item);
                continue;
            }
            ShortcutIcon icon = createShortcutIcon(cellLayout, (ShortcutInfo) item);
            // Only items the CellLayout accepted count as loaded.
            if (cellLayout.addItemView(icon, item)) {
                mLoadedItems.add((ShortcutInfo) item);
            }
        }
    }

    private ShortcutIcon createShortcutIcon(ViewGroup parent, ShortcutInfo info) {
        // The icon is inflated with the parent for layout params but not attached; the caller adds
        // it.
        ShortcutIcon icon = (ShortcutIcon) mInflater.inflate(R.layout.shortcut_icon, parent, false);
        icon.updateInfo(this, info);
        icon.setOnClickListener(this);
        icon.setOnLongClickListener(this::onItemLongClick);
        // The shortcut keeps a link to its icon and parent, which findItemView and setEditingState
        // use to reach the view.
        info.setBuddyIconView(icon, parent);
        return icon;
    }

    /**
     * Takes the items' icons off the home screens.
     */
    public void bindShortcutsRemoved(ArrayList<ShortcutInfo> items) {
        for (ShortcutInfo info : items) {
            CellLayout cellLayout = mWorkspace.getCellLayoutById(info.screenId);
            if (cellLayout != null) {
                // The loop goes backwards so removing a child does not shift the ones still to
                // check. Every view tagged with the item is removed, not just the first.
                for (int i = cellLayout.getChildCount() - 1; i >= 0; i--) {
                    View child = cellLayout.getChildAt(i);
                    if (child.getTag() == info) {
                        cellLayout.removeView(child);
                    }
                }
            }
            // The item leaves the loaded list even when its screen is missing.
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
        // Only the first finish selects the default screen, so later reloads keep the screen the
        // user is on.
        if (!mWorkspaceLoaded) {
            mWorkspaceLoaded = true;
            mWorkspace.setCurrentScreen(mWorkspace.getDefaultScreenIndex());
        }
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Drawer launches are counted first, whatever else the tap does.
        onAppClickedInAppsView(tag);
        mGestureController.markClickedItem(v);
        // In edit mode a tap on a shortcut toggles its check instead of launching. Deep shortcuts
        // start by package and id, and all other shortcuts start by their intent.
        if (isInEditing() && tag instanceof ShortcutInfo) {
            toggleChecked((ShortcutIcon) v);
        } else if (tag instanceof ShortcutInfo && ((ShortcutInfo) tag).itemType == LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT) {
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
        // NEW_TASK lets the app open in its own task rather than the launcher's.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (opts == null && v != null) {
            // With no options given and a view to start from, the new window scales up from the
            // view's bounds, offset 0,0 and the size of the view.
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

    // home menu, edit mode and widgets
    public static final int EDITING_STATE_NONE = 7;
    public static final int EDITING_STATE_NORMAL = 8;
    public static final int EDITING_STATE_WIDGETS = 9;
    public static final int EDITING_STATE_TRANSITION_EFFECT = 13;
    private static final int REQUEST_CREATE_SHORTCUT = 101;
    private static final int REQUEST_BIND_APPWIDGET = 102;
    /**
     * Above this many checked items the group action is disabled, so 17 checked items give the
     * full reason.
     */
    private static final int FOLDER_MAX_COUNT = 16;
    /**
     * Preference key: true means the rotate transition and false the classic one.
     */
    private static final String KEY_TRANSITION_EFFECT_ROTATE = "edit_transition_effect_rotate";
    /**
     * Holds one of the EDITING_STATE_ values; NONE means not editing.
     */
    private int mEditingState = EDITING_STATE_NONE;
    private DragLayer mDragLayer;
    private DragController mDragController;
    private final ConflictsManager mTipConflictsManager = new ConflictsManager();
    private DropTargetBar mDropTargetBar;
    private EditModeTopMenu mEditModeTopMenu;
    private LauncherMenu mLauncherMenu;
    private DefaultScreenPreviewView mDefaultScreenPreviewView;
    private WidgetThumbnailContainerView mWidgetThumbnailContainerView;
    private WorkspaceThumbnailView mWorkspaceThumbnails;
    private View mTransitionEffectPicker;
    private FolderCling mFolderCling;
    private NoSpaceToast mNoSpaceToast;
    private SceneScreen mSceneScreen;
    private LauncherAppWidgetHost mAppWidgetHost;
    private GestureController mGestureController;
    /**
     * Folder infos by database id. bindItems and autoFolder fill it, and bindScreens clears it.
     */
    private final HashMap<Long, FolderInfo> mFolders = new HashMap<>();
    /**
     * Screen, cell and span reserved for an item whose add waits on another activity's result,
     * either the widget bind permission or a shortcut config. It is cleared when that result
     * arrives.
     */
    private ItemInfo mPendingAddInfo;
    /**
     * Widget id awaiting the bind-permission result, or -1 when there is none.
     */
    private int mPendingAppWidgetId = -1;

    /**
     * The drag layer goes around the screens; the edit-mode views go on top of them.
     */
    private void setupEditMode() {
        FrameLayout screen = findViewById(R.id.launcher);
        ViewGroup content = (ViewGroup) screen.getParent();
        // The launcher root leaves its parent and goes inside a new DragLayer that fills that
        // parent, so the drag layer can intercept touches before the screens and draw dragged
        // views over them.
        content.removeView(screen);
        mDragLayer = new DragLayer(this);
        mDragLayer.setId(R.id.drag_layer);
        mDragLayer.addView(screen);
        content.addView(mDragLayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mDragController = new DragController(this);
        mDragLayer.setup(mDragController);
        mGestureController = new GestureController();
        mDragLayer.addTouchController(new TouchController() {
            public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
                // Double-tap gestures are intercepted only outside edit mode and with the
                // preference on. Once intercepted, the touches go to the gesture controller.
                return !isInEditing() && DefaultPrefManager.sInstance.isDoubleTapOn() && mGestureController.onControllerInterceptTouchEvent(ev);
            }

            public boolean onControllerTouchEvent(MotionEvent ev) {
                return mGestureController.onControllerTouchEvent(ev);
            }
        });
        // Each edit view is added to the drag layer after the root, so it draws above the screens,
        // and later ones draw above earlier ones.
        mWorkspaceThumbnails = addEditView(R.layout.edit_screen_thumbnails);
        mDropTargetBar = addEditView(R.layout.edit_drop_target_bar);
        mEditModeTopMenu = addEditView(R.layout.edit_mode_top_menu);
        mTransitionEffectPicker = addEditView(R.layout.edit_transition_effect_picker);
        mLauncherMenu = addEditView(R.layout.edit_launcher_menu);
        mDefaultScreenPreviewView = addEditView(R.layout.edit_default_screen_preview);
        mWidgetThumbnailContainerView = addEditView(R.layout.edit_widget_thumbnail_container);
        mFolderCling = addEditView(R.layout.edit_folder_cling);
        mNoSpaceToast = addEditView(R.layout.edit_no_space_toast);
        // the screens; the targets added after them are asked first
        mDragController.addDropTarget(mWorkspace);
        mDropTargetBar.setup(mDragController);
        mDefaultScreenPreviewView.setResource(mWorkspace);
        mWidgetThumbnailContainerView.setLauncher(this);
        mWidgetThumbnailContainerView.setDragController(mDragController);
        mDragController.addDragListener(new DragController.DragListener() {
            // A drag start shows the screen thumbnails as extra drop targets, and the drag end
            // removes them.
            public void onDragStart(DragObject dragObject) {
                showScreenThumbnails(true);
            }

            public void onDragEnd() {
                showScreenThumbnails(false);
            }
        });
        mTransitionEffectPicker.findViewById(R.id.transition_effect_classic).setOnClickListener(v -> setTransitionEffect(TransitionEffectSwitcher.TYPE_CLASSIC));
        mTransitionEffectPicker.findViewById(R.id.transition_effect_rotate).setOnClickListener(v -> setTransitionEffect(TransitionEffectSwitcher.TYPE_ROTATE));
        // The saved transition effect is applied at startup.
        mWorkspace.setTransitionEffect(DefaultPrefManager.sInstance.getBoolean(KEY_TRANSITION_EFFECT_ROTATE, false)
                ? TransitionEffectSwitcher.TYPE_ROTATE : TransitionEffectSwitcher.TYPE_CLASSIC);
        mAppWidgetHost = new LauncherAppWidgetHost(this);
        // The widget host listens from here until onDestroy.
        mAppWidgetHost.startListening();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T addEditView(int layout) {
        // The view is inflated against the drag layer for its layout params, then added. The cast
        // is unchecked, so each layout's root must be of the type its field expects.
        View view = getLayoutInflater().inflate(layout, mDragLayer, false);
        mDragLayer.addView(view);
        return (T) view;
    }

    /**
     * A long press on a screen's free space opens edit mode, and in edit mode the widget picker.
     * A tap there in edit mode opens or closes the home menu.
     */
    private void setupScreenForEditing(CellLayout cellLayout) {
        cellLayout.setOnLongClickListener(v -> {
            // A long press is ignored while something is being dragged.
            if (mDragController.isDragging()) {
                return false;
            }
            // Outside edit mode, in the widget picker or in the effect chooser, a long press goes
            // to normal editing; in normal editing it opens the widget picker.
            setEditingState(isInNormalEditing() ? EDITING_STATE_WIDGETS : EDITING_STATE_NORMAL);
            return true;
        });
        cellLayout.setOnClickListener(v -> {
            if (isInNormalEditing()) {
                showMenu(!isMenuShowing());
            }
        });
    }

    /**
     * A long press on an item opens edit mode and drags it, unless the layout is locked.
     */
    private boolean onItemLongClick(View v) {
        // Only item views that are direct children of a CellLayout start a drag, and not while
        // another drag runs. Icons inside the folder grid are not CellLayout children, so they do
        // not drag from here.
        if (!(v.getTag() instanceof ItemInfo) || mDragController.isDragging() || !(v.getParent() instanceof CellLayout)) {
            return false;
        }
        if (!isInEditing()) {
            setEditingState(EDITING_STATE_NORMAL);
        }
        // On a locked layout edit mode still opens; only the drag is refused.
        if (LauncherUtils.isScreenCellsLocked(this)) {
            Toast.makeText(this, R.string.edit_layout_locked, Toast.LENGTH_SHORT).show();
            return true;
        }
        int[] loc = new int[2];
        // loc receives the view's top-left in drag-layer coordinates, and half the width and
        // height are added to start the drag at its centre.
        mDragLayer.getLocationInDragLayer(v, loc, true);
        mDragController.startDrag(v, (ItemInfo) v.getTag(), mWorkspace, loc[0] + v.getWidth() / 2, loc[1] + v.getHeight() / 2);
        ((CellLayout) v.getParent()).removeView(v);
        return true;
    }

    private void toggleChecked(ShortcutIcon icon) {
        ShortcutInfo info = (ShortcutInfo) icon.getTag();
        info.invertChecked();
        icon.checkCheckBox(info.isChecked());
        onCheckedChanged();
    }

    private void onCheckedChanged() {
        ShortcutInfo[] checked = getCheckedShortcutInfos();
        GroupDropTarget group = mDropTargetBar.getGroupDropTarget();
        boolean inFolder = false;
        for (ShortcutInfo info : checked) {
            // Any checked item whose container is above 0, meaning it sits in a folder, blocks
            // grouping.
            inFolder |= info.container > 0;
        }
        // Too many items takes precedence over in-folder: 17 checked items, some in a folder, give
        // the full reason. Enabling passes -1 for no reason.
        if (checked.length > FOLDER_MAX_COUNT) {
            group.enableGroup(false, GroupDropTarget.GROUP_DISABLE_REASON_FULL);
        } else if (inFolder) {
            group.enableGroup(false, GroupDropTarget.GROUP_DISABLE_REASON_IN_FOLDER);
        } else {
            group.enableGroup(true, -1);
        }
        // The drop bar is updated with the current checks whatever the group state turned out to
        // be.
        mDropTargetBar.handleOnShortCutIconChecked(checked);
    }

    public boolean isInEditing() {
        return mEditingState != EDITING_STATE_NONE;
    }

    public boolean isInNormalEditing() {
        return mEditingState == EDITING_STATE_NORMAL;
    }

    public void setEditingState(int state) {
        // Repeating the current state does nothing, so the view updates below run only on a
        // change.
        if (mEditingState == state) {
            return;
        }
        mEditingState = state;
        boolean normal = state == EDITING_STATE_NORMAL;
        mEditModeTopMenu.show(normal);
        // In edit mode the screens shrink towards the bottom, clear of the drop bar at the top.
        int height = mWorkspace.getHeight();
        // Example: a height of 1920 with a 200-tall hit view gives 1720/1920, about 0.896. Other
        // states, and a workspace not yet laid out (height 0), get 1.
        float scale = normal && height > 0 ? (float) (height - mDropTargetBar.getHitView().getLayoutParams().height) / height : 1.0f;
        mWorkspace.setPivotX(mWorkspace.getWidth() / 2.0f);
        // A pivot at the bottom centre keeps the bottom edge fixed while the screens shrink.
        mWorkspace.setPivotY(height);
        mWorkspace.setScaleX(scale);
        mWorkspace.setScaleY(scale);
        for (ShortcutInfo info : mLoadedItems) {
            // Leaving normal editing clears every check, and the icons' check boxes fade in only
            // in normal editing.
            if (!normal && info.isChecked()) {
                info.setIsChecked(false);
            }
            if (info.getBuddyIconView() instanceof ShortcutIcon) {
                ((ShortcutIcon) info.getBuddyIconView()).checkCheckBox(info.isChecked());
                ((ShortcutIcon) info.getBuddyIconView()).startCheckBoxFadeInOutWithoutAnim(normal);
            }
        }
        if (!normal) {
            // Outside normal editing the menu closes and the drop bar is told nothing is checked.
            showMenu(false);
            mDropTargetBar.handleOnShortCutIconChecked(new ShortcutInfo[0]);
        }
        mTransitionEffectPicker.setVisibility(state == EDITING_STATE_TRANSITION_EFFECT ? View.VISIBLE : View.GONE);
        boolean widgets = state == EDITING_STATE_WIDGETS;
        // The picker's adapter is reset on each opening. Leaving a visible picker frees its memory
        // before it is hidden.
        if (widgets) {
            mWidgetThumbnailContainerView.resetAdapter();
        } else if (mWidgetThumbnailContainerView.getVisibility() == View.VISIBLE) {
            mWidgetThumbnailContainerView.releaseMemory();
        }
        mWidgetThumbnailContainerView.setVisibility(widgets ? View.VISIBLE : View.GONE);
    }

    private void setTransitionEffect(int type) {
        // The choice is saved and edit mode is left at once.
        mWorkspace.setTransitionEffect(type);
        DefaultPrefManager.sInstance.putBooleanWithCommit(KEY_TRANSITION_EFFECT_ROTATE, type == TransitionEffectSwitcher.TYPE_ROTATE);
        setEditingState(EDITING_STATE_NONE);
    }

    /**
     * Back leaves, in turn: an open folder, the menu, the default-screen chooser, the picker or
     * effect chooser (to edit mode), edit mode. True when it left something.
     */
    private boolean onEditBackPressed() {
        if (mDragController.isDragging()) {
            // A running drag is cancelled before anything else.
            mDragController.cancelDrag();
        } else if (isFolderShowing()) {
            mFolderCling.close();
        } else if (isMenuShowing()) {
            showMenu(false);
        } else if (mDefaultScreenPreviewView.isShowing()) {
            showDefaultScreenPreviewView(false);
        } else if (mEditingState == EDITING_STATE_WIDGETS) {
            setEditingState(EDITING_STATE_NORMAL);
        } else if (isInEditing()) {
            setEditingState(EDITING_STATE_NONE);
        } else {
            // Nothing was open. Since onBackPressed never calls super, the activity stays.
            return false;
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key toggles the menu in any state, and the key is consumed.
            showMenu(!isMenuShowing());
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private boolean isMenuShowing() {
        return mLauncherMenu.getVisibility() == View.VISIBLE;
    }

    public void showMenu(boolean show) {
        if (show) {
            // onShow runs before the menu becomes visible, and only when opening.
            mLauncherMenu.onShow();
        }
        mLauncherMenu.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showDefaultScreenPreviewView(boolean show) {
        // Asking for the current state does nothing, so onShow is not called twice.
        if (mDefaultScreenPreviewView.isShowing() == show) {
            return;
        }
        mDefaultScreenPreviewView.setIsShowing(show);
        mDefaultScreenPreviewView.onShow(show);
        mDefaultScreenPreviewView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * While an item is dragged in edit mode, every screen's thumbnail takes drops for its screen.
     */
    private void showScreenThumbnails(boolean show) {
        for (int i = 0; i < mWorkspaceThumbnails.getChildCount(); i++) {
            // Old thumbnails are removed as drop targets before their views go, so the controller
            // keeps no target for a view that is gone.
            mDragController.removeDropTarget((ThumbnailContainer) mWorkspaceThumbnails.getChildAt(i).findViewById(R.id.thumbnail));
        }
        mWorkspaceThumbnails.removeAllViews();
        // Thumbnails appear only in normal editing. A drag outside edit mode or in the picker
        // shows none, and the empty container is hidden.
        if (show && isInNormalEditing()) {
            // Each thumbnail is half the size of a default-screen preview thumbnail.
            int width = getResources().getDimensionPixelSize(R.dimen.default_screen_preview_thumbnail_view_width) / 2;
            int height = getResources().getDimensionPixelSize(R.dimen.default_screen_preview_thumbnail_view_height) / 2;
            for (int i = 0; i < mWorkspace.getScreenCount(); i++) {
                View item = getLayoutInflater().inflate(R.layout.workspace_preview_item, mWorkspaceThumbnails, false);
                ThumbnailContainer thumbnail = item.findViewById(R.id.thumbnail);
                thumbnail.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                thumbnail.setCellLayoutThumbnail(mWorkspace.getCellScreen(i), width, height, item);
                thumbnail.setIsCurrentScreen(i == mWorkspace.getCurrentScreenIndex(), false);
                mWorkspaceThumbnails.addView(item);
                // Each thumbnail becomes a drop target for its screen, added after the workspace
                // so it is asked first.
                mDragController.addDropTarget(thumbnail);
            }
        }
        mWorkspaceThumbnails.setVisibility(mWorkspaceThumbnails.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    public ConflictsManager getTipConflictsManager() {
        return mTipConflictsManager;
    }

    public DragLayer getDragLayer() {
        return mDragLayer;
    }

    public DragController getDragController() {
        return mDragController;
    }

    public DropTargetBar getDropTargetBar() {
        return mDropTargetBar;
    }

    public LauncherAppWidgetHost getAppWidgetHost() {
        return mAppWidgetHost;
    }

    public NoSpaceToast getNoSpaceToast() {
        return mNoSpaceToast;
    }

    public FrameLayout getScreen() {
        return findViewById(R.id.launcher);
    }

    public View getScreenContent() {
        return mWorkspace;
    }

    public FolderCling getFolderCling() {
        return mFolderCling;
    }

    public boolean isFolderShowing() {
        return mFolderCling.getVisibility() == View.VISIBLE;
    }

    public void enableFolderInteractive(boolean enable) {
        mFolderCling.setEnabled(enable);
    }

    public boolean isSceneShowing() {
        // Always false.
        return false;
    }

    public SceneScreen getSceneScreen() {
        // Built on first use and kept afterwards.
        if (mSceneScreen == null) {
            mSceneScreen = new SceneScreen(this);
        }
        return mSceneScreen;
    }

    public void blurBehindWithAnim(boolean show) {
        // Fades the screens to half alpha while showing and back to full alpha otherwise.
        mWorkspace.animate().alpha(show ? 0.5f : 1.0f).start();
    }

    /**
     * The icon of a home-screen item: shortcuts and folders get a ShortcutIcon.
     */
    public View createItemIcon(ViewGroup parent, ItemInfo info) {
        // Callers pass a ShortcutInfo or a FolderInfo; anything that is not a ShortcutInfo is cast
        // to FolderInfo.
        if (info instanceof ShortcutInfo) {
            return createShortcutIcon(parent, (ShortcutInfo) info);
        }
        ShortcutIcon icon = (ShortcutIcon) mInflater.inflate(R.layout.shortcut_icon, parent, false);
        FolderInfo folder = (FolderInfo) info;
        icon.setTag(folder);
        icon.getTitle().setText(folder.getTitle(this));
        ((ImageView) icon.findViewById(R.id.icon_icon)).setImageResource(R.drawable.edit_folder_icon);
        // A tap opens the folder layer with this folder's contents.
        icon.setOnClickListener(v -> mFolderCling.open(folder));
        icon.setOnLongClickListener(this::onItemLongClick);
        // The folder keeps its icon so findItemView and removeFolder can reach it.
        folder.setBuddyIconView(icon);
        return icon;
    }

    private View findItemView(ItemInfo info) {
        // Shortcuts and folders are found through their kept icon views. Other items are found by
        // scanning every screen's children for a tag identical to the item, with null when there
        // is none.
        if (info instanceof ShortcutInfo) {
            return ((ShortcutInfo) info).getBuddyIconView();
        } else if (info instanceof FolderInfo) {
            return ((FolderInfo) info).getBuddyIconView();
        }
        for (int i = 0; i < mWorkspace.getScreenCount(); i++) {
            CellLayout cellLayout = mWorkspace.getCellLayout(i);
            for (int j = 0; j < cellLayout.getChildCount(); j++) {
                if (cellLayout.getChildAt(j).getTag() == info) {
                    return cellLayout.getChildAt(j);
                }
            }
        }
        return null;
    }

    private void removeItemView(ItemInfo info) {
        View view = findItemView(info);
        // The view is removed only when it is attached to a ViewGroup.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Puts an item back on its screen (after a cancelled drop or uninstall); to the first free
     * cell when its own is taken. insert also writes it to the database.
     */
    public void addItem(ItemInfo info, boolean insert) {
        addItem(info, insert, null);
    }

    /**
     * As addItem, putting back the item's own view when it has one (a drag that nobody took).
     */
    void addItem(ItemInfo info, boolean insert, View view) {
        CellLayout cellLayout = mWorkspace.getCellLayoutById(info.screenId);
        if (cellLayout == null) {
            // A missing screen falls back to the current one, or to the first when the current
            // index is negative.
            cellLayout = mWorkspace.getCellLayout(Math.max(0, mWorkspace.getCurrentScreenIndex()));
        }
        // The item's own cell is kept when its whole span is free there; otherwise the first free
        // region of that size is used.
        int[] cell = cellLayout.isRegionEmpty(info.cellX, info.cellY, info.spanX, info.spanY) ? new int[]{info.cellX, info.cellY}
                : cellLayout.findEmptyCell(info.spanX, info.spanY);
        if (cell == null) {
            // With no room, an error shows and nothing changes, including the item's fields.
            showError(R.string.edit_no_space);
            return;
        }
        info.cellX = cell[0];
        info.cellY = cell[1];
        info.screenId = cellLayout.getScreenId();
        // The item always lands on the desktop, even when it came from a folder or the dock.
        info.container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
        if (view == null) {
            // Gadgets get a new gadget view and everything else gets an icon. A null view aborts
            // the add with an error before any database write.
            view = info instanceof GadgetInfo ? GadgetFactory.createGadget(this, (GadgetInfo) info) : createItemIcon(cellLayout, info);
        }
        if (view == null) {
            showError(R.string.edit_gadget_unavailable);
            return;
        }
        if (insert) {
            // insert writes a new row, and the gadget update below addresses that row by info.id.
            // Without insert, the existing row is updated to the new place.
            LauncherModel.addItemToDatabase(this, info);
            if (info instanceof GadgetInfo) {
                // the gadget's kind is kept where a widget keeps its id
                ContentValues values = new ContentValues();
                values.put(LauncherSettings.Favorites.APPWIDGET_ID, ((GadgetInfo) info).getGadgetId());
                // and a theme clock's file where a shortcut keeps its uri
                values.put(LauncherSettings.Favorites.URI, info instanceof ThemeClockGadgetInfo ? ((ThemeClockGadgetInfo) info).getContentPath() : null);
                getContentResolver().update(LauncherSettings.Favorites.getContentUri(info.id), values, null, null);
            }
        } else {
            cellLayout.updateItemInDatabase(info);
        }
        // Re-added views get the drag long-press, including views returned from a drag.
        view.setOnLongClickListener(this::onItemLongClick);
        cellLayout.addItemView(view, info);
        // Shortcuts join the loaded list only once, so a re-add does not duplicate them.
        if (info instanceof ShortcutInfo && !mLoadedItems.contains(info)) {
            mLoadedItems.add((ShortcutInfo) info);
        }
    }

    public void removeFromAppsList(ShortcutInfo info, boolean refreshChecked) {
        mLoadedItems.remove(info);
        info.setIsChecked(false);
        // Passing false lets a caller handling many items refresh the drop bar once at the end.
        if (refreshChecked) {
            mDropTargetBar.handleOnShortCutIconChecked(getCheckedShortcutInfos());
        }
    }

    /**
     * With auto-fill on and the layout not locked, later items move up into the gap.
     */
    public void fillEmpty(ItemInfo info) {
        CellLayout cellLayout = mWorkspace.getCellLayoutById(info.screenId);
        // Gaps are filled only for desktop items on a bound screen, only with auto-fill on, and
        // only when cells are unlocked.
        if (cellLayout != null && info.container == LauncherSettings.Favorites.CONTAINER_DESKTOP
                && LauncherUtils.enableAutoFillEmpty(this) && !LauncherUtils.isScreenCellsLocked(this)) {
            cellLayout.fillEmpty(info);
        }
    }

    public FolderInfo getFolderInfoById(long id) {
        // Returns null for an id that is not a bound folder.
        return mFolders.get(id);
    }

    public void removeFolder(FolderInfo info) {
        removeItemView(info);
        mFolders.remove(info.id);
    }

    public void removeAppWidget(LauncherAppWidgetInfo info) {
        removeItemView(info);
    }

    public void removeGadget(ItemInfo info) {
        View view = findItemView(info);
        // A gadget is told of its deletion and destroyed before its view is removed.
        if (view instanceof Gadget) {
            ((Gadget) view).onDeleted();
            ((Gadget) view).onDestroy();
        }
        removeItemView(info);
    }

    /**
     * The checked items as a drag the launcher makes itself; their icons leave the screens.
     */
    private DragObject takeCheckedItems(ShortcutInfo[] infos) {
        View[] views = new View[infos.length];
        DragSource[] sources = new DragSource[infos.length];
        for (int i = 0; i < infos.length; i++) {
            // Each item is unchecked and its view found before any view is removed, because the
            // drag object is built from views that are still attached. Every source is the
            // workspace.
            infos[i].setIsChecked(false);
            views[i] = findItemView(infos[i]);
            sources[i] = mWorkspace;
        }
        DragObject dragObject = mDragController.createAutoDragObject(views, infos, sources);
        for (ShortcutInfo info : infos) {
            removeItemView(info);
        }
        return dragObject;
    }

    public void autoDelete() {
        ShortcutInfo[] infos = getCheckedShortcutInfos();
        if (infos.length > 0) {
            // The delete target completes the drop as if the items had been dragged onto it.
            mDropTargetBar.getDeleteDropTarget().completeDrop(takeCheckedItems(infos));
        }
        // This runs even with nothing checked, so the drop bar is refreshed either way.
        onCheckedChanged();
    }

    public void autoUninstall() {
        ShortcutInfo[] infos = getCheckedShortcutInfos();
        UninstallDialogProxyCompat proxy = mDropTargetBar.getUninstallDialogProxy();
        // With nothing checked, the method returns before the permission check.
        if (infos.length == 0) {
            return;
        }
        // If any checked item may not be uninstalled, none are taken.
        if (!proxy.checkUninstallOperationPermission(infos)) {
            showError(R.string.uninstall_system_app_text);
            return;
        }
        proxy.performUninstall(takeCheckedItems(infos));
        onCheckedChanged();
    }

    public void autoFolder() {
        ShortcutInfo[] infos = getCheckedShortcutInfos();
        if (infos.length > 0) {
            DragObject dragObject = takeCheckedItems(infos);
            DragSource[] sources = new DragSource[infos.length];
            for (int i = 0; i < infos.length; i++) {
                // The sources come from the drag object, so autoFolder can tell which items left
                // the workspace.
                sources[i] = dragObject.getDragSource(i);
            }
            autoFolder(infos, sources);
        }
        onCheckedChanged();
    }

    /**
     * Puts the items into a new folder at the first item's place; the others' gaps are filled.
     */
    public void autoFolder(ShortcutInfo[] infos, DragSource[] sources) {
        FolderInfo folder = new FolderInfo();
        // The folder takes the first item's screen and cell. addItem keeps that cell only if the
        // region is free; otherwise it uses the first free one.
        folder.title = getString(R.string.edit_folder_title);
        folder.screenId = infos[0].screenId;
        folder.cellX = infos[0].cellX;
        folder.cellY = infos[0].cellY;
        // The folder is written first so that folder.id is set before it is used as the map key
        // and as the items' container.
        addItem(folder, true);
        mFolders.put(folder.id, folder);
        for (int i = 0; i < infos.length; i++) {
            // The first item's place now belongs to the folder, so only later items from the
            // workspace leave gaps to fill. fillEmpty runs while the item still has its desktop
            // place.
            if (i > 0 && sources[i] instanceof Workspace) {
                fillEmpty(infos[i]);
            }
            removeFromAppsList(infos[i], false);
            infos[i].container = folder.id;
            infos[i].screenId = -1;
            // Inside the folder the items are numbered by cellX 0, 1, 2 and so on in checked
            // order, all on row 0, with no screen.
            infos[i].cellX = i;
            infos[i].cellY = 0;
            // Each row is updated through the first screen's CellLayout, whatever screen the item
            // came from.
            mWorkspace.getCellLayout(0).updateItemInDatabase(infos[i]);
            folder.contents.add(infos[i]);
        }
    }

    /**
     * Adds what was chosen in the widget picker to the screen shown, at (x, y) of the drag layer
     * when that cell is free, else at the first free place.
     */
    public void addItemFromWidgetPicker(ItemInfo item, int x, int y) {
        // A negative current index maps to the first screen.
        CellLayout cellLayout = mWorkspace.getCellLayout(Math.max(0, mWorkspace.getCurrentScreenIndex()));
        int[] cell = null;
        // Negative x or y means there is no drop point. In that case, or when the pointed cell
        // cannot take the span, the first free region is used.
        if (x >= 0 && y >= 0) {
            int[] loc = new int[2];
            mDragLayer.getLocationInDragLayer(cellLayout, loc, true);
            cell = cellLayout.findCellAt(x - loc[0], y - loc[1], item.spanX, item.spanY);
        }
        if (cell == null) {
            cell = cellLayout.findEmptyCell(item.spanX, item.spanY);
        }
        if (cell == null) {
            showError(R.string.edit_no_space);
            return;
        }
        ItemInfo info;
        if (item instanceof GadgetInfo) {
            // When getNoMtzInfo returns a gadget, that gadget replaces the one picked.
            GadgetInfo gadget = GadgetFactory.getNoMtzInfo(((GadgetInfo) item).getGadgetId());
            info = gadget != null ? gadget : item;
        } else if (item instanceof LauncherAppWidgetProviderInfo) {
            LauncherAppWidgetProviderInfo provider = (LauncherAppWidgetProviderInfo) item;
            // A widget needs an id from the host and a bind from the system. The place is reserved
            // in mPendingAddInfo first, because without permission the add finishes in
            // onActivityResult.
            int appWidgetId = mAppWidgetHost.allocateAppWidgetId();
            mPendingAddInfo = placeAt(new ItemInfo(), cellLayout, cell, item);
            if (!WidgetManagerCompat.bindAppWidgetIdIfAllowed(this, appWidgetId, provider.providerInfo.provider)) {
                mPendingAppWidgetId = appWidgetId;
                WidgetManagerCompat.showWidgetPermission(this, appWidgetId, provider.providerInfo.provider, REQUEST_BIND_APPWIDGET);
                return;
            }
            completeAddAppWidget(appWidgetId);
            return;
        } else if (item instanceof ShortcutConfigActivityInfo) {
            // A shortcut config activity returns its shortcut through onActivityResult, which uses
            // this reserved place.
            mPendingAddInfo = placeAt(new ItemInfo(), cellLayout, cell, item);
            Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT).setComponent(((ShortcutConfigActivityInfo) item).getComponent());
            startActivityForResult(intent, REQUEST_CREATE_SHORTCUT);
            return;
        } else if (item instanceof ShortcutPlaceholderProviderInfo) {
            ShortcutPlaceholderProviderInfo placeholder = (ShortcutPlaceholderProviderInfo) item;
            // addType 5 builds a shortcut from the placeholder's shortcut extras; any other type
            // becomes a plain shortcut built from the placeholder.
            if (placeholder.addType == 5) {
                info = makeShortcut(placeholder.intent);
            } else {
                ShortcutInfo toggle = new ShortcutInfo(placeholder);
                toggle.itemType = LauncherSettings.BaseLauncherColumns.ITEM_TYPE_SHORTCUT;
                info = toggle;
            }
        } else {
            // Any other item kind is ignored.
            return;
        }
        addItem(placeAt(info, cellLayout, cell, item), true);
        // A new gadget gets its added, start and resume calls once its view is on the screen.
        if (info instanceof GadgetInfo && findItemView(info) instanceof Gadget) {
            Gadget view = (Gadget) findItemView(info);
            view.onAdded();
            view.onStart();
            view.onResume();
        }
        // After an add the picker closes back to normal editing.
        setEditingState(EDITING_STATE_NORMAL);
    }

    private ItemInfo placeAt(ItemInfo info, CellLayout cellLayout, int[] cell, ItemInfo size) {
        info.screenId = cellLayout.getScreenId();
        info.cellX = cell[0];
        info.cellY = cell[1];
        info.spanX = size.spanX;
        info.spanY = size.spanY;
        return info;
    }

    /**
     * A shortcut from the standard shortcut extras (ACTION_CREATE_SHORTCUT result).
     */
    private ShortcutInfo makeShortcut(Intent data) {
        Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // Without a target intent no shortcut is made.
        if (intent == null) {
            return null;
        }
        ShortcutInfo info = new ShortcutInfo();
        info.intent = intent;
        info.setTitle(data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource res = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        if (res != null) {
            try {
                Resources resources = getPackageManager().getResourcesForApplication(res.packageName);
                // The icon resource is resolved by name in the owning package's resources. A
                // missing package or resource is only logged, and the shortcut has no icon from
                // it.
                info.setAppIconFromNormalDrawable(resources.getDrawable(resources.getIdentifier(res.resourceName, null, null)));
            } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
                Slogger.w(TAG, "no shortcut icon " + res.resourceName);
            }
        }
        return info;
    }

    /**
     * The view of a gadget or widget loaded from the database; items whose widget is gone stay off.
     */
    private void bindGadgetOrWidget(ItemInfo item) {
        CellLayout cellLayout = mWorkspace.getCellLayoutById(item.screenId);
        // Gadgets and widgets get their views, and folders get an icon only when their screen
        // exists. Any other type, a missing screen, or a widget whose provider is gone leaves the
        // item off the screens.
        View view = item instanceof GadgetInfo ? GadgetFactory.createGadget(this, (GadgetInfo) item)
                : item instanceof LauncherAppWidgetInfo ? createAppWidgetView((LauncherAppWidgetInfo) item)
                : item instanceof FolderInfo && cellLayout != null ? createItemIcon(cellLayout, item) : null;
        if (cellLayout == null || view == null) {
            return;
        }
        view.setOnLongClickListener(this::onItemLongClick);
        cellLayout.addItemView(view, item);
        // A gadget bound while the activity is resumed gets start and resume now, because the
        // lifecycle forwarding has already run.
        if (view instanceof Gadget && isResumed()) {
            ((Gadget) view).onStart();
            ((Gadget) view).onResume();
        }
    }

    private View createAppWidgetView(LauncherAppWidgetInfo info) {
        AppWidgetProviderInfo providerInfo = AppWidgetManager.getInstance(this).getAppWidgetInfo(info.appWidgetId);
        // Returns null when the system has no provider for this widget id.
        if (providerInfo == null) {
            return null;
        }
        View view = mAppWidgetHost.createView(this, info.appWidgetId, providerInfo);
        view.setTag(info);
        return view;
    }

    private void completeAddAppWidget(int appWidgetId) {
        LauncherAppWidgetInfo info = new LauncherAppWidgetInfo(appWidgetId);
        // The reserved place is taken and cleared, and the new widget info copies its screen, cell
        // and span.
        ItemInfo place = mPendingAddInfo;
        mPendingAddInfo = null;
        CellLayout cellLayout = mWorkspace.getCellLayoutById(place.screenId);
        info.screenId = place.screenId;
        info.cellX = place.cellX;
        info.cellY = place.cellY;
        info.spanX = place.spanX;
        info.spanY = place.spanY;
        info.container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
        LauncherModel.addItemToDatabase(this, info);
        View view = createAppWidgetView(info);
        view.setOnLongClickListener(this::onItemLongClick);
        cellLayout.addItemView(view, info);
        setEditingState(EDITING_STATE_NORMAL);
    }

    /**
     * Gadgets live with the activity: started, resumed, paused and stopped with it.
     */
    private void forEachGadget(java.util.function.Consumer<Gadget> call) {
        // Only direct children of each screen are visited.
        for (int i = 0; i < mWorkspace.getScreenCount(); i++) {
            CellLayout cellLayout = mWorkspace.getCellLayout(i);
            for (int j = 0; j < cellLayout.getChildCount(); j++) {
                if (cellLayout.getChildAt(j) instanceof Gadget) {
                    call.accept((Gadget) cellLayout.getChildAt(j));
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        forEachGadget(Gadget::onStart);
    }

    @Override
    protected void onPause() {
        super.onPause();
        forEachGadget(Gadget::onPause);
    }

    @Override
    protected void onStop() {
        super.onStop();
        forEachGadget(Gadget::onStop);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_BIND_APPWIDGET) {
            // The pending widget id is read and reset whatever the result. On refusal, the id is
            // released and the reserved place is dropped.
            int appWidgetId = mPendingAppWidgetId;
            mPendingAppWidgetId = -1;
            if (resultCode == RESULT_OK) {
                completeAddAppWidget(appWidgetId);
            } else {
                mAppWidgetHost.deleteAppWidgetId(appWidgetId);
                mPendingAddInfo = null;
            }
        } else if (requestCode == REQUEST_CREATE_SHORTCUT && mPendingAddInfo != null) {
            ItemInfo place = mPendingAddInfo;
            mPendingAddInfo = null;
            ShortcutInfo info = resultCode == RESULT_OK && data != null ? makeShortcut(data) : null;
            if (info != null) {
                info.screenId = place.screenId;
                info.cellX = place.cellX;
                info.cellY = place.cellY;
                addItem(info, true);
                setEditingState(EDITING_STATE_NORMAL);
            }
        }
    }

    // app drawer and hidden apps
    private AllAppsContainerView mAppsView;
    private AllAppsTransitionController mAllAppsController;
    private HideAppsViewPlaceHolder mHideAppsViewPlaceHolder;
    private final ArrayList<AppInfo> mNewInstalledApps = new ArrayList<>();
    private boolean mAllAppsBound;
    private final PopupDataProvider mPopupDataProvider = new PopupDataProvider();
    private CommonDialog mFingerprintDialog;

    /**
     * Adds the drawer and the hidden-apps pattern page over the workspace.
     */
    private void setupAppsView() {
        ViewGroup root = findViewById(R.id.launcher);
        mAllAppsController = new AllAppsTransitionController(this);
        mAppsView = (AllAppsContainerView) mInflater.inflate(R.layout.all_apps, root, false);
        // The drawer and the pattern page are children of the launcher root added after the
        // workspace, so they draw above it.
        root.addView(mAppsView);
        mAllAppsController.setupViews(mAppsView);
        mHideAppsViewPlaceHolder = new HideAppsViewPlaceHolder(this);
        // The pattern page stays hidden until showView is called.
        mHideAppsViewPlaceHolder.setVisibility(View.GONE);
        root.addView(mHideAppsViewPlaceHolder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Feeds the drawer the model's apps; apps that were not there at the previous load count as
     * newly installed for the predicted row.
     */
    private void bindAllAppsToAppsView(ArrayList<AppInfo> apps) {
        // On the first bind nothing counts as new. Afterwards, apps missing from the drawer's
        // current list, matched by component key, that are not hidden are added as newly
        // installed.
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
        // The drawer gets its own copy of the list.
        mAppsView.setApps(new ArrayList<>(apps));
        // Top predictions are recomputed before being pushed to the drawer.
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
        // False until setupAppsView has made the controller.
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
        // Only taps while the drawer is visible that land on an AppInfo count, and the app also
        // leaves the newly-installed list.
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
        // The pattern page is checked even when the drawer is closed.
        if (mHideAppsViewPlaceHolder != null && mHideAppsViewPlaceHolder.getVisibility() == View.VISIBLE) {
            mHideAppsViewPlaceHolder.closeView();
            return true;
        }
        if (!isAppsViewVisible()) {
            return false;
        }
        // In the hidden-apps select view, back closes its search results first and the view itself
        // after that.
        if (mAppsView.isInHideView() && mAppsView.isInHideAppSelectView()) {
            if (mAppsView.isSearchResultPageViewShown()) {
                mAppsView.closeHideAppsSearchResultPageView();
            } else {
                mAppsView.closeHideAppsSelectView();
            }
            return true;
        }
        // The guide is hidden on every back press that gets this far, and the press then goes on
        // to the checks below.
        mAppsView.hideAppsGuideViewOnBackPressed();
        if (mAppsView.isSearchResultPageViewShown()) {
            mAppsView.closeSearchResultView();
            return true;
        }
        if (mAppsView.isFilteringAppsWithColor()) {
            mAppsView.resetColorRadioGroup();
            return true;
        }
        // With nothing else open the drawer closes; returning true marks the press as used.
        hideAppsView(true);
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The card screen keeps its own vertical scrolling: the drawer opens from the home screens.
        if (mAllAppsController != null && (isAppsViewVisible() || !mWorkspace.isInMinusScreen())) {
            // Events reach the controller before normal dispatch, so it sees those a child would
            // consume as well.
            mAllAppsController.onDispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public boolean isDraggingEnabled() {
        return mWorkspaceLoaded;
    }

    public PopupDataProvider getPopupDataProvider() {
        return mPopupDataProvider;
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
            // The flag tells the unlock view that it is verifying in order to turn hiding off.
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
        // The model reloads so the lists are rebuilt with hiding off.
        mModel.forceReload();
    }

    /**
     * Offers fingerprint unlock once, when the device has an enrolled finger and a screen lock.
     */
    public void handleFingerprintDialog() {
        FingerprintHelper helper = FingerprintHelper.getInstance(this);
        // Skipped when fingerprint unlock is already on, a dialog is open, it was offered before,
        // or the hardware, an enrolled finger or a screen lock is missing.
        if (HideAppsLockUtils.isFingerprintEnable() || mFingerprintDialog != null
                || DefaultPrefManager.sInstance.getBoolean(KEY_FINGERPRINT_DIALOG_SHOWN, false)
                || !helper.isHardwareDetectedHideAppsLock() || !helper.hasEnrolledFingerprintsHideAppsLock()
                || !Utilities.isScreenLockOpen(this)) {
            return;
        }
        // Marked as shown before showing, so it is offered once even if the user dismisses it.
        DefaultPrefManager.sInstance.putBooleanWithCommit(KEY_FINGERPRINT_DIALOG_SHOWN, true);
        mFingerprintDialog = new CommonDialog.Builder(this)
                .setTitle(R.string.hide_apps_fingerprint_dialog_title)
                .setContent(getString(R.string.hide_apps_fingerprint_dialog_content))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, v -> HideAppsLockUtils.setFingerprintEnable(true))
                .create();
        // Dismissal clears the field, so the open-dialog check above only blocks while the dialog
        // is up.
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
            // The loop goes backwards so removals do not shift the children still to check.
            for (int j = cellLayout.getChildCount() - 1; j >= 0; j--) {
                View child = cellLayout.getChildAt(j);
                if (child.getTag() instanceof LauncherAppWidgetInfo) {
                    LauncherAppWidgetInfo info = (LauncherAppWidgetInfo) child.getTag();
                    AppWidgetProviderInfo provider = appWidgetManager.getAppWidgetInfo(info.appWidgetId);
                    // A widget whose provider the system no longer knows is left in place, since
                    // its package cannot be read.
                    if (provider != null && packageNames.contains(provider.provider.getPackageName())) {
                        cellLayout.removeView(child);
                        LauncherModel.deleteItemFromDatabase(this, info);
                    }
                }
            }
        }
    }

    // settings, prompts and background
    private SettingDefaultPresenter mSettingDefaultPresenter;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The presenter is created here, after onCreate, and onNewIntent, onPostResume and
        // onDestroy use it.
        mSettingDefaultPresenter = new SettingDefaultPresenter(this);
        // The card screen's shortcut card reads app shortcuts through this bridge.
        ShortcutParse.sInstance.getAllShortcutsMode(this);
        // On first launch the permission guide may start here.
        PermissionGuideDialogManager.sInstance.showGuideDialogOnFirstLaunchIfNecessary(this);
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
            // The guide goes on whether the permission was granted or not.
            PermissionGuideDialogManager.sInstance.onStoragePermissionChecked(this);
        }
    }

    /**
     * A pinned app shortcut starts through LauncherApps, by its package and id.
     */
    private void startDeepShortcut(ShortcutInfo info, View v) {
        Rect bounds = new Rect();
        // The icon's bounds on screen are handed to startShortcut.
        v.getGlobalVisibleRect(bounds);
        try {
            // The package comes from the intent's package and the shortcut id from its
            // EXTRA_SHORTCUT_ID extra.
            PinShortcutUtils.startShortcut(this, info.intent.getPackage(),
                    info.intent.getStringExtra(ShortcutInfoCompat.EXTRA_SHORTCUT_ID), bounds, null, info.getUser());
        } catch (ActivityNotFoundException | IllegalStateException | SecurityException e) {
            // A failed start shows the same toast as a missing activity.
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
        // A permission dialog or edit mode counts as another page being open.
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
        // A null process list means nothing is killed, and the clean is still counted.
        if (processes != null) {
            for (android.app.ActivityManager.RunningAppProcessInfo process : processes) {
                for (String packageName : process.pkgList) {
                    // Each package of each running process, except this launcher's own, is passed
                    // to killBackgroundProcesses, which affects only processes in the background.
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
        // The clean is counted only when the score manager allows it.
        if (ScoreDialogManager.shouldAddClearCount()) {
            DefaultPrefManager.sInstance.addClearButtonClickCount();
        }
        // The rate-us dialog takes precedence; the set-as-default prompt shows only when that
        // dialog does not.
        if (ScoreDialogManager.shouldShowScoreDialogAfterClear()) {
            new ScoreDialogManager().show(this, "2");
        } else {
            mSettingDefaultPresenter.showSettingDefaultAfterClean(getString(R.string.clear_boost_done));
        }
    }
}
