/*
 * Static helpers for the stock screens. They join ticker ids into comma-separated strings, map the
 * language and color settings to page parameters, reorder a list, and launch screens.
 * startStockDetailActivity opens a ticker in the app named by WEBULL_PACKAGE_NAME when it can, and
 * otherwise falls back to the in-app web page. Every in-app screen goes through
 * startStockActivity, which pins the intent to STOCK_PACKAGE_NAME and adds a from extra.
 */
package com.mi.android.dratalin.assistant.stock.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.DrataLin.moe.commonlib.util.RegionUtils;
import com.mi.android.dratalin.assistant.stock.bean.StockInfo;
import com.mi.android.dratalin.assistant.stock.data.StockPrefs;
import com.mi.android.dratalin.assistant.stock.home.HomeActivity;
import com.mi.android.dratalin.assistant.stock.hybrid.StockWebActivity;
import com.mi.android.dratalin.assistant.stock.search.SearchActivity;
import com.mi.android.dratalin.assistant.util.PALog;
import com.mi.android.dratalin.assistant.util.Util;

import java.util.ArrayList;
import java.util.List;

public class StockUtils {
    private static final String TAG = "StockUtils";
    public static final String STOCK_USER = "stock.user";
    private static final String EXTRA_URL_APP = "webull://third/tickerdetail?tickerId=%s&source=xiaomi";
    private static final String EXTRA_URL_WEB = "https://m.webull.com/mi/ticker/%s?theme=2&color=%s&hl=%s";
    public static final String EXTRA_URL_KEY = "url";
    public static final int COLOR_SCHEMA_GREEN_GROW = 0;
    public static final int COLOR_SCHEMA_RED_GROW = 1;
    private static final String MIMARKET_APP_DETAIL = "market://details?id=%s&ref=personalassistant&back=true";

    private static final String STOCK_PACKAGE_NAME = "com.DrataLin.moe";
    public static final String WEBULL_PACKAGE_NAME = "org.dayup.stocks";


    /**
     * With volatile plus double-checked locking, other threads never see a half-built instance,
     * and only one instance is ever created.
     */
    private static volatile StockUtils mInstance = null;


    private StockUtils(Context context) {

    }


    public static StockUtils getInstance(Context context) {
        if (mInstance == null) {
            synchronized (StockUtils.class) {
                if (mInstance == null) {
                    mInstance = new StockUtils(context);
                }
            }
        }

        return mInstance;
    }

    //list to String
    public static String getIntegerIdsToString(List<Integer> stockIds) {
        // Each id gets a trailing comma and the last comma is cut off, so [3, 5] becomes "3,5" and
        // an empty list becomes an empty string. The list must not be null.
        StringBuilder idBuilder = new StringBuilder();

        int i = 0;
        while (i < stockIds.size()) {
            idBuilder.append(stockIds.get(i)).append(",");
            i++;
        }

        int start = idBuilder.length();
        return start == 0 ? "" : idBuilder.replace(start - 1, start, "").toString();
    }

    public static String getStockIdsFromStockList(List<StockInfo> stockList) {
        StringBuilder idBuilder = new StringBuilder();

        for (StockInfo stockInfo : stockList) {
            idBuilder.append(stockInfo.getTickerIder()).append(",");
        }
        // Gives the same result as getIntegerIdsToString, using the ticker ids of the StockInfo
        // items.
        if (idBuilder.length() > 0)
            idBuilder.replace(idBuilder.length() - 1, idBuilder.length(), "");
        return idBuilder.toString();
    }

    public static String getStockLanguage(Context context) {
        String language = RegionUtils.getLanguage(context);
        PALog.d(TAG, "language = " + language);

        // Matching is exact. zh-CN and zh give zh, zh-TW and zh-HK give zh-hant, and anything
        // else, including an empty value, gives en.
        if (TextUtils.isEmpty(language))
            return "en";

        if (language.equals("zh-CN") || language.equals("zh")) {
            return "zh";
        }

        if (language.equals("zh-TW") || language.equals("zh-HK")) {
            return "zh-hant";
        }
        return "en";

    }


    /**
     * Joins the strings the same way as getIntegerIdsToString.
     */
    public static String getStringIdsToString(List<String> stockIds) {
        StringBuilder idBuilder = new StringBuilder();

        int i = 0;
        while (i < stockIds.size()) {
            idBuilder.append(stockIds.get(i)).append(",");
            i++;
        }

        int start = idBuilder.length();
        return start == 0 ? "" : idBuilder.replace(start - 1, start, "").toString();
    }


    /**
     * A linear search with TextUtils.equals, so a null target matches a null element. It returns
     * the first matching index, or -1 when there is no match or the list is null or empty.
     */
    public static int inArray(String target, List<String> stringList) {
        if (stringList == null || stringList.size() == 0)
            return -1;
        int i = 0;
        while (i < stringList.size()) {

            if (TextUtils.equals(target, stringList.get(i)))
                return i;
            i++;
        }
        return  -1;
    }

