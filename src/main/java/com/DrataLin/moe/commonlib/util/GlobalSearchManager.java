/*
 * Launches a search or browser screen and returns an int code naming the path that succeeded.
 * startSearchActivity first tries a URI from remote config. When that yields SEARCH_NONE it runs a
 * local chain: on MIUI the Xiaomi browser search action, otherwise the Google search box, which
 * falls back to a system browser. The codes are the config key, 2 for the Xiaomi browser, 1 for
 * the Google search box, 3 for the system browser, or SEARCH_NONE when nothing started.
 * PackageManager helpers check installs and intent resolution along the way.
 */
package com.DrataLin.moe.commonlib.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.DrataLin.moe.commonlib.CommonLogger;
import com.DrataLin.moe.commonlib.SystemUtil;
import com.DrataLin.moe.commonlib.config.RemoteConfig;
import com.DrataLin.moe.commonlib.config.RemoteConfigConstant;

import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.List;

public class GlobalSearchManager {

    /**
     * Returned when no screen was started; a remote config key must also be greater than this to
     * be used.
     */
    public static final int SEARCH_NONE = -1;

    private static final String TAG = "GlobalSearchManager";

    private static final String XIAOMI_BROWSER_PKGNAME = "com.android.browser";

    private static final String CHROME_BROWSER_PKGNAME = "com.android.chrome";

    private static final String GOOGLE_SEARCH_BOX_PACKAGENAME = "com.google.android.googlequicksearchbox";

    private static final String GOOGLE_SEARCH_BOX_CLASSNAME = ".SearchActivity";

    private static final String ACTION_XIAOMI_BROWER = "com.android.browser.browser_search";

    /**
     * A null intent short-circuits before PackageManager is touched, so startSearchActivityByUri
     * can pass the result of a failed parse here.
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        return intent != null && context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    /**
     * Builds an explicit intent for name; an empty match list means the component is not present.
     */
    public static boolean isActivityExist(Context context, ComponentName name) {
        Intent intent = new Intent();
        intent.setComponent(name);
        return context.getPackageManager().queryIntentActivities(intent, 0).size() != 0;
    }

