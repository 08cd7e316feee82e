/*
 * An IntentService that performs cricket fetches off the main thread, handling one intent at a
 * time. The two static starters build an intent limited to this app's package, with a request
 * extra naming the action and a ResultReceiver for the result. onHandleIntent reads the request
 * extra and passes the match-list or tournament-list work to CricketIntentRequest, which is given
 * the receiver. For match lists it can first clear the stored cached list, and it falls back to
 * the saved tournament when none is given.
 */
package com.mi.android.dratalin.assistant.cards.cricket.manager;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.mi.android.dratalin.assistant.cards.cricket.request.CricketIntentRequest;
import com.mi.android.dratalin.assistant.cards.cricket.utils.CricketUtils;
import com.mi.android.dratalin.assistant.util.PALog;
import com.mi.android.dratalin.assistant.util.Preference;

public class CricketIntentService extends IntentService {

	private static final String TAG = CricketIntentService.class.getSimpleName();

	public CricketIntentService() {
		// Name given to the service's worker thread.
		super("CricketIntentService");
	}

	private void handleMatchListRequest(Context context, String action, String series, boolean clearCache, ResultReceiver receiver) {
		PALog.d(TAG, "handleMatchListRequest called with clearCache: " + clearCache);

		if (clearCache) {
			// Storing null removes the cached list that CricketDataManager would otherwise read
			// back.
			Preference.putString(context, "cricket_match_list", null);
		}

		// An empty or null series falls back to the saved selected tournament.
		String tournamentGuid = TextUtils.isEmpty(series) ? CricketUtils.getSelectedTournament(context) : series;

		CricketIntentRequest.getInstance().fetchMatchListFromServer(context, action, tournamentGuid, receiver);
	}

	private void handleTournamentListRequest(Context context, String action, ResultReceiver receiver) {
		PALog.d(TAG, "handleTournamentListRequest called");
		CricketIntentRequest.getInstance().fetchTournamentListFromServer(context, action, receiver);
	}

	public static void startServiceToFetchMatchList(Context context, String series, boolean clearCache, ResultReceiver receiver) {
		PALog.d(TAG, "startServiceToFetchMatchList called");
		Intent intent = new Intent("com.mi.android.dratalin.assistant.cricket.repo.INTENTSERVICE");
		// The explicit package keeps the intent inside this app.
		intent.setPackage(context.getPackageName());
		intent.putExtra("request", CricketApiHelper.ACTION_GET_CRICKET_MATCH_LIST);
		intent.putExtra("tournament", series);
		intent.putExtra("clear_cache", clearCache);
		// The ResultReceiver is parceled into the intent and read back in onHandleIntent.
		intent.putExtra("receiver", receiver);
		context.startService(intent);
	}

	public static void startServiceToFetchTournamentList(Context context, ResultReceiver receiver) {
		PALog.d(TAG, "startServiceToFetchMatchList called");
		Intent intent = new Intent("com.mi.android.dratalin.assistant.cricket.repo.INTENTSERVICE");
		intent.setPackage(context.getPackageName());
		intent.putExtra("request", CricketApiHelper.ACTION_GET_CRICKET_TOURNAMENT_LIST);
		intent.putExtra("receiver", receiver);
		context.startService(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		PALog.d(TAG, "onHandleIntent called");
		// A null intent or an unrecognised request value is ignored, and no result is sent back.
		if (intent != null) {
			final String action = intent.getStringExtra("request");
			ResultReceiver receiver = intent.getParcelableExtra("receiver");

			if (CricketApiHelper.ACTION_GET_CRICKET_MATCH_LIST.equals(action)) {
				PALog.d(TAG, "ACTION_GET_CRICKET_MATCH_LIST called");
				boolean shouldClearCache = intent.getBooleanExtra("clear_cache",false);
				String series = intent.getStringExtra("tournament");
				handleMatchListRequest(getApplicationContext(), action, series, shouldClearCache, receiver);
			} else if (CricketApiHelper.ACTION_GET_CRICKET_TOURNAMENT_LIST.equals(action)) {
				PALog.d(TAG, "ACTION_GET_CRICKET_MATCH_LIST called");
				handleTournamentListRequest(getApplicationContext(), action, receiver);
			}
		}
	}
}