    private static boolean isPackageInstalled(Context context, String packageName) {

        try {
            // Any failure, such as an unknown package, counts as not installed.
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_META_DATA);
            return info != null;

        } catch (Exception e1) {
            return false;
        }
    }

    public static boolean isStockGrow(String stockNum) {
        try {
            if (!TextUtils.isEmpty(stockNum)) {
                // Zero counts as growth. Empty or non-numeric text counts as not growing.
                return Double.parseDouble(stockNum) >= 0;
            } else {
                return false;
            }

        } catch (NumberFormatException e) {
            PALog.e(TAG, "isStockGrow():" + e);
            return false;
        }
    }

    public static void openStockInMarket(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return;
        }
        try {
            String marketUri = String.format(MIMARKET_APP_DETAIL, packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // If the package com.android.vending is installed, the link is pinned to it; otherwise
            // the system picks any handler. A failed start is only logged.
            if (Util.isInstalled(context, "com.android.vending")) {
                intent.setPackage("com.android.vending");
            }
            context.startActivity(intent);
        } catch (Exception e) {
            PALog.e(TAG, "start activity failed", e);
        }
    }

    public static void sortStockInfoList(ArrayList<StockInfo> info, int from, int to) {
        // Moves the element at from to index to and shifts the elements in between by one place.
        // For [a, b, c, d] with from 3 and to 1, the loop copies c to index 3 and b to index 2,
        // then writes d to index 1, giving [a, d, b, c]. Equal indexes leave the list unchanged.
        if (from > to) {
            StockInfo moved = info.get(from);
            for (int i = from; i > to; i--) {
                info.set(i, info.get(i - 1));
            }
            info.set(to, moved);
        } else {
            StockInfo moved = info.get(from);

            for (int i = from; i < to; i++) {
                info.set(i, info.get(i + 1));
            }
            info.set(to, moved);
        }
    }

    public static void startAppByPackageName(Context ctx, String packageName) {
        if (!TextUtils.isEmpty(packageName) && ctx != null) {
            try {
                // A null launch intent means the package has no launchable activity. That case and
                // a failed start both show a short toast.
                Intent mIntent = ctx.getPackageManager().getLaunchIntentForPackage(packageName);
                if (mIntent != null) {
                    ctx.startActivity(mIntent);
                } else {
                    Toast.makeText(ctx, "no found", Toast.LENGTH_SHORT).show();
                }
            } catch (ActivityNotFoundException e) {
                Toast.makeText(ctx, "no found", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //启动本应用的Activity,但是将url传到本应用的网页展示
    private static void startHybridActivity(Context context, String uri) {
        Intent intent = new Intent(context, StockWebActivity.class);
        intent.putExtra(EXTRA_URL_KEY, uri);
        // Unlike startHybridActivityWeb, this also clears any existing task the activity would
        // join.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startStockActivity(context, intent);
    }

    //将url传到一个新的网页activity进行加载
    public static void startHybridActivityWeb(Context context, String stockId) {
        // The color parameter is 1 when the saved schema is 1 and 2 otherwise, the same mapping
        // startStockDetailActivity uses for COLOR_SCHEMA_RED_GROW.
        String url = String.format(EXTRA_URL_WEB, stockId, 1 == StockPrefs.
                getColorSchema(context) ? "1" : "2", getStockLanguage(context));
        Intent intent = new Intent(context, StockWebActivity.class);
        intent.putExtra(EXTRA_URL_KEY, url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startStockActivity(context, intent);
    }

    //activity的启动
    private static void startStockActivity(Context context, Intent intent) {

        if (intent != null) {
            try {
                // A missing activity is logged, not thrown.
                intent.setPackage(STOCK_PACKAGE_NAME);
                intent.putExtra("from", "home");
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                PALog.e(TAG, "ActivityNotFoundException ", e);
            }
        }
    }

    public static void startStockAddActivity(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        StockUtils.startStockActivity(context, intent);
    }

    public static void startStockDetailActivity(Context context, String stockId, int colorSchema) {
        String color = colorSchema == COLOR_SCHEMA_RED_GROW ? "1" : "2";
        String lauguage = getStockLanguage(context);
        String appurl = String.format(EXTRA_URL_APP, stockId);
        String weburl = String.format(EXTRA_URL_WEB, stockId, color, lauguage);
        try {
            // The web page is used when the package is not installed (false is returned) and when
            // it is installed but nothing handles the link (the start throws).
            if (!startThirdNativeActivity(context, appurl)) {
                startHybridActivity(context, weburl);
            }
        } catch (ActivityNotFoundException e) {
            PALog.w(TAG, "ActivityNotFoundException ", e);
            startHybridActivity(context, weburl);
        }
    }

    public static void startStockMainActivity(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        StockUtils.startStockActivity(context, intent);
    }

    private static boolean startThirdNativeActivity(Context context, String appurl) {
        boolean flag = false;
        // The intent is implicit, so the system picks the activity that handles the link.
        if (isPackageInstalled(context, WEBULL_PACKAGE_NAME)) {
            Uri uri = Uri.parse(appurl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
            flag = true;
        }

        return flag;
    }
}
