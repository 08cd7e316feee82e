/*
 * General helpers for activities and app state: typed view lookup, package and network queries,
 * build-type labels, keyword highlighting, and several ways to start activities or send a
 * broadcast. Methods that launch from any context add FLAG_ACTIVITY_NEW_TASK, and some also add
 * FLAG_ACTIVITY_CLEAR_TASK. Failures are handled per method: some return 0 or false, some swallow
 * the exception, and some let it reach the caller.
 */
package com.mi.android.dratalin.assistant.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.DrataLin.moe.commonlib.SystemUtil;
import com.DrataLin.moe.commonlib.util.JumpRouter;
import com.DrataLin.moe.commonlib.util.StringUtils;
import com.mi.android.dratalin.assistant.cards.ola.activity.CabSettingActivity;

import java.net.URISyntaxException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {
    private static final String TAG = "Util";
    /**
     * This is the market detail link template; openInMarket replaces %s with a package name.
     */
    private static final String MIMARKET_APP_DETAIL = "market://details?id=%s&ref=globalpersonalassistant&back=true";

    @SuppressWarnings("unchecked")
    public static <E extends View> E findViewById(final Activity parent, final int id) {
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // where the result is assigned, not here.
        return (E) parent.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <E extends View> E findViewById(final View parent, final int id) {
        return (E) parent.findViewById(id);
    }

    public static int getAppVersionCode(Context context) {
        // Any exception, including an unknown package, is swallowed and reported as version 0.
        try {
            String pkName = context.getPackageName();
            return context.getPackageManager().getPackageInfo(pkName, 0).versionCode;
        } catch (Exception e) {
        }
        return 0;
    }

    public static String getNetworkClass(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The radio network type is read even when mobile data is not the active connection. Types
        // not listed here, including unknown, fall to the default case and report wifi.
        switch (tm.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";

            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3g";
            default:
                return "wifi";
        }
    }

    public static String getSystemVersion() {
        String systemVersion = "custom";
        // Checks run in the order alpha, dev, stable, and the first that holds wins; if none
        // holds, the label stays custom.
        if (SystemUtil.isAlphaBuild()) {
            systemVersion = "alpha";
        } else if (SystemUtil.isDevelopmentBuild()) {
            systemVersion = "dev";
        } else if (SystemUtil.isStableBuild()) {
            systemVersion = "stable";
        }
        return systemVersion;
    }


    public static void gotoCardSettingActivity(Context context, String route) {

        if (context != null && route != null) {
            Intent i = new Intent(context, CabSettingActivity.class);
            // With NEW_TASK, CLEAR_TASK finishes any activities already in the target task before
            // CabSettingActivity starts; the route string reaches it under TYPE_KEY.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.putExtra(CabSettingActivity.TYPE_KEY, route);
            context.startActivity(i);
        }

    }


    public static boolean isInstalled(Context context, String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            try {
                // getPackageInfo signals an absent package by throwing NameNotFoundException,
                // which is logged and turned into false.
                PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
                if (info != null) {
                    return true;
                }
            } catch (PackageManager.NameNotFoundException exception) {
                PALog.e(TAG, "NameNotFound " + packageName);
            }
        }

        return false;
    }


    /**
     * @param color   keyword 的颜色
     * @param text    原始 text 文本
     * @param keyword 需要 匹配的关键字
     * @return SpannableString
     */
    public static SpannableString matcherSearchTitle(int color, String text, String keyword) {
        PALog.d(TAG,"matcherSearchTitle() called with: color = [" + color + "], text = [" + text + "], keyword = [" + keyword + "]");
        // Text and keyword go through escapeExprSpecialWord before the contains test and before
        // the keyword becomes a pattern. The matcher itself runs over the unescaped text, and the
        // spans are set on that text.
        String text1 = StringUtils.escapeExprSpecialWord(text);
        String keyword1 = StringUtils.escapeExprSpecialWord(keyword);

        SpannableString spannableString = new SpannableString(text);
        if (StringUtil.containIgnore(text1, keyword1)) {
            int textLength = text.length();
            // CASE_INSENSITIVE together with UNICODE_CASE matches non-ASCII letters regardless of
            // case, in line with the upper-case test in containIgnore.
            Pattern pattern = Pattern.compile(keyword1, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
            Matcher matcher = pattern.matcher(text);
            while (matcher.find()) {
                int start = matcher.start();
                // The end offset is clamped to text's length to keep setSpan in range.
                int length = matcher.end() <= textLength ? matcher.end() : textLength;
                // Every match gets its own span: with keyword "ab" and text "Ab cab", spans cover
                // offsets 0 to 2 and 4 to 6.
                spannableString.setSpan(new ForegroundColorSpan(color), start, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }

        return spannableString;
    }

    public static void openInMarket(Context context, String pkg) {
        if (context != null && !TextUtils.isEmpty(pkg)) {
            // The resulting Intent names no target package, so any app that handles the market
            // scheme may open it; if none does, startActivity throws ActivityNotFoundException to
            // the caller.
            String marketUrl = String.format(MIMARKET_APP_DETAIL, pkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)).
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    }

    public static boolean queryBroadcastReceiver(Context context, String action) {
        try {
            PackageManager persPm = context.getApplicationContext().getPackageManager();

            Intent intent = new Intent(action);
            // Limiting the intent to this package makes the query report only receivers that this
            // app's own manifest declares for the action.
            intent.setPackage(context.getPackageName());
            List<ResolveInfo> list = persPm.queryBroadcastReceivers(intent, 0);
            if (list != null && !list.isEmpty()) {
                return true;
            }
        } catch (Exception e) {
            PALog.e(TAG, "queryBroadcastReceiver: ", e);
        }
        return false;
    }


    public static void sendUpdateScreenBroadcastFromAddressSetting(Context cxt, String cardName) {
        PALog.i(TAG, "sendUpdateScreenBroadcast context=" + cxt);
        Intent i = new Intent();
        i.setAction("miui.intent.action.MINUS_SCREEN_UPDATE_dratalin");
        i.putExtra("isFromSetting", true);
        i.putExtra("cardKey", cardName);
        // The broadcast is sent through LocalBroadcastManager, so only receivers registered with
        // it in this process see the update, not manifest receivers or other apps.
        LocalBroadcastManager.getInstance(cxt).sendBroadcast(i);
    }


    public static void startActivityByUri(Context context, String intentUri) {
        if (TextUtils.isEmpty(intentUri) || context == null) {
            return;
        }

        Intent intent = null;

        try {
            intent = Intent.parseUri(intentUri, 0);
        } catch (URISyntaxException e) {
        }

        // If parseUri failed, intent is still null when passed here. A resolvable intent is
        // started as it is; otherwise the raw string is opened as the data of an ACTION_VIEW
        // intent.
        boolean canResolveIntent = IntentUtil.canResolveIntent(context, intent);

        // An ActivityNotFoundException from either branch is caught and ignored, so a link that
        // nothing can open does nothing.
        try {
            if (canResolveIntent) {
                JumpRouter.startOutsideActivity(context, intent);
            } else {
                Intent urlIntent = new Intent(Intent.ACTION_VIEW);
                urlIntent.setData(Uri.parse(intentUri));
                JumpRouter.startOutsideActivity(context, urlIntent);
            }
        } catch (ActivityNotFoundException e) {
        }
    }


    public static void startActivityNewTask(Context context, Intent intent) {
        // The flags are added to the caller's own intent object, so reusing that intent later
        // carries them along.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void startHybridActivity(Context context, String url) {
        // Unlike startActivityByUri, this has no empty check or fallback, and a failure to start
        // reaches the caller.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
