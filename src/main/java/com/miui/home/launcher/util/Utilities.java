/*
 * Static helpers with no state of their own apart from constants. They cover platform and version
 * flags, package and process queries, launcher activities across profiles, view coordinate and
 * colour math, and intents for the store, e-mail and alarms. The class also calls into the
 * launcher's content provider. Several helpers get their Context from
 * MainApplication.getInstance() rather than from a parameter, so they assume the application
 * object already exists.
 */
package com.miui.home.launcher.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.AlarmClock;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;
import android.widget.Toast;

import com.DrataLin.moe.commonlib.SystemUtil;
import com.DrataLin.moe.commonlib.util.NetworkUtils;
import com.miui.home.launcher.InstallShortcutReceiver;
import com.miui.home.launcher.ItemInfo;
import com.miui.home.launcher.LauncherSettings;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.shortcuts.ShortcutInfoCompat;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

public final class Utilities {
    private static final String TAG = "Launcher.Utilities";
    /**
     * Both flags are read once when the class loads.
     */
    public static final boolean ATLEAST_MARSHMALLOW = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    public static final boolean ATLEAST_PIE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;

    public static boolean isMiuiDefaultLauncher() {
        return SystemUtil.isMiuiDefaultLauncher();
    }

    public static boolean isMiuiSystem() {
        return SystemUtil.isMiuiSystem();
    }

    public static boolean isNotch() {
        return SystemUtil.isNotch();
    }

    public static boolean isAndroidGoVersion() {
        return SystemUtil.isAndroidGoVersion();
    }

    public static boolean isAtLeastM() {
        return ATLEAST_MARSHMALLOW;
    }

    public static boolean isAtLeastO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isRtl(Resources res) {
        return res.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isNetWorkAvailable(Context context) {
        return NetworkUtils.isNetWorkConnected(context);
    }

    /**
     * True in the process named after the package, false in its ":xxx" processes.
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // When the process list can't be read, or this pid isn't in it, the method answers true.
        if (processes == null) {
            return true;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                // A secondary process is named "package:suffix", so only the main process name
                // equals the package name.
                return context.getPackageName().equals(info.processName);
            }
        }
        return true;
    }

    public static boolean isPackageExistAndEnable(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return info.enabled;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isSystemPackage(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isScreenLockOpen(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // True only for a secure keyguard (PIN, pattern or password); false when the service is
        // unavailable.
        return km != null && km.isKeyguardSecure();
    }

    public static void showImprovedToast(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    /**
     * Trims ordinary and no-break spaces at both ends.
     */
    public static String trim(CharSequence s) {
        if (s == null) {
            return null;
        }
        return s.toString().replaceAll("^[\\s\\u00A0]+|[\\s\\u00A0]+$", "");
    }

    public static ComponentName getComponentName(Intent intent) {
        // MATCH_DEFAULT_ONLY limits the result to activities in the default category; null when
        // nothing resolves.
        ResolveInfo info = MainApplication.getInstance().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null || info.activityInfo == null) {
            return null;
        }
        return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }

    /**
     * Launcher activities of every profile of this device user.
     */
    public static List<LauncherActivityInfo> getAllApps() {
        return getAppLauncherActivityInfo(null);
    }

    public static List<LauncherActivityInfo> getAppLauncherActivityInfo(String packageName) {
        Context context = MainApplication.getInstance();
        LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        List<LauncherActivityInfo> result = new ArrayList<>();
        // A null packageName lists every package; results from each profile are appended one
        // profile after another.
        for (UserHandle user : ((UserManager) context.getSystemService(Context.USER_SERVICE)).getUserProfiles()) {
            result.addAll(launcherApps.getActivityList(packageName, user));
        }
        return result;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the framework has no such dimen, so the height falls back
        // to 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getTopStatusBarPaddingTopOffset(Context context) {
        // Notch devices get no offset; others are pushed down by the full status bar height.
        return isNotch() ? 0 : getStatusBarHeight(context);
    }

    public static int pxFromDp(float size, DisplayMetrics metrics) {
        // Rounded to whole pixels, e.g. 8dp at density 2.75 gives 22px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, metrics));
    }

    public static void closeFileSafely(Closeable file) {
        if (file != null) {
            try {
                file.close();
            } catch (Exception e) {
                // A close failure is logged and swallowed, so callers can use this in finally
                // blocks.
                Slogger.w(TAG, "close failed: " + e);
            }
        }
    }

    public static ItemInfo[] extractItemInfo(View[] views) {
        ItemInfo[] infos = new ItemInfo[views.length];
        for (int i = 0; i < views.length; i++) {
            // Each view's tag must be an ItemInfo or the cast throws; a null tag gives a null
            // entry.
            infos[i] = (ItemInfo) views[i].getTag();
        }
        return infos;
    }

