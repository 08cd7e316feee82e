/*
 * Static helpers for the cricket card: the chosen tournament from preferences, date and
 * live-status checks on matches, JSON parsing into match and tournament lists, opening the
 * settings and web pages, and broadcast registration. The tournament-change path ties several
 * together: sendTournamentChangedBroadcast uses the action that registerTournamentChangedReceiver
 * filters on, and isValidTournamentChangedIntent tests for the "key_fav_series" extra that
 * getSelectedTournament reads as a preference. Receivers are registered, unregistered and
 * broadcasts sent through the application context.
 */
package com.mi.android.dratalin.assistant.cards.cricket.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.DrataLin.moe.commonlib.util.GsonUtil;
import com.mi.android.dratalin.assistant.cards.cricket.bean.AllMatch;
import com.mi.android.dratalin.assistant.cards.cricket.bean.AllTournaments;
import com.mi.android.dratalin.assistant.cards.cricket.bean.Match;
import com.mi.android.dratalin.assistant.cards.cricket.bean.Tournament;
import com.mi.android.dratalin.assistant.cards.cricket.ui.CricketSettingActivity;
import com.mi.android.dratalin.assistant.stock.hybrid.StockWebActivity;
import com.mi.android.dratalin.assistant.util.AssistHolderController;
import com.mi.android.dratalin.assistant.util.PALog;
import com.mi.android.dratalin.assistant.util.Preference;

import java.util.Calendar;
import java.util.List;

public class CricketUtils {

    /**
     * Bundle keys under which openWebViewActivity stores the page title and URL for the web
     * activity.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_URL = "url";
    private static final String TAG = CricketUtils.class.getSimpleName();

    private CricketUtils() {
    }

    /**
     * The cast truncates toward zero: 10 dp at density 2.75 gives 27.5, returned as 27.
     */
    public static int getDpInPixel(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * A missing or empty preference falls back to "featured".
     */
    public static String getSelectedTournament(Context context) {
        String selectedTournamentName = Preference.getString(context, "key_fav_series","");
        if (TextUtils.isEmpty(selectedTournamentName)) {
            selectedTournamentName = "featured";
        }
        return selectedTournamentName;
    }

    public static boolean isInAppVault() {
        return AssistHolderController.getInstance().isInMinusScreen();
    }

    /**
     * Compares year and day of year in the default time zone, so day 40 of two different years
     * does not match. A null or non-numeric string makes parseLong throw NumberFormatException,
     * which is logged, and false is returned.
     */
    public static boolean isSameDay(String timeInMilli) {
        boolean isSameDay = false;
        try {
            Calendar calendarMatch = Calendar.getInstance();
            calendarMatch.setTimeInMillis(Long.parseLong(timeInMilli));
            Calendar calendarNow = Calendar.getInstance();
            isSameDay = (calendarMatch.get(Calendar.YEAR) == calendarNow.get(Calendar.YEAR))
                    && (calendarMatch.get(Calendar.DAY_OF_YEAR) == calendarNow.get(Calendar.DAY_OF_YEAR));
        } catch (NumberFormatException e) {
            PALog.e(TAG, e.toString());
        }
        return isSameDay;
    }

    /**
     * Only the presence of the key is checked, so a null value under "key_fav_series" still
     * passes.
     */
    public static boolean isValidTournamentChangedIntent(Intent intent) {
        return intent != null
                && intent.getExtras() != null
                && intent.getExtras().containsKey("key_fav_series");
    }

    /**
     * Matches "live" in any letter case and stops at the first hit; a null or empty list gives
     * false.
     */
    public static boolean listHaveLiveMatch(List<Match> matchList) {
        boolean isLiveMatch = false;
        if (matchList != null) {
            for (Match match : matchList) {
                if (match.getStatus().equalsIgnoreCase("live")) {
                    isLiveMatch = true;
                    break;
                }
            }
        }
        return isLiveMatch;
    }

    public static void openSettingPage(Context context) {
        context.startActivity(new Intent(context, CricketSettingActivity.class));
    }

    /**
     * The title and URL travel as a Bundle under KEY_TITLE and KEY_URL.
     */
    public static void openWebViewActivity(Context context, String title, String url) {
        Intent intent = new Intent(context, StockWebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_URL, url);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Any exception from parsing is logged and turned into a null return, as is a null result from
     * the parser.
     */
    public static List<Match> parseAndGetMatchList(String response) {
        AllMatch allMatch = null;
        try {
            allMatch = GsonUtil.GsonToBean(response, AllMatch.class);
        } catch (Exception e) {
            PALog.e(TAG, "error parsing match list");
        }
        return allMatch != null ? allMatch.getMatches() : null;
    }

    /**
     * Same handling as parseAndGetMatchList: parse failures are logged and return null.
     */
    public static List<Tournament> parseAndGetTournamentList(String jsonStr) {
        AllTournaments allTournaments = null;
        try {
            allTournaments = GsonUtil.GsonToBean(jsonStr, AllTournaments.class);
        } catch (Exception e) {
            PALog.e(TAG, "Error parsing tournament list");
        }
        return allTournaments != null ? allTournaments.getTournaments() : null;
    }

    /**
     * Only writes the action to the log at info level.
     */
    public static void recordAnalytics(Context context, String action) {
        PALog.i("Analytics","action: "+action);
    }

    /**
     * Registered on the application context, so unregistering has to go through the matching
     * helper, which uses that same context; Android throws IllegalArgumentException when asked to
     * unregister a receiver it does not hold.
     */
    public static void registerNetworkChangeReceiver(Context context, BroadcastReceiver cricketNetworkChangeReceiver) {
        context.getApplicationContext().registerReceiver(cricketNetworkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Filters on the same action string that sendTournamentChangedBroadcast sets.
     */
    public static void registerTournamentChangedReceiver(Context context, BroadcastReceiver tournamentChangedReceiver) {
        context.getApplicationContext().registerReceiver(tournamentChangedReceiver, new IntentFilter("ACTION_UPDATE_CRICKET_MATCH_LIST"));
    }

    /**
     * The extras are copied into a new intent, sent under the action that
     * registerTournamentChangedReceiver listens for.
     */
    public static void sendTournamentChangedBroadcast(Context context, Bundle extras) {
        PALog.d(TAG, "sendTournamentChangedBroadcast context="+context);
        Intent intent = new Intent();
        intent.putExtras(extras);
        intent.setAction("ACTION_UPDATE_CRICKET_MATCH_LIST");
        context.getApplicationContext().sendBroadcast(intent);
    }

    public static void unregisterNetworkChangeReceiver(Context context, BroadcastReceiver cricketNetworkChangeReceiver) {
        context.getApplicationContext().unregisterReceiver(cricketNetworkChangeReceiver);
    }

    public static void unregisterTournamentChangedReceiver(Context context, BroadcastReceiver tournamentChangedReceiver) {
        context.getApplicationContext().unregisterReceiver(tournamentChangedReceiver);
    }

}
