/*
 * Reports news flow analytics events. Each static method logs its values through NewsFlowLog, then
 * builds an AnalyticEvent with integer or long properties and reports it. Language codes are
 * turned into fixed numbers through a static map before reporting. The switch and language traces
 * read NewsPreference and report only while news is enabled.
 */
package com.mi.android.newsflow.report;

import com.DrataLin.moe.commonlib.util.DataTrackingConstants;
import com.mi.android.newsflow.env.NewsPreference;
import com.mi.android.newsflow.utils.NewsFlowLog;
import com.mi.launcher.analytics.AnalyticEvent;

import java.util.HashMap;

public class NewsFlowTrace {
    private static final String TAG = "NewsFlowTrace";
    /**
     * Values of the action property that separate an exposure from a click within the same NEWS
     * event.
     */
    private static final int ACTION_SHOW = 1;
    private static final int ACTION_CLICK = 2;

    /**
     * Reported as status by traceSwitchStatus, chosen by whether the flow is stored as opened.
     */
    private static final int SWITCH_OPENED = 1;
    private static final int SWITCH_CLOSED = -1;

    /**
     * Values of the source property: a true argument from the caller maps to FROM_CARD and false
     * to FROM_WIDGET.
     */
    private static final int FROM_CARD = 1;
    private static final int FROM_WIDGET = 2;

    public static final int REFRESH_TYPE_CLICK_RERESH = 1;
    public static final int REFRESH_TYPE_SLIDE = 2;

    /**
     * Filled once in the static block with four codes and only read afterwards by toLanguageNum.
     */
    private static HashMap<String, Integer> languageMap = new HashMap<>();

    static {
        languageMap.put("en", 1);//英
        languageMap.put("ta", 2); //泰米尔语
        languageMap.put("hi", 3); //印地语
        languageMap.put("mr", 4); //马拉地语
    }

    /**
     * Returns -1 for any code not in the map, including null, since a HashMap's containsKey
     * accepts a null key. For example "hi" gives 3 and "fr" gives -1.
     */
    private static int toLanguageNum(String languageCode) {
        int res = -1;
        if (languageMap.containsKey(languageCode)) {
            res = languageMap.get(languageCode);
        }
        return res;
    }

    /**
     * 新闻页面曝光次数
     */
    public static void traceExpose(int type, String languageCode) {
        // toLanguageNum runs once for the log and again for the event, and both give the same
        // number.
        NewsFlowLog.d(TAG, " trace expose new type:" + type + " lanCode" + toLanguageNum(languageCode));
        AnalyticEvent.create(DataTrackingConstants.NewsFlow.EventName.NEWS)
                .addIntProperty("type", type)
                .addIntProperty(DataTrackingConstants.NewsFlow.Property.KEY_LAN, toLanguageNum(languageCode))
                .addIntProperty("action", ACTION_SHOW)
                .report();
    }

    /**
     * 新闻点击率
     */
    public static void traceClickExposedNews(int type, String languageCode) {
        NewsFlowLog.d(TAG, " clicked expose news type:" + type + " lanCode:" + toLanguageNum(languageCode));
        AnalyticEvent.create(DataTrackingConstants.NewsFlow.EventName.NEWS)
                .addIntProperty("type", type)
                .addIntProperty(DataTrackingConstants.NewsFlow.Property.KEY_LAN, toLanguageNum(languageCode))
                .addIntProperty("action", ACTION_CLICK)
                .report();
    }

    /**
     * 新闻阅读时长
     */
    public static void traceStayTime(int type, String languageCode, long duration) {
        // Unlike the exposure and click traces, this goes to NEWS_DETAIL with a long duration and
        // no action property.
        NewsFlowLog.d(TAG, "news detail page, type:" + type + " lanCode:" + toLanguageNum(languageCode) + " news time:" + duration);
        AnalyticEvent.create(DataTrackingConstants.NewsFlow.EventName.NEWS_DETAIL)
                .addIntProperty("type", type)
                .addIntProperty(DataTrackingConstants.NewsFlow.Property.KEY_LAN, toLanguageNum(languageCode))
                .addLongProperty("duration", duration)
                .report();
    }

    /**
     * 阅读新闻总量
     */
    public static void traceReadNewsCount(int count, long duration) {
        NewsFlowLog.d(TAG, " exposed count:" + count + " read during:" + duration);
        AnalyticEvent.create(DataTrackingConstants.NewsFlow.EventName.NEWS_READ)
                .addIntProperty(DataTrackingConstants.NewsFlow.Property.KEY_COUNT, count)
                .addLongProperty("duration", duration)
                .report();
    }

    /**
     * 从卡片进入新闻流
     *
     * @param from : fromCard/fromWidget
     */
    public static void traceEnteredNewsFlow(boolean from) {
        NewsFlowLog.d(TAG, " trace entered news flow from card :" + from);
        AnalyticEvent.create(DataTrackingConstants.NewsFlow.EventName.NEWS_FLOW_ENTER)
                .addIntProperty("source", from ? FROM_CARD : FROM_WIDGET)
                .report();
    }

    /**
     * 浮动按钮点击率
     */
    public static void traceClickScrollToTopBtn(long duration, int pos) {
        // Both the read duration and the last position are reported unchanged alongside the
        // scroll-to-top event.
        NewsFlowLog.d(TAG, " click scroll top, read during:" + duration + " last pos:" + pos);
        AnalyticEvent.create(DataTrackingConstants.NewsFlow.EventName.NEWS_SCROLL_TO_TOP)
                .addLongProperty("duration", duration)
                .addIntProperty(DataTrackingConstants.NewsFlow.Property.KEY_POS, pos)
                .report();
    }

    /**
     * Reports nothing unless news is enabled and the close button is enabled. The status is then
     * SWITCH_OPENED or SWITCH_CLOSED, taken from getNewsFlowOpened.
     */
    public static void traceSwitchStatus() {
        if (NewsPreference.isNewsEnable() && NewsPreference.isCloseBtnEnable()) {
            NewsFlowLog.d(TAG, " trace switch status");
            AnalyticEvent.create(DataTrackingConstants.NewsFlow.EventName.NEWS_SWITCH)
                    .addIntProperty("status", NewsPreference.getNewsFlowOpened()
                            ? SWITCH_OPENED : SWITCH_CLOSED)
                    .report();
        }
    }

    public static void traceNewsFlowLanguage() {
        //只有用户启用中才上报
        if (NewsPreference.isNewsEnable()) {
            // The language comes from the stored preference, so an unknown or unset code is
            // reported as -1.
            NewsFlowLog.d(TAG, " trace news flow language");
            AnalyticEvent.create(DataTrackingConstants.NewsFlow.EventName.NEWS_LAN)
                    .addIntProperty(DataTrackingConstants.NewsFlow.Property.KEY_LAN, toLanguageNum(NewsPreference.getNewsLanguage()))
                    .report();
        }
    }

    public static void traceAddNewsWidgetSuccess(boolean fromCard) {
        // Uses the same source encoding as traceEnteredNewsFlow, under a separate add-widget
        // event.
        NewsFlowLog.d(TAG, " trace add news flow widget :" + fromCard);
        AnalyticEvent.create(DataTrackingConstants.NewsFlow.EventName.NEWS_FLOW_ADD_WIDGET)
                .addIntProperty("source", fromCard ? FROM_CARD : FROM_WIDGET)
                .report();
    }
}
