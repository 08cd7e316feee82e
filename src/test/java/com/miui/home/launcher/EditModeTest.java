/*
 * Drives the launcher activity under Robolectric by sending synthetic touch events straight into
 * its drag layer. It checks edit mode, drops onto the drop-target bar and onto screen thumbnails,
 * folders made from checked icons, the widget picker, gadgets and the home menu. setUp installs
 * three apps before the activity is built, so the tests can expect their icons on the first
 * screen. mController, mLauncher and mDragLayer are shared state that restart() replaces together.
 * Each gesture is built by touch(), which keeps one down time per gesture, and time mostly
 * advances through idle(), which runs the main looper for a span of virtual time.
 */
package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.AlarmClock;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import com.miui.home.launcher.util.HideAppsLockUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import com.DrataLin.moe.commonlib.SystemUtil;
import com.miui.home.R;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.compat.ShortcutConfigActivityInfo;
import com.miui.home.launcher.gadget.GadgetFactory;
import com.miui.home.launcher.gadget.GadgetInfo;
import com.miui.home.launcher.gadget.ThemeClockGadgetInfo;
import com.miui.home.launcher.util.JumpRouter;
import com.miui.home.launcher.util.StorageMamlClockHelper;
import com.miui.home.launcher.util.typeface.TypefaceIconView;
import com.miui.launcher.utils.LauncherUtils;
import com.miui.home.launcher.widget.WidgetCell;
import com.miui.home.launcher.transitioneffects.TransitionEffectSwitcher;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

/**
 * Edit mode driven by touches on the drag layer: long presses, drags onto the drop bar.
 */
@RunWith(RobolectricTestRunner.class)
public class EditModeTest {
    /**
     * Robolectric's application; tests use it for package-manager and app-widget shadows, the
     * content resolver and the queue of started activities.
     */
    private Application mApp;
    /**
     * Controller of the current Launcher; restart() tears the activity down through it and swaps
     * in a new one.
     */
    private ActivityController<Launcher> mController;
    private Launcher mLauncher;
    /**
     * Root that every synthetic event is dispatched to, so all coordinates passed to touch() are
     * in its space.
     */
    private DragLayer mDragLayer;

