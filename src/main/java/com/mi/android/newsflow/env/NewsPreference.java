/*
 * Static facade over one private SharedPreferences file that stores news-flow state: content
 * language, on/off switches, feed timestamps, the has-more flag, the user UUID and the last
 * request time. Every accessor goes through getInstance, which also loads the supported-language
 * list from resources the first time. That list decides the default language. Two flags come from
 * RemoteConfig instead of local storage.
 */
package com.mi.android.newsflow.env;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.DrataLin.moe.commonlib.config.RemoteConfig;
import com.DrataLin.moe.commonlib.config.RemoteConfigConstant;
import com.DrataLin.moe.commonlib.util.DateUtils;
import com.DrataLin.moe.commonlib.util.RegionUtils;
import com.mi.android.newsflow.R;

import java.util.ArrayList;
import java.util.Arrays;

public class NewsPreference {

    /**
     * 资讯切换开关， 1 is mean closed
     */
    public static final int NEWS_FLOW_CLOSED = 1;

    /**
     * Default for the stored switch, so the feed counts as open until the switch is written.
     */
    public static final int NEWS_FLOW_OPENED = 0;
    /**
     * 请求资讯的内容语言
     */
    private static final String KEY_NEWS_LANGUAGE = "nf_language";
    /**
     * 资讯的开关
     */
    private static final String KEY_NEWS_FLOW_SWITCH = "nf_news_flow_switch";
    /**
     * 资讯的开关
     */
    private static final String KEY_NEWS_FLOW_ENABLE = "nf_news_enable";
    /**
     * 最后一条资讯的时间戳
     */
    private static final String KEY_LAST_NEWS_TIME_STAMP = "nf_last_news_time_stamp";
    /**
     * 最新一条的资讯时间戳
     */
    private static final String KEY_FIRST_NEWS_TIME_STAMP = "nf_first_news_time_stamp";
    /**
     * 是否还有更多的数据
     */
    private static final String KEY_HAS_MORE_NEWS = "nf_has_more_news";
    /**
     * 用户的UUID
     */
    private static final String KEY_NEWS_UUID = "nf_news_uuid";

    /**
     * 上次请求资讯的时间
     */
    private static final String KEY_LAST_REQUEST_TIME = "nf_last_request_time";

    /**
     * Name of the backing preferences file, opened in MODE_PRIVATE.
     */
    private static final String NEWS_PREFERENCE = "news_flow_module_shard_preference";

    private static final String PULL_VIEW_SHARE_PREFERENCE = "pull_view_shard_preference";
    private static final String DEFAULT_NEWS_LANGUAGE = "en";
    /**
     * Supported language codes from R.array.nf_news_lan_code. It stays null until getInstance
     * first runs and is refilled whenever it is found empty.
     */
    private static ArrayList<String> mNewsLanguageList;

    private static boolean getBoolean(String key, boolean defValue) {
        return getInstance().getBoolean(key, defValue);
    }

    /**
     * Falls back to "en" when the region language is empty or not in the supported list. A matched
     * language is returned in the case RegionUtils gave it.
     */
    private static String getDefaultLanguage() {
        String language = RegionUtils.getLanguage(NewsApplication.getInstance().getApplicationContext());
        if (TextUtils.isEmpty(language)) {
            language = DEFAULT_NEWS_LANGUAGE;
        } else {
            if (!matchedNewsLanguage(language)) {
                language = DEFAULT_NEWS_LANGUAGE;
            }
        }
        return language;
    }