    /**
     * Location of the descendant's top-left (or its centre with center true) in the ancestor's
     * coordinates, written into coord; returns the accumulated scale.
     */
    public static float getDescendantCoordRelativeToAncestor(View descendant, View ancestor, int[] coord, boolean includeRootScroll, boolean center) {
        // coord is read as a point inside the descendant and overwritten with the result.
        float[] pt = {coord[0], coord[1]};
        if (center) {
            // With center set, half the width and height are added, e.g. coord (0,0) on a 100x40
            // view starts at (50,20).
            pt[0] += descendant.getWidth() / 2f;
            pt[1] += descendant.getHeight() / 2f;
        }
        float scale = 1.0f;
        View v = descendant;
        // Stops at the ancestor, or at the root when the ancestor isn't on the parent chain.
        while (v != ancestor && v != null) {
            // The descendant's own scroll is applied only if includeRootScroll is set; every view
            // above it always has its scroll applied.
            if (v != descendant || includeRootScroll) {
                pt[0] -= v.getScrollX();
                pt[1] -= v.getScrollY();
            }
            // Applies the view's transform (translation, scale, rotation) before its position in
            // the parent is added.
            v.getMatrix().mapPoints(pt);
            pt[0] += v.getLeft();
            pt[1] += v.getTop();
            // Only the horizontal scale is accumulated into the returned factor.
            scale *= v.getScaleX();
            ViewParent parent = v.getParent();
            v = parent instanceof View ? (View) parent : null;
        }
        coord[0] = Math.round(pt[0]);
        coord[1] = Math.round(pt[1]);
        return scale;
    }

    public static Intent getDeskClockTabActivityIntent() {
        return new Intent(AlarmClock.ACTION_SHOW_ALARMS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * The wallpaper's average colour, taken from a 1x1 scale-down.
     */
    public static int getFastBlurColor(Drawable drawable) {
        if (drawable == null) {
            return Color.BLACK;
        }
        // Drawing the drawable into a single pixel makes the scaler blend its content down to one
        // colour.
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, 1, 1);
        drawable.draw(canvas);
        return bitmap.getPixel(0, 0);
    }

    /**
     * Draws the top colour over the base colour (source-over).
     */
    public static int addTwoColor(int base, int top) {
        // Example: base opaque black and top 0x80FFFFFF give a = 128/255, each channel
        // round(255*a) = 128, so the result is 0xFF808080.
        float a = Color.alpha(top) / 255f;
        int r = Math.round(Color.red(top) * a + Color.red(base) * (1 - a));
        int g = Math.round(Color.green(top) * a + Color.green(base) * (1 - a));
        int b = Math.round(Color.blue(top) * a + Color.blue(base) * (1 - a));
        // Alpha is the larger of the two, not a composited alpha.
        return Color.argb(Math.max(Color.alpha(base), Color.alpha(top)), r, g, b);
    }

    public static String getVersionName(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package yields an empty name rather than null.
            return "";
        }
    }

    public static int getVersionCode(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package yields 0.
            return 0;
        }
    }

    public static void openAppDetailInGP(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.setPackage("com.android.vending");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Tries the Play Store app first via a market: link restricted to its package.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Fallback clears the package so any handler of the web link can open it; this second
            // start is not inside the try, so its failure reaches the caller.
            intent.setPackage(null);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            context.startActivity(intent);
        }
    }

    public static void sendEmail(String address, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Context context = MainApplication.getInstance();
        // Started from the application context, so the chooser needs FLAG_ACTIVITY_NEW_TASK as
        // well as the inner intent.
        context.startActivity(Intent.createChooser(intent, subject).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void setSystemUiVisibility(Activity activity) {
        // Lets the content lay out behind the status bar while keeping insets stable across bar
        // visibility changes.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    // settings, prompts and background

    /**
     * Before the launcher database file is copied for a backup.
     */
    public static void tryToFillBackDataBase(Context context) {
        // A provider call by method name on the favorites URI; the returned Bundle is ignored.
        context.getContentResolver().call(LauncherSettings.Favorites.CONTENT_URI,
                LauncherSettings.Methods.METHOD_CALL_FILLBACK_DATABASE, null, null);
    }

    /**
     * The install request for a deep shortcut, in the form InstallShortcutReceiver reads.
     */
    public static Intent makeInstallShortcutIntent(ShortcutInfoCompat info) {
        // The shortcut label is converted to a plain String, so styling on it is dropped.
        return new Intent(InstallShortcutReceiver.ACTION_INSTALL_SHORTCUT)
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, info.makeIntent())
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, info.getShortLabel().toString());
    }
}