    /**
     * Apps are installed before buildActivity so the first load sees them; setup().visible() runs
     * create, start and resume and attaches the window, so views have sizes before center() reads
     * them.
     */
    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        StartApp.installApp(mApp, "com.example.mail", "Mail");
        StartApp.installApp(mApp, "com.example.notes", "Notes");
        StartApp.installApp(mApp, "com.example.maps", "Maps");
        mController = Robolectric.buildActivity(Launcher.class).setup().visible();
        mLauncher = mController.get();
        StartApp.settle();
        mDragLayer = mLauncher.getDragLayer();
    }

    /**
     * A down with no up, held past the long-press timeout, starts a drag; the dragged icon is
     * detached from its cell, hence the null parent.
     */
    @Test
    public void longPressOnAnIconEntersEditModeAndDropOnDeleteRemovesIt() throws Exception {
        ShortcutIcon mail = findIcon("com.example.mail");
        ShortcutInfo info = (ShortcutInfo) mail.getTag();
        int[] from = center(mail);
        long down = touch(MotionEvent.ACTION_DOWN, from, 0);
        idle(ViewConfiguration.getLongPressTimeout() + 50);
        assertTrue(mLauncher.isInEditing());
        assertTrue(mLauncher.getDragController().isDragging());
        assertNull(mail.getParent());

        // The 50 ms idle below gives the drop-target bar time to move into place before its center
        // is measured.
        View delete = mLauncher.getDropTargetBar().getDeleteDropTarget();
        assertEquals(View.VISIBLE, delete.getVisibility());
        idle(50);
        int[] to = center(delete);
        // MOVE and UP reuse the down time from the first touch, so the drag controller sees them
        // as one gesture; the 300 ms idle lets the drop finish.
        touch(MotionEvent.ACTION_MOVE, to, down);
        touch(MotionEvent.ACTION_UP, to, down);
        idle(300);

        assertFalse(mLauncher.getDragController().isDragging());
        assertNull(findIcon("com.example.mail"));
        // The favorites row is gone too, not just the view.
        assertFalse(rowExists(info.id));
        // auto-fill (on by default) moves the next icons up into the gap
        CellLayout screen = mLauncher.getWorkspace().getCellLayout(0);
        assertNotNull(screen.getChildAt(0, 0));
        assertNotNull(screen.getChildAt(1, 0));

        // another app installed, it is placed on the next start, and the removed one stays removed
        StartApp.installApp(mApp, "com.example.camera", "Camera");
        restart();
        assertNotNull(findIcon("com.example.camera"));
        assertNull(findIcon("com.example.mail"));
    }

    /**
     * A long press on an empty cell enters normal editing without starting a drag.
     */
    @Test
    public void longPressOnFreeSpaceEntersEditModeAndFinishLeavesIt() throws Exception {
        longPress(freeSpot());
        assertTrue(mLauncher.isInNormalEditing());
        View topMenu = mLauncher.findViewById(R.id.edit_mode_top_menu);
        assertEquals(View.VISIBLE, topMenu.getVisibility());
        // the Done icon beside the word is a glyph of the shipped icon font
        int done = ((TypefaceIconView) topMenu.findViewById(R.id.edit_mode_finish_icon)).getPattern();
        // done > ' ' rules out space and control codes, and the font asset is loaded through
        // java.awt to check that it has a glyph for that code point.
        assertTrue(done > ' ' && java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, mApp.getAssets().open("fonts/mihome_icons.ttf")).canDisplay(done));
        // Lets the edit-mode transition run before the Done button's position is read.
        idle(400);
        tap(center(topMenu.findViewById(R.id.edit_mode_finish)));
        idle(400);
        assertFalse(mLauncher.isInEditing());
        assertEquals(View.GONE, topMenu.getVisibility());
    }

    /**
     * In edit mode a tap on an icon checks it instead of launching it; two checked icons then go
     * to the group target.
     */
    @Test
    public void checkedItemsTappedOntoGroupBecomeAFolder() throws Exception {
        longPress(freeSpot());
        ShortcutInfo mail = (ShortcutInfo) findIcon("com.example.mail").getTag();
        ShortcutInfo notes = (ShortcutInfo) findIcon("com.example.notes").getTag();
        tap(center(findIcon("com.example.mail")));
        tap(center(findIcon("com.example.notes")));
        assertEquals(2, mLauncher.getCheckedShortcutInfos().length);
        GroupDropTarget group = mLauncher.getDropTargetBar().getGroupDropTarget();
        assertTrue(mLauncher.getDropTargetBar().isWorkzoneShown());
        idle(50);
        tap(center(group));
        idle(50);

        assertNull(findIcon("com.example.mail"));
        assertNull(findIcon("com.example.notes"));
        // Both shortcuts now carry the new folder's id as their container, and the folder has its
        // own favorites row.
        FolderInfo folder = mLauncher.getFolderInfoById(mail.container);
        assertNotNull(folder);
        assertEquals(notes.container, folder.id);
        assertEquals(2, folder.count());
        assertTrue(rowExists(folder.id));
        assertEquals(0, mLauncher.getCheckedShortcutInfos().length);

        // the folder, with both apps in it, survives a restart
        mController.pause().stop().destroy();
        // Only mLauncher is rebuilt here; the checks below go through workspace lookups on
        // mLauncher, so the stale mDragLayer and mController are never used.
        mLauncher = Robolectric.buildActivity(Launcher.class).setup().visible().get();
        StartApp.settle();
        // A new folder carries the default folder title, which is how it is found after the
        // reload.
        FolderInfo loaded = (FolderInfo) findTitled(mLauncher.getString(R.string.edit_folder_title)).getTag();
        assertEquals(folder.id, loaded.id);
        assertEquals(2, loaded.count());
        assertEquals(folder.contents.get(0).getPackageName(), loaded.contents.get(0).getPackageName());
        assertEquals(folder.contents.get(1).getPackageName(), loaded.contents.get(1).getPackageName());
        assertNull(findIcon("com.example.mail"));
        assertNull(findIcon("com.example.notes"));
    }

    /**
     * Without FLAG_SYSTEM the app counts as user-installed, so a drop on uninstall hands off to
     * the system uninstaller instead of deleting the row itself.
     */
    @Test
    public void dropOnUninstallOnAStockDeviceAsksTheSystemUninstaller() {
        ShortcutIcon mail = findIcon("com.example.mail");
        ShortcutInfo info = (ShortcutInfo) mail.getTag();
        long down = touch(MotionEvent.ACTION_DOWN, center(mail), 0);
        idle(ViewConfiguration.getLongPressTimeout() + 50);
        int[] to = center(mLauncher.getDropTargetBar().getUninstallDropTarget());
        touch(MotionEvent.ACTION_MOVE, to, down);
        touch(MotionEvent.ACTION_UP, to, down);
        idle(300);

        // The request is ACTION_DELETE with a URI whose scheme-specific part is the package name.
        Intent uninstall = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("com.example.mail", uninstall.getData().getSchemeSpecificPart());
        // Removes the package through the package-manager shadow, then cycles pause and resume and
        // idles so the launcher reacts before the database and the view tree are checked.
        shadowOf(mApp.getPackageManager()).deletePackage("com.example.mail");
        mController.pause().resume();
        idle(100);
        assertFalse(rowExists(info.id));
        assertNull(findIcon("com.example.mail"));
    }

    /**
     * Screen 99 becomes index 1, so its thumbnail is the second child of the strip.
     */
    @Test
    public void dropOnAnotherScreensThumbnailMovesTheItemThere() {
        CellLayout second = addScreen(99);
        ShortcutIcon maps = findIcon("com.example.maps");
        ShortcutInfo info = (ShortcutInfo) maps.getTag();
        long down = touch(MotionEvent.ACTION_DOWN, center(maps), 0);
        idle(ViewConfiguration.getLongPressTimeout() + 50);
        // The extra idle gives the thumbnail strip time to show up; thumbnailOf() asserts it is
        // visible.
        idle(50);
        View thumbnail = thumbnailOf(1);
        touch(MotionEvent.ACTION_MOVE, center(thumbnail), down);
        touch(MotionEvent.ACTION_UP, center(thumbnail), down);
        idle(400);

        // The move is checked in memory and again in the favorites row.
        assertEquals(99, info.screenId);
        assertEquals(1, second.getChildCount());
        assertEquals(99, screenIdInDatabase(info.id));
    }

    /**
     * Inserting a Screens row with ORDER 1 and restarting makes the loader build screen 99 as the
     * second page, unlike addScreen(), which only changes the running workspace.
     */
    @Test
    public void iconDroppedOnAnotherScreensFreeCellStaysThere() throws Exception {
        ContentValues screen = new ContentValues();
        screen.put(LauncherSettings.Screens._ID, 99);
        screen.put(LauncherSettings.Screens.ORDER, 1);
        mApp.getContentResolver().insert(LauncherSettings.Screens.CONTENT_URI, screen);
        restart();
        ShortcutInfo info = (ShortcutInfo) findIcon("com.example.maps").getTag();
        long down = touch(MotionEvent.ACTION_DOWN, center(findIcon("com.example.maps")), 0);
        idle(ViewConfiguration.getLongPressTimeout() + 50);
        idle(50);
        // held over its thumbnail, the second screen comes
        touch(MotionEvent.ACTION_MOVE, center(thumbnailOf(1)), down);
        // Holding the drag over the thumbnail for a second switches the workspace to that screen,
        // so the layout for screen 99 can be targeted cell by cell.
        idle(1000);
        int[] to = cellCenter(mLauncher.getWorkspace().getCellLayoutById(99), 2, 1);
        touch(MotionEvent.ACTION_MOVE, to, down);
        touch(MotionEvent.ACTION_UP, to, down);
        idle(400);

        assertEquals(99, screenIdInDatabase(info.id));
        // A second restart reloads from the database, which proves the cell (2, 1) was stored and
        // not only laid out.
        restart();
        ShortcutIcon maps = findIcon("com.example.maps");
        assertEquals(mLauncher.getWorkspace().getCellLayoutById(99), maps.getParent());
        assertEquals(2, ((ShortcutInfo) maps.getTag()).cellX);
        assertEquals(1, ((ShortcutInfo) maps.getTag()).cellY);
    }

    /**
     * Builds a folder from mail and notes as in the grouping test, then drags it onto the cell
     * that maps occupies.
     */
    @Test
    public void folderDroppedOnATakenCellGoesBackToItsOwn() {
        longPress(freeSpot());
        tap(center(findIcon("com.example.mail")));
        tap(center(findIcon("com.example.notes")));
        idle(50);
        tap(center(mLauncher.getDropTargetBar().getGroupDropTarget()));
        idle(50);
        View folder = findTitled(mLauncher.getString(R.string.edit_folder_title));
        FolderInfo info = (FolderInfo) folder.getTag();
        // Saved before the drag so the test can check the folder returned to the same column after
        // the refused drop.
        int cellX = info.cellX;
        long down = touch(MotionEvent.ACTION_DOWN, center(folder), 0);
        idle(ViewConfiguration.getLongPressTimeout() + 50);
        int[] to = center(findIcon("com.example.maps"));
        touch(MotionEvent.ACTION_MOVE, to, down);
        touch(MotionEvent.ACTION_UP, to, down);
        idle(400);

        assertEquals(mLauncher.getWorkspace().getCellLayout(0), folder.getParent());
        assertEquals(cellX, info.cellX);
        assertNotNull(findIcon("com.example.maps"));
    }

    /**
     * Fills every cell of screen 99 in row-major order: with 4 columns, i = 5 gives cellX 5 % 4 =
     * 1 and cellY 5 / 4 = 1.
     */
    @Test
    public void fullScreensThumbnailShowsNoSpaceAndRefusesTheDrop() {
        CellLayout second = addScreen(99);
        for (int i = 0; i < DeviceConfig.getCellCountX() * DeviceConfig.getCellCountY(); i++) {
            ItemInfo filler = new ItemInfo();
            filler.cellX = i % DeviceConfig.getCellCountX();
            filler.cellY = i / DeviceConfig.getCellCountX();
            second.addItemView(new View(mLauncher), filler);
        }
        ShortcutIcon maps = findIcon("com.example.maps");
        ShortcutInfo info = (ShortcutInfo) maps.getTag();
        long screenId = info.screenId;
        long down = touch(MotionEvent.ACTION_DOWN, center(maps), 0);
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        View thumbnail = thumbnailOf(1);
        touch(MotionEvent.ACTION_MOVE, center(thumbnail), down);
        // The no-space toast shows while the drag hovers over the full thumbnail, before the UP.
        assertEquals(View.VISIBLE, mLauncher.getNoSpaceToast().getVisibility());
        touch(MotionEvent.ACTION_UP, center(thumbnail), down);
        idle(400);

        // The refused drop leaves the item's screen id as it was.
        assertEquals(screenId, info.screenId);
        assertNotNull(findIcon("com.example.maps"));
    }

    /**
     * With double tap turned on and no device admin active, a double tap on empty space asks for
     * admin rights through a dialog; once the admin receiver is active, the same gesture shows no
     * dialog.
     */
    @Test
    public void doubleTapAsksForDeviceAdminThenLocks() {
        DefaultPrefManager.sInstance.setDoubleTap(true);
        int[] at = freeSpot();
        tap(at);
        for (int i = 0; i < mDragLayer.getChildCount(); i++) {
            View c = mDragLayer.getChildAt(i);
            System.err.println("DBG dl child " + c.getClass().getSimpleName() + " vis=" + c.getVisibility() + " " + c.getLeft() + "," + c.getTop() + "," + c.getRight() + "," + c.getBottom() + " tx=" + c.getTranslationY());
            c.setOnTouchListener((v, e) -> { System.err.println("DBG dl child got " + v.getClass().getSimpleName()); return false; });
        }
        System.err.println("DBG at " + java.util.Arrays.toString(at) + " dl " + mDragLayer.getWidth() + "x" + mDragLayer.getHeight());
        tap(at);
        idle(100);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Confirming the dialog starts ACTION_ADD_DEVICE_ADMIN.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Intent request = shadowOf(mApp).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());

        DevicePolicyManager dpm = (DevicePolicyManager) mApp.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Marks the launcher's admin receiver active through the DevicePolicyManager shadow and
        // clears the recorded dialogs, so a null latest dialog later means none was shown.
        shadowOf(dpm).setActiveAdmin(new ComponentName(mApp, LockScreenAdminReceiver.class));
        ShadowDialog.reset();
        // Lets time pass before a fresh pair of taps.
        idle(600);
        tap(at);
        tap(at);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * The screen-off gadget is added straight through the picker's add path; with no active device
     * admin, tapping it brings up the dialog.
     */
    @Test
    public void screenOffGadgetFromThePickerLocksTheScreen() {
        mLauncher.addItemFromWidgetPicker(GadgetFactory.getNoMtzInfo(GadgetFactory.ID_SCREEN_OFF), -1, -1);
        idle(100);
        View lock = mLauncher.findViewById(R.id.icon_container);
        assertNotNull(lock);
        tap(center(lock));
        idle(100);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Screen 99 is given one item before the preview opens; the preview then lists two screens.
     */
    @Test
    public void defaultScreenIsChosenFromThumbnails() {
        CellLayout second = addScreen(99);
        ItemInfo filler = new ItemInfo();
        filler.cellX = 0;
        filler.cellY = 0;
        second.addItemView(new View(mLauncher), filler);
        mLauncher.showDefaultScreenPreviewView(true);
        idle(100);
        ViewGroup grid = mLauncher.findViewById(R.id.preview_container);
        assertEquals(2, grid.getChildCount());
        // Tapping the second thumbnail stores 99 as the default screen id and moves the workspace
        // to index 1.
        tap(center(grid.getChildAt(1).findViewById(R.id.thumbnail)));
        assertEquals(99, DefaultPrefManager.sInstance.getDefaultScreenId());
        assertEquals(1, mLauncher.getWorkspace().getCurrentScreenIndex());
    }

    /**
     * Entering the transition-effect state directly skips the menu; picking rotate applies it,
     * leaves editing and records the choice under its preference key.
     */
    @Test
    public void transitionEffectIsChosenInItsEditingState() {
        mLauncher.setEditingState(Launcher.EDITING_STATE_TRANSITION_EFFECT);
        idle(100);
        tap(center(mLauncher.findViewById(R.id.transition_effect_rotate)));
        assertEquals(TransitionEffectSwitcher.TYPE_ROTATE, mLauncher.getWorkspace().getTransitionEffect());
        assertFalse(mLauncher.isInEditing());
        assertTrue(DefaultPrefManager.sInstance.getBoolean("edit_transition_effect_rotate", false));
    }

    /**
     * Dropping onto the thumbnail of the screen the item already sits on is refused, so the icon
     * returns to its own cell on screen 0.
     */
    @Test
    public void dropOnItsOwnScreensThumbnailIsRefused() {
        addScreen(99);
        ShortcutIcon maps = findIcon("com.example.maps");
        ShortcutInfo info = (ShortcutInfo) maps.getTag();
        int cellX = info.cellX;
        long down = touch(MotionEvent.ACTION_DOWN, center(maps), 0);
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        View thumbnail = thumbnailOf(0);
        touch(MotionEvent.ACTION_MOVE, center(thumbnail), down);
        touch(MotionEvent.ACTION_UP, center(thumbnail), down);
        idle(400);

        ShortcutIcon back = findIcon("com.example.maps");
        assertNotNull(back);
        assertEquals(mLauncher.getWorkspace().getCellLayout(0), back.getParent());
        assertEquals(cellX, info.cellX);
    }

    /**
     * Setting FLAG_SYSTEM on the stored package info makes maps a system app; the uninstall
     * target's icon is disabled during the drag, the drop starts no activity and the icon stays.
     */
    @Test
    public void systemAppDroppedOnUninstallGoesBack() {
        ShortcutIcon maps = findIcon("com.example.maps");
        shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo("com.example.maps").applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        long down = touch(MotionEvent.ACTION_DOWN, center(maps), 0);
        idle(ViewConfiguration.getLongPressTimeout() + 50);
        assertFalse(mLauncher.getDropTargetBar().getUninstallDropTarget().getIcon().isEnabled());
        int[] to = center(mLauncher.getDropTargetBar().getUninstallDropTarget());
        touch(MotionEvent.ACTION_MOVE, to, down);
        touch(MotionEvent.ACTION_UP, to, down);
        idle(300);

        assertNull(shadowOf(mApp).getNextStartedActivity());
        assertNotNull(findIcon("com.example.maps"));
    }

    /**
     * Forcing the group target off with the FULL reason makes a tap on it show that reason's
     * toast, and the checked item stays checked and in place.
     */
    @Test
    public void groupTappedWhileDisabledToastsTheReason() {
        longPress(freeSpot());
        tap(center(findIcon("com.example.mail")));
        GroupDropTarget group = mLauncher.getDropTargetBar().getGroupDropTarget();
        group.enableGroup(false, GroupDropTarget.GROUP_DISABLE_REASON_FULL);
        idle(50);
        tap(center(group));
        assertEquals(mLauncher.getString(R.string.edit_mode_group_error_full), ShadowToast.getTextOfLatestToast());
        assertNotNull(findIcon("com.example.mail"));
        assertEquals(1, mLauncher.getCheckedShortcutInfos().length);
    }

    /**
     * Registers a widget provider with the AppWidgetManager shadow and allows binding, and creates
     * a clock file in the storage clock directory; the assert fails if that directory already
     * exists.
     */
    @Test
    public void widgetPickerAddsTheChosenGadgetShortcutAndWidget() throws Exception {
        AppWidgetProviderInfo provider = new AppWidgetProviderInfo();
        provider.provider = new ComponentName("com.example.mail", "com.example.mail.InboxWidget");
        provider.minWidth = 100;
        provider.minHeight = 100;
        provider.label = "Inbox";
        provider.providerInfo = new ActivityInfo();
        provider.providerInfo.applicationInfo = new ApplicationInfo();
        shadowOf(AppWidgetManager.getInstance(mApp)).addInstalledProvider(provider);
        shadowOf(AppWidgetManager.getInstance(mApp)).setAllowedToBindAppWidgets(true);
        File clocks = new File(Environment.getExternalStorageDirectory(), StorageMamlClockHelper.CLOCK_DIR);
        assertTrue(clocks.mkdirs() && new File(clocks, "Neon.mtz").createNewFile());
        // The first long press enters edit mode; the second one, on the same empty spot, opens the
        // widget picker.
        longPress(freeSpot());
        longPress(freeSpot());
        idle(200);
        View picker = mLauncher.findViewById(R.id.widget_thumbnail_container);
        assertEquals(View.VISIBLE, picker.getVisibility());
        // the picker's own Done shows edit mode's glyph beside the word
        assertEquals(((TypefaceIconView) mLauncher.findViewById(R.id.edit_mode_top_menu).findViewById(R.id.edit_mode_finish_icon)).getPattern(),
                ((TypefaceIconView) picker.findViewById(R.id.edit_mode_finish_icon)).getPattern());
        // The file in the clock directory is listed as a clock cell titled after its file name.
        assertNotNull(findCell(c -> c instanceof ThemeClockGadgetInfo && "Neon".equals(((ThemeClockGadgetInfo) c).getTitle(mApp))));

        // Tapping a gadget cell adds it and leaves the launcher in normal editing; each later
        // section long-presses again to reopen the picker.
        tap(center(findCell(c -> c instanceof GadgetInfo && ((GadgetInfo) c).getGadgetId() == GadgetFactory.ID_GLOBAL_SEARCH)));
        idle(100);
        assertNotNull(mLauncher.findViewById(R.id.gadget_search_bar));
        assertTrue(mLauncher.isInNormalEditing());

        longPress(freeSpot());
        idle(200);
        tap(center(findCell(c -> c instanceof LauncherAppWidgetProviderInfo)));
        idle(100);
        // Only the first screen's direct children are counted, so this checks that exactly one
        // widget landed there.
        assertTrue(countOnScreens(LauncherAppWidgetInfo.class) == 1);

        longPress(freeSpot());
        idle(200);
        tap(center(findCell(c -> c instanceof ShortcutConfigActivityInfo
                && ((ShortcutConfigActivityInfo) c).getComponent().getClassName().endsWith("WallpaperShortcutActivity"))));
        // The shortcut-config cell starts ACTION_CREATE_SHORTCUT for a result; the matching
        // activity is built with that request and its result intent is fed back as RESULT_OK.
        Intent request = shadowOf(mLauncher).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_SHORTCUT, request.getAction());
        shadowOf(mLauncher).receiveResult(request, Activity.RESULT_OK, shadowOf(Robolectric.buildActivity(
                com.miui.home.launcher.shortcuts.WallpaperShortcutActivity.class, request).setup().get()).getResultIntent());
        idle(100);
        assertNotNull(findTitled(mLauncher.getString(R.string.edit_wallpaper_shortcut)));

        // all three are still there when the home screen starts again
        mController.pause().stop().destroy();
        // As in the folder test, only mLauncher is rebuilt, and the checks below use lookups that
        // go through it.
        mLauncher = Robolectric.buildActivity(Launcher.class).setup().visible().get();
        StartApp.settle();
        assertNotNull(mLauncher.findViewById(R.id.gadget_search_bar));
        assertEquals(1, countOnScreens(LauncherAppWidgetInfo.class));
        assertNotNull(findTitled(mLauncher.getString(R.string.edit_wallpaper_shortcut)));
    }

    /**
     * Two clock files are picked in the order Retro then Neon; themeClocksOnScreen() sorts titles,
     * so the expected string is alphabetical whatever the placement order.
     */
    @Test
    public void twoThemeClocksFromThePickerAreBackAfterARestart() throws Exception {
        File clocks = new File(Environment.getExternalStorageDirectory(), StorageMamlClockHelper.CLOCK_DIR);
        assertTrue(clocks.mkdirs() && new File(clocks, "Neon.mtz").createNewFile() && new File(clocks, "Retro.mtz").createNewFile());
        // Enters edit mode first; each pass of the loop then long-presses the empty spot again to
        // reopen the picker.
        longPress(freeSpot());
        for (String title : new String[]{"Retro", "Neon"}) {
            longPress(freeSpot());
            idle(200);
            tap(center(findCell(c -> c instanceof ThemeClockGadgetInfo && title.equals(((ThemeClockGadgetInfo) c).getTitle(mApp)))));
            idle(100);
        }
        assertEquals("[Neon, Retro]", themeClocksOnScreen().toString());

        mController.pause().stop().destroy();
        mLauncher = Robolectric.buildActivity(Launcher.class).setup().visible().get();
        StartApp.settle();
        assertEquals("[Neon, Retro]", themeClocksOnScreen().toString());
    }

    @Test
    public void pickerOnARomDeviceListsTheTogglesFirstAndAddsOne() throws Exception {
        // A nonempty system version property, read again by SystemUtil.initDefaultValue(), makes
        // the picker list toggle placeholders; the finally block resets both so later tests see
        // the default.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        SystemUtil.initDefaultValue();
        try {
            longPress(freeSpot());
            longPress(freeSpot());
            idle(200);
            ListView list = mLauncher.findViewById(R.id.widget_list_view);
            list.setSelection(0);
            idle(50);
            ArrayList<View> cells = new ArrayList<>();
            // Only the first list row is searched, so the two toggles must be its first two cells.
            collectCells(list.getChildAt(0), cells);
            assertEquals("Wi-Fi", ((ShortcutPlaceholderProviderInfo) cells.get(0).getTag()).getTitle(mApp).toString());
            assertEquals("Flight mode", ((ShortcutPlaceholderProviderInfo) cells.get(1).getTag()).getTitle(mApp).toString());
            assertNotNull(findCell(c -> c instanceof GadgetInfo && ((GadgetInfo) c).getGadgetId() == GadgetFactory.ID_GLOBAL_SEARCH));
            assertNotNull(findCell(c -> c instanceof ShortcutConfigActivityInfo));

            // After each toggle is placed, the picker is reopened with a long press for the next
            // one.
            for (String title : new String[]{"Flight mode", "Wi-Fi"}) {
                tap(center(findCell(c -> c instanceof ShortcutPlaceholderProviderInfo
                        && title.equals(((ShortcutPlaceholderProviderInfo) c).getTitle(mApp).toString()))));
                idle(100);
                longPress(freeSpot());
                idle(200);
            }
            // placed, with the toggle's picture in its icon, and so after a restart
            findTitled("Flight mode").draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(300, 300, android.graphics.Bitmap.Config.ARGB_8888)));
            restart();
            for (String title : new String[]{"Flight mode", "Wi-Fi"}) {
                // After the restart, each placed toggle's icon view holds a ToggleDrawable.
                assertTrue(((ImageView) findTitled(title).findViewById(R.id.icon_icon)).getDrawable() instanceof ToggleDrawable);
            }
        } finally {
            ShadowSystemProperties.override("ro.miui.ui.version.name", "");
            SystemUtil.initDefaultValue();
        }
    }

    /**
     * Collects the titles of clock gadgets among the first screen's direct children into a
     * TreeSet, so the result is sorted and equal titles count once.
     */
    private java.util.TreeSet<String> themeClocksOnScreen() {
        java.util.TreeSet<String> titles = new java.util.TreeSet<>();
        CellLayout cellLayout = mLauncher.getWorkspace().getCellLayout(0);
        for (int i = 0; i < cellLayout.getChildCount(); i++) {
            if (cellLayout.getChildAt(i).getTag() instanceof ThemeClockGadgetInfo) {
                titles.add(((ThemeClockGadgetInfo) cellLayout.getChildAt(i).getTag()).getTitle(mApp));
            }
        }
        return titles;
    }

    /**
     * Scrolls the picker row by row until a cell matches.
     */
    private View findCell(java.util.function.Predicate<Object> match) {
        // Each pass selects the next row but collects cells from the whole list, so a cell from
        // any row on screen can match; the first cell whose tag passes the predicate wins.
        ListView list = mLauncher.findViewById(R.id.widget_list_view);
        for (int row = 0; row < list.getCount(); row++) {
            list.setSelection(row);
            idle(50);
            ArrayList<View> cells = new ArrayList<>();
            collectCells(list, cells);
            for (View cell : cells) {
                if (match.test(cell.getTag())) {
                    // bring the whole cell on screen
                    int[] loc = new int[2];
                    mDragLayer.getLocationInDragLayer(cell, loc, true);
                    // Scrolls just far enough for the cell's bottom to reach the drag layer's
                    // bottom: a cell at y 1800 with height 300 in a 2000-high layer scrolls 100,
                    // and one already fully inside scrolls 0.
                    list.scrollListBy(Math.max(0, loc[1] + cell.getHeight() - mDragLayer.getHeight()));
                    idle(50);
                    return cell;
                }
            }
        }
        // Every row was tried and nothing matched.
        throw new AssertionError("no such cell in " + list.getCount() + " rows");
    }

    /**
     * Depth-first search that stops at a WidgetCell and does not look inside it.
     */
    private static void collectCells(View v, ArrayList<View> out) {
        if (v instanceof WidgetCell) {
            out.add(v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectCells(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Counts tags of the given type among the first screen's direct children only; items on other
     * screens or inside folders are not counted.
     */
    private int countOnScreens(Class<?> type) {
        int count = 0;
        CellLayout cellLayout = mLauncher.getWorkspace().getCellLayout(0);
        for (int i = 0; i < cellLayout.getChildCount(); i++) {
            count += type.isInstance(cellLayout.getChildAt(i).getTag()) ? 1 : 0;
        }
        return count;
    }

    /**
     * Returns the first ShortcutIcon in depth-first order whose title text equals title, or null;
     * contentEquals compares the CharSequence without converting it to a String.
     */
    private ShortcutIcon findTitled(String title) {
        ArrayList<ShortcutIcon> icons = new ArrayList<>();
        collect(mLauncher.getWorkspace(), icons);
        for (ShortcutIcon icon : icons) {
            if (title.contentEquals(icon.getTitle().getText())) {
                return icon;
            }
        }
        return null;
    }

    @Test
    public void lockedLayoutKeepsItemsInPlace() {
        DefaultPrefManager.sInstance.setLockScreenCellsSwitchOn(true);
        ShortcutIcon mail = findIcon("com.example.mail");
        long down = touch(MotionEvent.ACTION_DOWN, center(mail), 0);
        idle(ViewConfiguration.getLongPressTimeout() + 50);
        touch(MotionEvent.ACTION_UP, center(mail), down);

        assertTrue(mLauncher.isInNormalEditing());
        assertFalse(mLauncher.getDragController().isDragging());
        assertEquals(mLauncher.getWorkspace().getCellLayout(0), mail.getParent());
        assertEquals(mLauncher.getString(R.string.edit_layout_locked), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchBarGadgetOpensTheSearchApp() throws Exception {
        ComponentName search = new ComponentName("com.google.android.googlequicksearchbox",
                "com.google.android.googlequicksearchbox.SearchActivity");
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(search);
        mLauncher.addItemFromWidgetPicker(GadgetFactory.getNoMtzInfo(GadgetFactory.ID_GLOBAL_SEARCH), -1, -1);
        idle(100);
        tap(center(mLauncher.findViewById(R.id.gadget_search_bar)));
        Intent started = null;
        for (int i = 0; i < 50 && started == null; i++) {
            Thread.sleep(20);
            idle(10);
            started = shadowOf(mApp).getNextStartedActivity();
        }
        assertEquals(search, started.getComponent());
    }

    @Test
    public void gadgetDroppedWhereNothingTakesItGoesBack() {
        mLauncher.addItemFromWidgetPicker(GadgetFactory.getNoMtzInfo(GadgetFactory.ID_GLOBAL_SEARCH), -1, -1);
        idle(100);
        View gadget = (View) mLauncher.findViewById(R.id.gadget_search_bar).getParent().getParent();
        int[] edge = new int[2];
        mDragLayer.getLocationInDragLayer(gadget, edge, true);
        edge[0] += 3;
        edge[1] += 3;
        long down = touch(MotionEvent.ACTION_DOWN, edge, 0);
        idle(ViewConfiguration.getLongPressTimeout() + 50);
        assertTrue(mLauncher.getDragController().isDragging());
        int[] middle = {mDragLayer.getWidth() / 2, mDragLayer.getHeight() / 2};
        touch(MotionEvent.ACTION_MOVE, middle, down);
        touch(MotionEvent.ACTION_UP, middle, down);
        idle(300);

        assertEquals(mLauncher.getWorkspace().getCellLayout(0), gadget.getParent());
        assertEquals(View.VISIBLE, gadget.getVisibility());
    }

    @Test
    public void homeMenuSwitchesAndRows() {
        longPress(freeSpot());
        tap(freeSpot());
        View menu = mLauncher.findViewById(R.id.launcher_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        idle(50);
        tap(center(menu.findViewById(R.id.menu_lock)));
        assertTrue(LauncherUtils.isScreenCellsLocked(mLauncher));
        tap(center(menu.findViewById(R.id.menu_auto_fill)));
        assertFalse(LauncherUtils.enableAutoFillEmpty(mLauncher));

        tap(center(mLauncher.findViewById(R.id.launcher_menu).findViewById(R.id.menu_more)));
        assertEquals(JumpRouter.HOME_SETTINGS_CLASS_NAME, shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, menu.getVisibility());

        mLauncher.showMenu(true);
        idle(50);
        tap(center(menu.findViewById(R.id.menu_trans_effect)));
        assertEquals(View.VISIBLE, mLauncher.findViewById(R.id.transition_effect_picker).getVisibility());
        mLauncher.onBackPressed();
        mLauncher.showMenu(true);
        idle(50);
        tap(center(menu.findViewById(R.id.menu_default_screen_preview)));
        assertEquals(View.VISIBLE, mLauncher.findViewById(R.id.default_screen_preview).getVisibility());
        mLauncher.onBackPressed();
        mLauncher.showMenu(true);
        idle(50);
        tap(center(menu.findViewById(R.id.menu_hide_apps)));
        idle(500);
        assertTrue(HideAppsLockUtils.isHideAppsOpen());
    }

    @Test
    public void clockGadgetShowsTheTimeAndOpensTheAlarms() {
        mLauncher.addItemFromWidgetPicker(GadgetFactory.getNoMtzInfo(GadgetFactory.ID_CLOCK), -1, -1);
        idle(100);
        TextView time = mLauncher.findViewById(R.id.clock_gadget_time);
        assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d"));
        tap(center((View) time.getParent()));
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(mApp).getNextStartedActivity().getAction());
    }

    /**
     * Tears the activity down through the controller and builds a new one, then refreshes
     * mDragLayer, since the old one belongs to the destroyed activity.
     */
    private void restart() throws Exception {
        mController.pause().stop().destroy();
        mController = Robolectric.buildActivity(Launcher.class).setup().visible();
        mLauncher = mController.get();
        StartApp.settle();
        mDragLayer = mLauncher.getDragLayer();
    }

    /**
     * Splits the layout's width, and its height minus the bottom padding, evenly by the device's
     * cell counts and offsets to the middle of a cell, scaled into drag-layer space. With width
     * 1000, 4 columns and scale 1, cellX 2 lands at loc[0] + 2.5 * 250 = loc[0] + 625.
     */
    private int[] cellCenter(CellLayout cellLayout, int cellX, int cellY) {
        int[] loc = new int[2];
        float scale = mDragLayer.getLocationInDragLayer(cellLayout, loc, true);
        float w = (float) cellLayout.getWidth() / DeviceConfig.getCellCountX();
        float h = (float) (cellLayout.getHeight() - cellLayout.getPaddingBottom()) / DeviceConfig.getCellCountY();
        return new int[]{(int) (loc[0] + (cellX + 0.5f) * w * scale), (int) (loc[1] + (cellY + 0.5f) * h * scale)};
    }

    /**
     * Adds the screen to the running workspace only, with no Screens row; the idle lets it be laid
     * out before its CellLayout is returned.
     */
    private CellLayout addScreen(long screenId) {
        mLauncher.getWorkspace().addScreen(screenId);
        idle(100);
        return mLauncher.getWorkspace().getCellLayoutById(screenId);
    }

    /**
     * The thumbnail strip is only checked while a drag is in progress; index matches screen order.
     */
    private View thumbnailOf(int screen) {
        ViewGroup strip = mLauncher.findViewById(R.id.workspace_thumbnails);
        assertEquals(View.VISIBLE, strip.getVisibility());
        return strip.getChildAt(screen).findViewById(R.id.thumbnail);
    }

    /**
     * Expects the row to exist: the result of moveToFirst is not checked before the column is
     * read.
     */
    private long screenIdInDatabase(long id) {
        Cursor c = mApp.getContentResolver().query(LauncherSettings.Favorites.getContentUri(id), null, null, null, null);
        try {
            c.moveToFirst();
            return c.getLong(c.getColumnIndexOrThrow(LauncherSettings.Favorites.SCREEN_ID));
        } finally {
            c.close();
        }
    }

    /**
     * A point of the first screen with no icon under it: its bottom-right cell.
     */
    private int[] freeSpot() {
        // With scale 1 and the layout at the origin, a 1080-wide layout gives x 1060, and y is 20
        // px above the bottom padding.
        CellLayout cellLayout = mLauncher.getWorkspace().getCellLayout(0);
        int[] loc = new int[2];
        float scale = mDragLayer.getLocationInDragLayer(cellLayout, loc, true);
        return new int[]{(int) (loc[0] + (cellLayout.getWidth() - 20) * scale),
                (int) (loc[1] + (cellLayout.getHeight() - cellLayout.getPaddingBottom() - 20) * scale)};
    }

    /**
     * Waits 50 ms past the long-press timeout so the long press fires before the UP arrives; the
     * trailing idle lets what the press opened settle.
     */
    private void longPress(int[] at) {
        long down = touch(MotionEvent.ACTION_DOWN, at, 0);
        idle(ViewConfiguration.getLongPressTimeout() + 50);
        touch(MotionEvent.ACTION_UP, at, down);
        idle(50);
    }

    /**
     * Holds past the tap timeout, which in the platform defaults is well under the long-press
     * timeout, so the press registers as a tap and not a long press.
     */
    private void tap(int[] at) {
        long down = touch(MotionEvent.ACTION_DOWN, at, 0);
        idle(ViewConfiguration.getTapTimeout() + 20);
        touch(MotionEvent.ACTION_UP, at, down);
        idle(10);
    }

    /**
     * Queries the favorites row by id; a null cursor or an empty result both count as missing.
     */
    private boolean rowExists(long id) {
        Cursor c = mApp.getContentResolver().query(LauncherSettings.Favorites.getContentUri(id), null, null, null, null);
        try {
            return c != null && c.moveToFirst();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * A downTime of 0 starts a new gesture stamped with the current uptime; the down time is
     * returned so MOVE and UP events can share it. Each event is recycled right after dispatch.
     */
    private long touch(int action, int[] at, long downTime) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(downTime == 0 ? now : downTime, now, action, at[0], at[1], 0);
        mDragLayer.dispatchTouchEvent(ev);
        ev.recycle();
        return downTime == 0 ? now : downTime;
    }

    /**
     * Takes the view's drag-layer position and adds half its width and height, without applying
     * the scale.
     */
    private int[] center(View v) {
        int[] loc = new int[2];
        mDragLayer.getLocationInDragLayer(v, loc, true);
        return new int[]{loc[0] + v.getWidth() / 2, loc[1] + v.getHeight() / 2};
    }

    /**
     * Runs the main looper shadow for that much virtual time, executing whatever is due in that
     * span.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Returns the first ShortcutIcon on the workspace whose tag is a ShortcutInfo for the package,
     * or null.
     */
    private ShortcutIcon findIcon(String pkg) {
        ArrayList<ShortcutIcon> icons = new ArrayList<>();
        collect(mLauncher.getWorkspace(), icons);
        for (ShortcutIcon icon : icons) {
            if (icon.getTag() instanceof ShortcutInfo && pkg.equals(((ShortcutInfo) icon.getTag()).getPackageName())) {
                return icon;
            }
        }
        return null;
    }

    /**
     * Depth-first search that stops at a ShortcutIcon and does not descend into it.
     */
    private static void collect(View v, ArrayList<ShortcutIcon> out) {
        if (v instanceof ShortcutIcon) {
            out.add((ShortcutIcon) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