    /**
     * Needs NewsApplication to have a factory set, because it reads the application context. Each
     * call returns the preferences file; the language list is loaded here so that later language
     * checks have data.
     */
    public static SharedPreferences getInstance() {
        Context context = NewsApplication.getInstance().getApplicationContext();
        if (mNewsLanguageList == null || mNewsLanguageList.isEmpty()) {
            String[] languageCode = context.getResources().getStringArray(R.array.nf_news_lan_code);
            mNewsLanguageList = new ArrayList<>();
            mNewsLanguageList.addAll(Arrays.asList(languageCode));
        }
        return context.getSharedPreferences(NEWS_PREFERENCE, Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int def) {
        return getInstance().getInt(key, def);
    }

    public static long getLastNewsTimeStamp() {
        return getLong(KEY_LAST_NEWS_TIME_STAMP, 0L);
    }

    public static long getLastRequestTime() {
        return getLong(KEY_LAST_REQUEST_TIME, 0L);
    }

    public static long getLong(String key, long def) {
        return getInstance().getLong(key, def);
    }

    /**
     * True only while the stored switch equals NEWS_FLOW_OPENED; any other stored value, not just
     * 1, reads as closed.
     */
    public static boolean getNewsFlowOpened() {
        return getNewsFlowSwitch() == NEWS_FLOW_OPENED;
    }

    public static int getNewsFlowSwitch() {
        return getInt(KEY_NEWS_FLOW_SWITCH, NEWS_FLOW_OPENED);
    }

    /**
     * getInstance() runs before the default argument is built, so the language list is loaded
     * before getDefaultLanguage checks it. The default is still computed on every call, even when
     * a value is stored.
     */
    public static String getNewsLanguage() {
        return getInstance().getString(KEY_NEWS_LANGUAGE, getDefaultLanguage());
    }

    public static String getNewsUUID() {
        return getString(KEY_NEWS_UUID, "");
    }

    public static String getString(String key, String def) {
        return getInstance().getString(key, def);
    }

    /**
     * Defaults to true so a fresh install assumes more pages can be loaded.
     */
    public static boolean hasMoreData() {
        return getBoolean(KEY_HAS_MORE_NEWS, true);
    }

    /**
     * Read from RemoteConfig rather than the local file.
     */
    public static boolean isCloseBtnEnable() {
        return RemoteConfig.mInstance.getBoolean(RemoteConfigConstant.MS_NF_SWITCH_SHOW);
    }

    public static boolean isNewsEnable() {
        return getBoolean(KEY_NEWS_FLOW_ENABLE, true);
    }

    public static boolean isNewsFlowEnableInCloud() {
        return RemoteConfig.mInstance.getBoolean(RemoteConfigConstant.MS_NF_NF_SHOW);
    }

    /**
     * Lower-cases the input before lookup, so "EN" matches an "en" entry in the list.
     */
    private static boolean matchedNewsLanguage(String language) {
        return mNewsLanguageList != null && mNewsLanguageList.contains(language.toLowerCase());
    }

    /**
     * With nothing stored the last request time is 0, so the first check is true. Otherwise the
     * result is true once the elapsed milliseconds reach DateUtils.minToMs(30); for example, a
     * request stored 29 minutes ago gives false.
     */
    public static boolean needPullNews() {
        return System.currentTimeMillis() - getLastRequestTime() >=
                DateUtils.minToMs(30);
    }

    /**
     * Each put opens its own editor and commits with apply(), which writes to disk asynchronously.
     */
    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getInstance().edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void putFloat(String key, float value) {
        SharedPreferences.Editor editor = getInstance().edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor editor = getInstance().edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putLong(String key, long value) {
        SharedPreferences.Editor editor = getInstance().edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = getInstance().edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void setEnableNews(boolean enable) {
        putBoolean(KEY_NEWS_FLOW_ENABLE, enable);
    }

    public static void setHasMoreNewsData(boolean hasMoreData) {
        putBoolean(KEY_HAS_MORE_NEWS, hasMoreData);
    }

    public static void setLastNewsTimeStamp(long timeStamp) {
        putLong(KEY_LAST_NEWS_TIME_STAMP, timeStamp);
    }

    public static void setLastRequestTime(long requestTime) {
        putLong(KEY_LAST_REQUEST_TIME, requestTime);
    }

    public static void setNewsFlowSwitch(int newsFlowSwitch) {
        putInt(KEY_NEWS_FLOW_SWITCH, newsFlowSwitch);
    }

    public static void setNewsLanguage(String newsLanguage) {
        putString(KEY_NEWS_LANGUAGE, newsLanguage);
    }

    public static void setNewsUUID(String newsUUID) {
        putString(KEY_NEWS_UUID, newsUUID);
    }
}
