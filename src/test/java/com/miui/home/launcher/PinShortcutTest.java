/*
 * Tests three ways a shortcut reaches the launcher from outside: a pin request confirmed by
 * AddItemActivity, the card-screen bridge's lookup of an app's dynamic shortcuts, and the
 * install-shortcut broadcast. Results are checked in the favorites content provider by title and,
 * for the pin request, also in the workspace view tree. The tests that start a launcher first mark
 * the first-launch guide as shown, so the guide flow is treated as done.
 */
package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPinItemRequest;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Process;
import android.os.UserHandle;
import android.view.View;
import android.view.ViewGroup;

import com.DrataLin.moe.commonlib.interfaces.PersonalAssistantBridge;
import com.mi.android.dratalin.assistant.util.AssistHolderController;
import com.miui.home.launcher.data.pref.DefaultPrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PinShortcutTest {

    /**
     * Counts favorites rows whose title equals the given title, passing it as a bound selection
     * argument; returns 0 when there is no such row, and the finally block closes the cursor even
     * if getCount throws.
     */
    private static int countFavorites(Application app, String title) {
        Cursor c = app.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, null,
                LauncherSettings.BaseLauncherColumns.TITLE + "=?", new String[]{title}, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /**
     * Depth-first search that stops at the first ShortcutIcon whose title matches; it returns
     * false for a tree with no icons or no match.
     */
    private static boolean hasIcon(View v, String title) {
        if (v instanceof ShortcutIcon) {
            return title.contentEquals(((ShortcutIcon) v).getTitle().getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasIcon(((ViewGroup) v).getChildAt(i), title)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void pinRequestAddsTheShortcutToTheHomeScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DefaultPrefManager.sInstance.setIsFirstLaunchGuideShown();
        ComponentName mail = StartApp.installApp(app, "com.example.mail", "Mail");
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        StartApp.settle();

        ShortcutInfo shortcut = new ShortcutInfo.Builder(app, "compose").setShortLabel("Compose")
                .setActivity(mail).setIntent(new Intent(Intent.ACTION_SEND)).build();
        // A one-element array because the anonymous stub can only capture effectively final
        // locals; it records whether the launcher accepted the request.
        final boolean[] accepted = new boolean[1];
        // A local request binder that always reports itself valid, hands out the Compose shortcut
        // and records the accept call; it offers no widget info and no extras.
        IPinItemRequest inner = new IPinItemRequest.Stub() {
            public boolean isValid() {
                return true;
            }

            public boolean accept(Bundle options) {
                accepted[0] = true;
                return true;
            }

            public ShortcutInfo getShortcutInfo() {
                return shortcut;
            }

            public android.appwidget.AppWidgetProviderInfo getAppWidgetProviderInfo() {
                return null;
            }

            public Bundle getExtras() {
                return null;
            }
        };
        // The confirm-pin action carries the request wrapped as a PinItemRequest of type 1, which
        // is LauncherApps.PinItemRequest.REQUEST_TYPE_SHORTCUT.
        Intent intent = new Intent("android.content.pm.action.CONFIRM_PIN_SHORTCUT")
                .putExtra(LauncherApps.EXTRA_PIN_ITEM_REQUEST, new LauncherApps.PinItemRequest(inner, 1));
        Robolectric.buildActivity(AddItemActivity.class, intent).setup();
        // The favorites row is written off the main thread, so this polls up to 80 times at 25 ms
        // each (about 2 s) until it appears, then settles so the workspace binds it.
        for (int i = 0; i < 80 && countFavorites(app, "Compose") == 0; i++) {
            Thread.sleep(25);
        }
        StartApp.settle();

        assertTrue(accepted[0]);
        assertEquals(1, countFavorites(app, "Compose"));
        assertTrue(hasIcon(launcher.getWorkspace(), "Compose"));
    }

    @Test
    public void cardScreenBridgeListsAppShortcuts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DefaultPrefManager.sInstance.setIsFirstLaunchGuideShown();
        ComponentName mail = StartApp.installApp(app, "com.example.mail", "Mail");
        LauncherApps launcherApps = (LauncherApps) app.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        // LauncherApps answers shortcut queries only for a shortcut host, so the permission is
        // granted before the shortcut is added.
        shadowOf(launcherApps).setHasShortcutHostPermission(true);
        // The shortcut is built in Mail's package context so its package is com.example.mail, the
        // package the lookups below use.
        Context mailContext = app.createPackageContext(mail.getPackageName(), 0);
        shadowOf(launcherApps).addDynamicShortcut(new ShortcutInfo.Builder(mailContext, "compose").setShortLabel("Compose")
                .setActivity(mail).setIntent(new Intent(Intent.ACTION_SEND)).build());
        // The bridge is read only after a launcher has been set up.
        Robolectric.buildActivity(Launcher.class).setup();

        PersonalAssistantBridge bridge = AssistHolderController.getInstance().getPersonalBridge();
        UserHandle user = Process.myUserHandle();
        // The lookup is keyed by package, shortcut id and user; an id the app did not publish,
        // such as "other", gives false.
        assertTrue(bridge.hasShorcutItem(mail.getPackageName(), "compose", user));
        assertEquals("Compose", bridge.getShortcutTitle(mail.getPackageName(), "compose", user));
        assertFalse(bridge.hasShorcutItem(mail.getPackageName(), "other", user));
    }

    @Test
    public void installShortcutBroadcastAddsOnceOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The shortcut intent names a package that is not installed in this test, and only a name
        // and an intent are given.
        Intent data = new Intent(InstallShortcutReceiver.ACTION_INSTALL_SHORTCUT)
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW).setPackage("com.example.web"))
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "News");
        // The same broadcast is delivered twice with no launcher started; the second delivery must
        // not add a row, so exactly one favorite titled News is expected.
        new InstallShortcutReceiver().onReceive(app, data);
        new InstallShortcutReceiver().onReceive(app, data);
        assertEquals(1, countFavorites(app, "News"));
    }
}
