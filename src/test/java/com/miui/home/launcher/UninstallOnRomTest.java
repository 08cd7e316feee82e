/*
 * Drives a drag of a home-screen icon onto the uninstall drop target with the home product system
 * property set to `SystemUtil.POCO_PACKAGE_NAME`. It checks that the launcher opens its own
 * uninstall panel instead of starting an activity, and that Cancel puts the icon back on the first
 * page. `dispatch`, `center` and `idle` build one touch gesture in drag-layer coordinates and run
 * the main looper's delayed work between steps.
 */
package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.DrataLin.moe.commonlib.SystemUtil;
import com.miui.home.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;

/**
 * On the ROM, where this is the default launcher, uninstalling goes through the launcher's own
 * panel instead of the system uninstaller.
 */
@RunWith(RobolectricTestRunner.class)
public class UninstallOnRomTest {
    /**
     * Clears the property and reloads `SystemUtil`'s cached values, so tests that run later see
     * the stock device again.
     */
    @After
    public void tearDown() {
        ShadowSystemProperties.override("ro.miui.product.home", "");
        SystemUtil.initDefaultValue();
    }

    @Test
    public void dropOnUninstallOpensThePanelAndCancelPutsTheAppBack() throws Exception {
        // `initDefaultValue` must follow the override, because `SystemUtil` reads the property
        // into its defaults only then.
        ShadowSystemProperties.override("ro.miui.product.home", SystemUtil.POCO_PACKAGE_NAME);
        SystemUtil.initDefaultValue();
        Application app = RuntimeEnvironment.getApplication();
        StartApp.installApp(app, "com.example.mail", "Mail");
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().visible().get();
        StartApp.settle();
        DragLayer dragLayer = launcher.getDragLayer();
        // Cell (0,0) holds the first-run recommend folder.
        View mail = launcher.getWorkspace().getCellLayout(0).getChildAt(1);
        // The tag is kept so the panel row and the restored icon can be matched against this same
        // object.
        ShortcutInfo info = (ShortcutInfo) mail.getTag();

        // Every event reuses this down time, so the down, move and up belong to one gesture.
        long down = SystemClock.uptimeMillis();
        dispatch(dragLayer, down, MotionEvent.ACTION_DOWN, center(dragLayer, mail));
        // Running the looper past the long-press timeout, plus 50 ms of margin, fires the long
        // press that starts the drag.
        idle(ViewConfiguration.getLongPressTimeout() + 50);
        // The target's centre is taken after the long press, once the drop target bar shows for
        // the drag.
        int[] to = center(dragLayer, launcher.getDropTargetBar().getUninstallDropTarget());
        dispatch(dragLayer, down, MotionEvent.ACTION_MOVE, to);
        dispatch(dragLayer, down, MotionEvent.ACTION_UP, to);
        // The extra second lets the drop animation and the panel's opening finish before the
        // checks.
        idle(1000);

        // A null here means no activity was started, so the system uninstaller was not used.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(launcher.getDropTargetBar().isUninstallDialogShowing());
        ViewGroup items = launcher.findViewById(R.id.uninstall_dialog_items);
        assertEquals(1, items.getChildCount());
        assertEquals(info, items.getChildAt(0).getTag());

        // Cancel must empty the panel and hand the icon view back to the workspace's first cell
        // layout.
        launcher.findViewById(R.id.uninstall_dialog_cancel).performClick();
        idle(1000);
        assertEquals(0, items.getChildCount());
        assertNotNull(info.getBuddyIconView());
        assertEquals(launcher.getWorkspace().getCellLayout(0), info.getBuddyIconView().getParent());
    }

    /**
     * Builds one event at the current uptime for the gesture that began at `down`, sends it
     * through the normal dispatch path and then recycles it.
     */
    private static void dispatch(View target, long down, int action, int[] at) {
        MotionEvent ev = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0], at[1], 0);
        target.dispatchTouchEvent(ev);
        ev.recycle();
    }

    /**
     * Maps the view's top-left corner into drag-layer coordinates and adds half its size; a 100×80
     * view at (40, 200) gives (90, 240).
     */
    private static int[] center(DragLayer dragLayer, View v) {
        int[] loc = new int[2];
        dragLayer.getLocationInDragLayer(v, loc, true);
        return new int[]{loc[0] + v.getWidth() / 2, loc[1] + v.getHeight() / 2};
    }

    /**
     * Advances the main looper's clock by `ms`, running every task posted for that window.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