    /**
     * Returns false for a null or empty name without querying; a NameNotFoundException is logged
     * and also yields false.
     */
    public static boolean isInstall(Context context, String packageName) {
        boolean installed = false;
        if (!TextUtils.isEmpty(packageName)) {
            PackageManager packageManager = context.getApplicationContext().getPackageManager();

            try {
                if (packageManager.getPackageInfo(packageName, 0) != null) {
                    installed = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                CommonLogger.e(TAG, "isInstall: ");
            }
        }
        return installed;
    }

    /**
     * Checks the FLAG_SYSTEM bit of the owning application, used to prefer preinstalled handlers
     * when several activities match.
     */
    private static boolean isSystemApp(ResolveInfo info) {
        return (info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * The launch is the last test in the condition, so it only runs for a parsed config with a url
     * and a key above SEARCH_NONE. For example, key 5 with a launchable url returns 5, while key
     * -1 or a failed launch returns SEARCH_NONE.
     */
    private static int startCloundSearchConfig(Context context) {
        String json = RemoteConfig.mInstance.getString(RemoteConfigConstant.COMMON_SEARCH_CONFIG);
        if (TextUtils.isEmpty(json)) return SEARCH_NONE;
        SearchConfig config = GsonUtil.GsonToBean(json, SearchConfig.class);
        if (config == null || TextUtils.isEmpty(config.url) || config.key <= SEARCH_NONE || !startSearchActivityByUri(context, config.url, config.pkg))
            return SEARCH_NONE;
        return config.key;
    }

    /**
     * Pins the view intent to the Xiaomi browser on MIUI or to Chrome when installed. If more than
     * one activity still matches, the first system app replaces the package; with zero or one
     * match the intent is sent unchanged. An ActivityNotFoundException is not caught here and
     * reaches the caller.
     */
    private static void startDefaultBrowserByUri(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        if (SystemUtil.isMiuiSystem()) {
            intent.setPackage(XIAOMI_BROWSER_PKGNAME);
        } else if (isInstall(context, CHROME_BROWSER_PKGNAME)) {
            intent.setPackage(CHROME_BROWSER_PKGNAME);
        }
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        if (list != null && list.size() > 1) {
            Iterator<ResolveInfo> it = list.iterator();
            while (it.hasNext()) {
                ResolveInfo res = it.next();
                if (isSystemApp(res)) {
                    intent.setPackage(res.activityInfo.packageName);
                    break;
                }
            }
        }
        // setFlags replaces any existing flags; NEW_TASK is needed because the context may not be
        // an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Among several handlers the first system app wins, otherwise the first entry. The app is
     * started by component alone, without the https data. Returns 3 when startActivity returns,
     * SEARCH_NONE if anything throws.
     */
    private static int startDefaultSystemBrowser(Context context) {
        int currentSearch = SEARCH_NONE;
        try {
            // The https URI only serves to find apps that handle web links.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://"));
            if (isInstall(context, CHROME_BROWSER_PKGNAME)) {
                intent.setPackage(CHROME_BROWSER_PKGNAME);
            }
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
            ResolveInfo target = null;
            if (list != null && list.size() > 0) {
                if (list.size() > 1) {
                    for (ResolveInfo info : list) {
                        if (isSystemApp(info)) {
                            target = info;
                            break;
                        }
                    }
                }
                //默认第一个
                if (target == null) {
                    target = list.get(0);
                }
            }

            Intent launchIntent = new Intent();
            if (target != null) {
                launchIntent.setComponent(new ComponentName(target.activityInfo.packageName, target.activityInfo.name));
            }
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
            currentSearch = 3;
        } catch (Exception e) {
            CommonLogger.e(TAG, "startDefaultSystemBrowser: ");
        }
        return currentSearch;
    }

    private static int startGoogleSearchBox(Context context) {
        int result = SEARCH_NONE;
        try {
            // The class name begins with a dot, so unflattenFromString prefixes it with the
            // package name.
            ComponentName name = ComponentName.unflattenFromString(GOOGLE_SEARCH_BOX_PACKAGENAME + "/" + GOOGLE_SEARCH_BOX_CLASSNAME);
            Intent intent = new Intent();
            if (!isActivityExist(context, name)) {
                result = startDefaultSystemBrowser(context);
            } else {
                // NEW_TASK together with CLEAR_TASK clears any existing task of the search
                // activity before it starts.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setComponent(name);
                context.startActivity(intent);
                // Both the missing-activity branch and the catch below return
                // startDefaultSystemBrowser's code instead, either 3 or SEARCH_NONE.
                result = 1; //google index
            }
        } catch (Exception e) {
            CommonLogger.e(TAG, "startGoogleSearchBox: ");
            result = startDefaultSystemBrowser(context);
        }
        return result;
    }

    private static int startLocalGlobalSearch(Context context) {
        return SystemUtil.isMiuiSystem() ? startXiaomiBroswer(context) : startGoogleSearchBox(context);
    }

    /**
     * The local chain runs only when the remote config step returns SEARCH_NONE; otherwise the
     * config key is returned as is.
     */
    public static int startSearchActivity(Context context) {
        int result = startCloundSearchConfig(context);
        return result == SEARCH_NONE ? startLocalGlobalSearch(context) : result;
    }

    /**
     * Returns false for an empty uri, a null context or an ActivityNotFoundException, otherwise
     * true.
     */
    private static boolean startSearchActivityByUri(Context context, String uri, String pkg) {
        boolean started = false;
        if (!TextUtils.isEmpty(uri) && context != null) {
            Intent intent = null;
            try {
                // A parse failure leaves intent null, which canResolveIntent reports as
                // unresolvable, so the uri goes to the browser path.
                intent = Intent.parseUri(uri, 0);
                if (!TextUtils.isEmpty(pkg)) {
                    intent.setPackage(pkg);
                }
            } catch (URISyntaxException e) {
                CommonLogger.e(TAG, "startSearchActivityByUri: ");
            }
            boolean canResolve = canResolveIntent(context, intent);

            try {
                // Without a pkg the parsed intent is never started directly, even when it
                // resolves; the raw uri is opened in a browser instead.
                if (canResolve && !TextUtils.isEmpty(pkg)) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    startDefaultBrowserByUri(context, uri);
                }
                started = true;
            } catch (ActivityNotFoundException e) {
                CommonLogger.e(TAG, "startSearchActivityByUri: ");
            }
        }
        return started;
    }

    /**
     * Any exception, such as the browser lacking this action, falls through to the Google search
     * box chain instead of returning 2.
     */
    private static int startXiaomiBroswer(Context context) {
        int result;
        try {
            Intent intent = new Intent(ACTION_XIAOMI_BROWER);
            intent.setPackage(XIAOMI_BROWSER_PKGNAME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            result = 2;
        } catch (Exception e) {
            CommonLogger.e(TAG, "startXiaomiBroswer");
            result = startGoogleSearchBox(context);
        }
        return result;
    }


    /**
     * Bean parsed from remote JSON: url is an intent URI, pkg an optional target package, key the
     * code returned after a successful launch.
     */
    public static class SearchConfig{
        public String url;
        public String pkg;
        public int key;
    }

}
