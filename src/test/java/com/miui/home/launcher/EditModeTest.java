package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

/**
 * Edit mode driven by touches on the drag layer: long presses, drags onto the drop bar.
 */
@RunWith(RobolectricTestRunner.class)
public class EditModeTest {
    private Application mApp;
    private Launcher mLauncher;
    private DragLayer mDragLayer;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        StartApp.installApp(mApp, "com.example.mail", "Mail");
        StartApp.installApp(mApp, "com.example.notes", "Notes");
        StartApp.installApp(mApp, "com.example.maps", "Maps");
        mLauncher = Robolectric.buildActivity(Launcher.class).setup().visible().get();
        StartApp.settle();
        mDragLayer = mLauncher.getDragLayer();
    }

    @Test
    public void longPressOnAnIconEntersEditModeAndDropOnDeleteRemovesIt() {
        ShortcutIcon mail = findIcon("com.example.mail");
        ShortcutInfo info = (ShortcutInfo) mail.getTag();
        int[] from = center(mail);
        long down = touch(MotionEvent.ACTION_DOWN, from, 0);
        idle(ViewConfiguration.getLongPressTimeout() + 50);
        assertTrue(mLauncher.isInEditing());
        assertTrue(mLauncher.getDragController().isDragging());
        assertNull(mail.getParent());

        View delete = mLauncher.getDropTargetBar().getDeleteDropTarget();
        assertEquals(View.VISIBLE, delete.getVisibility());
        idle(50);
        int[] to = center(delete);
        touch(MotionEvent.ACTION_MOVE, to, down);
        touch(MotionEvent.ACTION_UP, to, down);
        idle(300);

        assertFalse(mLauncher.getDragController().isDragging());
        assertNull(findIcon("com.example.mail"));
        assertFalse(rowExists(info.id));
        assertNotNull(findIcon("com.example.notes"));
    }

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

    private long touch(int action, int[] at, long downTime) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(downTime == 0 ? now : downTime, now, action, at[0], at[1], 0);
        mDragLayer.dispatchTouchEvent(ev);
        ev.recycle();
        return downTime == 0 ? now : downTime;
    }

    private int[] center(View v) {
        int[] loc = new int[2];
        mDragLayer.getLocationInDragLayer(v, loc, true);
        return new int[]{loc[0] + v.getWidth() / 2, loc[1] + v.getHeight() / 2};
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private ShortcutIcon findIcon(String pkg) {
        ArrayList<ShortcutIcon> icons = new ArrayList<>();
        collect(mLauncher.getWorkspace(), icons);
        for (ShortcutIcon icon : icons) {
            if (pkg.equals(((ShortcutInfo) icon.getTag()).getPackageName())) {
                return icon;
            }
        }
        return null;
    }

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
