/*
 * Runs one launcher start as a Robolectric test on a fixed Indian-locale xxhdpi device and saves
 * what it shows. It installs six sample apps, picks the activity from the start system property,
 * then builds and settles it. It draws the decor view over a solid backdrop into
 * target/start/screen.png and writes the visible view tree, with screen bounds, to
 * target/start/views.txt. A StubServer runs for the whole start and is stopped in a finally block
 * even when the run throws. installApp and settle are static so the launcher tests reuse them to
 * register fake apps and to let background loaders deliver results.
 */
package com.miui.home.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IncrementalStatesInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.DrataLin.moe.commonlib.SystemUtil;
import com.mi.android.dratalin.assistant.ShadowDeviceMemory;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;

import server.StubServer;

/**
 * Start runner, not a test: does the host's part of a start. Installs a few apps on the device
 * Robolectric stands for (Indian locale, where the news feed is served), lets Robolectric create
 * the manifest's Application, starts the HOME activity (or the one -Dstart names, by class or
 * intent action), and writes target/start/screen.png and target/start/views.txt. The servers'
 * stand-in (StubServer) answers during the run.
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dstart=...]
 * -Dstart=cards starts HOME on an Indian-region ROM device and swipes onto the card screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "en-rIN-w411dp-h891dp-xxhdpi", shadows = ShadowDeviceMemory.class)
public class StartApp {
    /**
     * Package and label pairs; each becomes one app with a single .MainActivity launcher activity.
     */
    static final String[][] SAMPLE_APPS = {
            {"com.example.mail", "Mail"}, {"com.example.camera", "Camera"}, {"com.example.clock", "Clock"},
            {"com.example.notes", "Notes"}, {"com.example.music", "Music"}, {"com.example.maps", "Maps"},
    };

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        try {
            run();
        } finally {
            server.stop();
        }
    }

    private void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String[] sample : SAMPLE_APPS) {
            installApp(app, sample[0], sample[1]);
        }
        // An empty property means HOME, "cards" means HOME with region overrides, and anything
        // else is an activity class name or an intent action.
        String start = System.getProperty("start", "");
        boolean cards = "cards".equals(start);
        if (cards) {
            // an Indian-region ROM device, where every card shows
            ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
            ShadowSystemProperties.override("ro.miui.region", "IN");
            SystemUtil.initDefaultValue();
        }
        // An activity class in the assistant package starts only after a launcher has been built
        // and settled.
        if (start.startsWith("com.mi.android.dratalin.assistant.")) {
            // a card-screen page: it is opened from the card screen, which runs in home, so home runs first
            Robolectric.buildActivity(Launcher.class).setup().visible();
            settle();
        }
        // activityClass and startIntent read the same property, so the activity class and the
        // intent agree.
        Activity activity = Robolectric.buildActivity(activityClass(app, start), startIntent(app))
                .setup().visible().get();
        settle();
        if (cards) {
            // Swipes the workspace with the fractions 0.1 and 0.9 and then advances the main
            // looper's clock by one second, so posts delayed up to that long run before the screen
            // is saved.
            LauncherCardScreenTest.swipe(((Launcher) activity).getWorkspace(), 0.1f, 0.9f);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            settle();
        }
        // A finishing activity's result code is printed, along with the shortcut name and intent
        // when a result intent exists.
        if (activity.isFinishing()) {
            // an activity that only answers its caller, such as a create-shortcut request
            Intent result = shadowOf(activity).getResultIntent();
            System.out.println("finished with result " + shadowOf(activity).getResultCode() + (result == null ? "" : ": "
                    + result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME) + " " + result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)));
        }
        File dir = new File("target/start");
        dir.mkdirs();
        View root = activity.getWindow().getDecorView();
        // Math.max(1, ...) keeps both sides at least 1, since createBitmap throws on a zero width
        // or height, such as a decor view that was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // the wallpaper behind a launcher's window: a plain colour on this host
        canvas.drawColor(Color.rgb(0x2E, 0x4A, 0x62));
        // Drawn after the backdrop colour, so the colour shows only where the window is
        // transparent.
        root.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter out = new PrintWriter(new File(dir, "views.txt"), "UTF-8")) {
            // The screen rect is the decor view's size, so views lying wholly outside it are left
            // out of the dump.
            dumpViews(root, 0, new Rect(0, 0, root.getWidth(), root.getHeight()), out);
        }
        System.out.println("started " + activity.getClass().getName() + "; wrote " + dir.getAbsolutePath() + "/screen.png and views.txt");
    }

    /**
     * Installs an app with one launcher activity, pkg + ".MainActivity", in the package manager
     * and in LauncherApps.
     */
    static ComponentName installApp(Context context, String pkg, String label) {
        // For example, ("com.example.mail", "Mail") registers
        // com.example.mail/com.example.mail.MainActivity with the label Mail.
        return installApp(context, new ComponentName(pkg, pkg + ".MainActivity"), label);
    }

    /**
     * Registers the activity three times: as part of an installed package, as an activity with a
     * MAIN/LAUNCHER filter so package-manager queries find it, and as a LauncherActivityInfo for
     * the current user in the shadow LauncherApps.
     */
    static ComponentName installApp(Context context, ComponentName component, String label) {
        String pkg = component.getPackageName();
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = pkg;
        appInfo.name = label;
        appInfo.nonLocalizedLabel = label;
        appInfo.enabled = true;
        ActivityInfo activityInfo = new ActivityInfo();
        activityInfo.packageName = pkg;
        activityInfo.name = component.getClassName();
        activityInfo.nonLocalizedLabel = label;
        activityInfo.applicationInfo = appInfo;
        activityInfo.exported = true;
        activityInfo.enabled = true;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pkg;
        packageInfo.applicationInfo = appInfo;
        shadowOf(context.getPackageManager()).installPackage(packageInfo);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, filter);
        // The incremental state is not loading with progress 1, so the app counts as fully
        // installed.
        LauncherActivityInfoInternal internal = new LauncherActivityInfoInternal(activityInfo,
                new IncrementalStatesInfo(false, 1f, 0), Process.myUserHandle());
        // LauncherActivityInfo's constructor is not public API, so it is called by reflection.
        LauncherActivityInfo info = ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                ClassParameter.from(Context.class, context), ClassParameter.from(LauncherActivityInfoInternal.class, internal));
        shadowOf((LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE)).addActivity(Process.myUserHandle(), info);
        return component;
    }

    /**
     * Runs the main looper while background loaders post their results.
     */
    static void settle() throws InterruptedException {
        // Forty rounds of idle plus a 25 ms sleep, about one second of wall time; each idle runs
        // only what is queued on the main looper, and the sleeps give other threads time to post
        // more.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    private static Intent startIntent(Context context) {
        String start = System.getProperty("start", "");
        // HOME is limited to this app's package, so the intent resolves to this app's own home
        // activity.
        if (start.isEmpty() || start.equals("cards")) {
            return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setPackage(context.getPackageName());
        }
        // A name is taken as a class when it has a dot, is not all upper case and loads as an
        // Activity; "com.miui.home.launcher.Launcher" gives an explicit intent, while
        // "android.settings.HOME_SETTINGS" fails the class check and falls through to an action.
        if (start.contains(".") && !start.equals(start.toUpperCase()) && isClass(start)) {
            return new Intent().setClassName(context, start);
        }
        // Anything else is used as an action, limited to this package.
        return new Intent(start).setPackage(context.getPackageName());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Context context, String start) throws ClassNotFoundException {
        // A loadable activity class name is used as it is; otherwise the intent is resolved
        // against the package manager and the matched activity's class is loaded.
        if (!start.isEmpty() && isClass(start)) {
            return (Class<? extends Activity>) Class.forName(start);
        }
        ResolveInfo info = context.getPackageManager().resolveActivity(startIntent(context), 0);
        // Null when no activity matches, for example an action that no manifest entry declares.
        if (info == null) {
            throw new IllegalArgumentException("no activity in the manifest for " + startIntent(context));
        }
        return (Class<? extends Activity>) Class.forName(info.activityInfo.name);
    }

    /**
     * Returns false both for names that do not load and for classes that are not activities.
     */
    private static boolean isClass(String name) {
        try {
            return Activity.class.isAssignableFrom(Class.forName(name));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Writes one line per visible on-screen view: two spaces per depth, the simple class name, the
     * id, any text and the screen bounds.
     */
    private static void dumpViews(View v, int depth, Rect screen, PrintWriter out) {
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        Rect bounds = new Rect(loc[0], loc[1], loc[0] + v.getWidth(), loc[1] + v.getHeight());
        // Returning here also drops the whole subtree of a hidden or off-screen view.
        if (v.getVisibility() != View.VISIBLE || !Rect.intersects(bounds, screen)) {
            return;
        }
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            line.append("  ");
        }
        line.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            // getResourceEntryName throws for an id with no resource entry, such as a generated
            // one, and the raw number is written instead.
            try {
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Exception e) {
                line.append(" #").append(v.getId());
            }
        }
        // Empty text is left off the line.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
        }
        line.append(' ').append(bounds.toShortString());
        out.println(line);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dumpViews(((ViewGroup) v).getChildAt(i), depth + 1, screen, out);
            }
        }
    }
}
