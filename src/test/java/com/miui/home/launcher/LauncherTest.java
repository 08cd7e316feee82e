/*
 * Drives the launcher activity under Robolectric with native graphics to check that installed apps
 * appear and launch. It installs two fake apps, starts the launcher and walks the workspace view
 * tree for shortcut icons. It then taps the Mail icon and checks that Mail's activity is started.
 * The static app-state singleton is cleared before and after each test, so a launcher built by one
 * test does not carry its state into the next.
 */
package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {
    /**
     * Runs both before and after each test; setting sInstance to null by reflection makes the next
     * launcher start build its app state afresh.
     */
    @Before
    @After
    public void resetAppState() {
        ReflectionHelpers.setStaticField(LauncherAppState.class, "sInstance", null);
    }

    @Test
    public void startShowsInstalledAppsAndTapLaunches() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApplication);
        ComponentName mail = StartApp.installApp(app, "com.example.mail", "Mail");
        StartApp.installApp(app, "com.example.notes", "Notes");
        // setup() runs create, start and resume, and visible() attaches the window so the
        // workspace views are laid out.
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().visible().get();
        // Lets background loaders post the app list to the main thread before the view tree is
        // read.
        StartApp.settle();

        ArrayList<ShortcutIcon> icons = new ArrayList<>();
        collectIcons(launcher.getWorkspace(), icons);
        ShortcutIcon mailIcon = null;
        for (ShortcutIcon icon : icons) {
            // contentEquals is used because getText returns a CharSequence that need not be a
            // String.
            if ("Mail".contentEquals(icon.getTitle().getText())) {
                mailIcon = icon;
            }
        }
        // The first-run recommend folder and the two apps.
        assertEquals(3, icons.size());
        assertNotNull(mailIcon);

        // The click goes through the icon's own handler; the shadow application records the
        // started intent instead of launching anything.
        mailIcon.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(mail, started.getComponent());
    }

    /**
     * Depth-first walk that adds each ShortcutIcon below v in child order; it does not look inside
     * a ShortcutIcon, and views that are neither icons nor groups are skipped.
     */
    private static void collectIcons(View v, ArrayList<ShortcutIcon> out) {
        if (v instanceof ShortcutIcon) {
            out.add((ShortcutIcon) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectIcons(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
