/*
 * Runs the launcher under Robolectric to check two workspace behaviours. One is the local
 * broadcast sent when a swipe enters or leaves the minus screen. The other is the wallpaper x
 * offset that each stored scroll type produces as the workspace scrolls. A shadow of
 * `WallpaperManager` stores the last offset the workspace sets in a static field. The `swipe`
 * helper sends a short horizontal drag made of five evenly spaced steps.
 */
package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorkspaceTest {
    /**
     * Runs both before and after each test, so every launcher built here creates a fresh
     * `LauncherAppState` instead of reusing the static one from an earlier test.
     */
    @Before
    @After
    public void resetAppState() {
        ReflectionHelpers.setStaticField(LauncherAppState.class, "sInstance", null);
    }

    @Test
    public void swipingOntoAndOffTheMinusScreenIsAnnounced() throws Exception {
        StartApp.installApp(RuntimeEnvironment.getApplication(), "com.example.mail", "Mail");
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().visible().get();
        Workspace workspace = launcher.getWorkspace();
        // The minus screen is attached before `settle`, so the page layout that follows already
        // includes it.
        workspace.setMinusScreen(new View(launcher));
        StartApp.settle();
        // Collects the `leavePersonalAssistant` extra of each broadcast, in the order the
        // broadcasts arrive.
        final ArrayList<Boolean> leaves = new ArrayList<>();
        LocalBroadcastManager.getInstance(launcher).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                leaves.add(intent.getBooleanExtra("leavePersonalAssistant", false));
            }
        }, new IntentFilter("miui.intent.action.MINUS_SCREEN_UPDATE_dratalin"));

        // Dragging from 10% to 90% of the width pulls in the page on the left, which is index -1,
        // the minus screen.
        swipe(workspace, 0.1f, 0.9f);
        assertEquals(-1, workspace.getCurrentScreenIndex());
        swipe(workspace, 0.9f, 0.1f);
        // Settling after the second swipe lets the scroll back to page 0 finish and its broadcast
        // arrive.
        StartApp.settle();

        assertEquals(0, workspace.getCurrentScreenIndex());
        assertEquals(2, leaves.size());
        // Entering the minus screen is reported as false, and leaving it as true.
        assertEquals(false, leaves.get(0));
        assertEquals(true, leaves.get(1));
    }

    /** Keeps the wallpaper offset the home screen last set. */
    @Implements(WallpaperManager.class)
    public static class ShadowWallpaperOffsets extends ShadowWallpaperManager {
        /**
         * Static so the test can read it without a handle on the shadow instance; it keeps
         * whatever value the last call wrote.
         */
        static float sOffsetX;

        @Implementation
        protected void setWallpaperOffsets(IBinder windowToken, float xOffset, float yOffset) {
            // Only the x offset is recorded; the token and the y offset are ignored.
            sOffsetX = xOffset;
        }
    }

    @Test
    @Config(shadows = ShadowWallpaperOffsets.class)
    public void wallpaperFollowsTheStoredScrollType() throws Exception {
        // The activity is not made visible here; the layout done by `setup` and `settle` gives the
        // workspace the width this test needs.
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        StartApp.settle();
        Workspace workspace = launcher.getWorkspace();
        // This is the scroll x of the last page. For example, 3 children that are 1080 wide give 2
        // × 1080 = 2160.
        int last = (workspace.getChildCount() - 1) * workspace.getWidth();
        // Follow theme: the wallpaper moves with the pages, card screen to last home screen.
        workspace.scrollTo(0, 0);
        assertEquals(0f, ShadowWallpaperOffsets.sOffsetX, 0f);
        workspace.scrollTo(last, 0);
        assertEquals(1f, ShadowWallpaperOffsets.sOffsetX, 0f);

        // `commit` writes the preference at once, so the very next `scrollTo` already uses the
        // centre type.
        PreferenceManager.getDefaultSharedPreferences(launcher).edit().putString(LauncherPreferenceActivity.WALLPAPER_SCROLL_TYPE,
                LauncherPreferenceActivity.WALLPAPER_SCROLL_TYPE_CENTER).commit();
        workspace.scrollTo(0, 0);
        // With the centre type the offset stays at 0.5 even at scroll 0.
        assertEquals(0.5f, ShadowWallpaperOffsets.sOffsetX, 0f);
        PreferenceManager.getDefaultSharedPreferences(launcher).edit().putString(LauncherPreferenceActivity.WALLPAPER_SCROLL_TYPE,
                LauncherPreferenceActivity.WALLPAPER_SCROLL_TYPE_NONE).commit();
        workspace.scrollTo(last, 0);
        // With no scrolling the offset is also 0.5, here at the last page.
        assertEquals(0.5f, ShadowWallpaperOffsets.sOffsetX, 0f);
    }

    /**
     * Sends a down at `fromX` of the view's width, four moves spaced 10 ms apart and an up at 50
     * ms, all at half the height. For 0.1 to 0.9 the moves land at 0.3, 0.5, 0.7 and 0.9 of the
     * width.
     */
    private static void swipe(View v, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() * fromX, y, 0));
        for (int i = 1; i <= 4; i++) {
            // `i / 4` divides a float product by an int, so the step stays fractional; i = 2 gives
            // the midpoint.
            float x = v.getWidth() * (fromX + (toX - fromX) * i / 4);
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() * toX, y, 0));
    }
}
