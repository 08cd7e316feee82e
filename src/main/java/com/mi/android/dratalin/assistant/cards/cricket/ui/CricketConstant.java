/*
 * Shared string keys, actions, URL parameter names, fetch thresholds and result codes used by the
 * cricket fetch, receiver and screen code.
 */
package com.mi.android.dratalin.assistant.cards.cricket.ui;

public interface CricketConstant {

    String KEY_REQUEST = "request";
    String KEY_RECEIVER = "receiver";
    String KEY_CLEAR_CACHE = "clear_cache";
    String FIELD_LIVE = "live";
    String KEY_FOR_TOURNAMENT = "tournament";
    /**
     * Holds either a Match list or a Tournament list; the result receiver picks the element class
     * by its listener type.
     */
    String KEY_LIST = "list";
    /**
     * Preference key for the cached decrypted tournament text; the settings screen repeats this
     * value in its own constant.
     */
    String KEY_TOURNAMENT_LIST = "cricket_tournament_list";
    String KEY_MATCH_LIST = "cricket_match_list";
    String KEY_LIVE_MATCH = "live_match";
    /**
     * Preference key for the tournament id of the last successful match fetch.
     */
    String KEY_FAV_TOURNAMENT = "key_fav_series";
    /**
     * Millis left before the threshold allows another match fetch.
     */
    String KEY_POLLING_GAP = "polling_gap";
    String VALUE_DEFAULT_TOURNAMENT = "featured";
    String ACTION_TOURNAMENT_CHANGED = "ACTION_UPDATE_CRICKET_MATCH_LIST";
    String ACTION_CRICKET_INTENT_SERVICE = "com.mi.android.dratalin.assistant.cricket.repo.INTENTSERVICE";
    String ACTION_GET_CRICKET_MATCH_LIST = "ACTION_GET_CRICKET_MATCH_LIST";
    String ACTION_GET_CRICKET_TOURNAMENT_LIST = "ACTION_GET_CRICKET_TOURNAMENT_LIST";
    String PARAM_COOKIE_TOKEN = "token";
    String PARAM_COOKIE_SID = "sid";
    String PARAM_URL_TIMESTAMP = "timestamp";
    String PARAM_URL_PKG = "pkg";
    String PARAM_URL_VERSION_CODE = "version_code";
    String PARAM_URL_SERVER_CODE = "server_code";
    String PARAM_URL_L = "l";
    String PARAM_URL_LO = "lo";
    String PARAM_URL_LA = "la";
    String PARAM_URL_T = "t";
    String PARAM_URL_D = "d";
    String PARAM_URL_M = "m";
    String PARAM_URL_N = "n";
    String PARAM_URL_R = "r";
    String QUERY_PARAM_TOURNAMENT = "tournament";
    String NEWS_URL = "https://m.sportskeeda.com/cricket" + CricketConstant.KEY_XIAOMI;
    String FIXTURES_URL = "https://www.sportskeeda.com/cricket/schedule" + CricketConstant.KEY_XIAOMI;
    String KEY_XIAOMI = "?key1=micricket";

    /**
     * If passed as the threshold, 30000 with a fetch made 10000 ms ago gives a skipped request and
     * a reported gap of 20000.
     */
    long LIVE_MATCH_FETCH_THRESHOLD_MILLIS = 30 * 1000; // 30secs
    long NORMAL_MATCH_FETCH_THRESHOLD_MILLIS = 10 * 60 * 1000; // 10mins
    /**
     * Result codes the receiver branches on; any other code is ignored.
     */
    int RESULT_BELOW_THRESHOLD = 100;
    int RESULT_SUCCESS = 200;
    int RESULT_FAILURE = 599;
    int UPDATE_FETCH_TIME = 300;
    // Maximum number of retry times in case of failure
    int MAX_RETRY = 1;
}
