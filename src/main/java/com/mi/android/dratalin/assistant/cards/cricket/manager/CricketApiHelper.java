/*
 * Builds signed GET URLs for the cricket match-list and tournament-list endpoints. Each
 * generateSingedUrl call resets the shared static params map and fills it with default fields. It
 * then lets getUrl pick the endpoint, which adds the tournament field for match lists, signs the
 * whole map with getSign, and appends every pair plus sign to the URL. getUrl must run before
 * getSign so that the tournament field is covered by the signature.
 */
package com.mi.android.dratalin.assistant.cards.cricket.manager;

import android.content.Context;

import com.DrataLin.moe.commonlib.util.RegionUtils;
import com.mi.android.dratalin.assistant.util.CoderUtils;
import com.mi.android.dratalin.assistant.util.Util;

import java.util.Arrays;
import java.util.HashMap;

public class CricketApiHelper {

	public static final String BASE_URL = "https://api.sports.example/";
	public static final String ACTION_GET_CRICKET_MATCH_LIST = "ACTION_GET_CRICKET_MATCH_LIST";
	public static final String ACTION_GET_CRICKET_TOURNAMENT_LIST = "ACTION_GET_CRICKET_TOURNAMENT_LIST";
	/**
	 * Rebuilt on each generateSingedUrl call; the sign and the query string are both read from it,
	 * so it must hold exactly the fields sent.
	 */
	private static HashMap<String, String> params;
	public static final String QUERY_PARAM_TOURNAMENT = "tournament";
	private static final String SERVER_VERSION = "100";
	public static final String MATCH_LIST_END_POINT = "competition/cricket/match/v1/list";
	public static final String TOURNAMENT_LIST_END_POINT = "competition/cricket/tournament/v1/list";
	public static final String DECRYPT_KEY = "key=YOUR_SIGN_KEY";

	private CricketApiHelper() {
	}

	private static void addDefaultParams(Context context) {

		addParams("timestamp", String.valueOf(System.currentTimeMillis()));
		addParams("server_code", SERVER_VERSION);
		addParams("version_code", String.valueOf(Util.getAppVersionCode(context)));
		addParams("r", RegionUtils.getRegion(context));
		addParams("pkg", context.getPackageName());
	}

	private static void addParams(String requestKey, String value) {
		params.put(requestKey, value);
	}

	public static String generateSingedUrl(Context context, String action, String tournament) {

		params = null;
		params = new HashMap<>();
		addDefaultParams(context);

		String url = getUrl(action, tournament);
		String sign = getSign();
		// None of the three endpoint choices ends with ?, so the separator is always added here.
		if (!url.endsWith("?")) {
			url += "?";
		}

		StringBuilder signedUrl = new StringBuilder();
		signedUrl.append(url);
		// Query pairs follow HashMap iteration order, which may differ from the sorted order used
		// for the sign; each pair ends with & so sign= can follow directly.
		for (String key : params.keySet()) {
			signedUrl.append(key).append("=").append(params.get(key)).append("&");
		}
		signedUrl.append("sign=").append(sign);
		return signedUrl.toString();
	}

	/**
	 * Sorting makes the base string independent of map order: for a match list it reads pkg, r,
	 * server_code, timestamp, tournament, version_code pairs, then DECRYPT_KEY, before hashing.
	 */
	private static String getSign() {
		String[] keySet = params.keySet().toArray(new String[0]);
		Arrays.sort(keySet);
		StringBuilder baseString = new StringBuilder();
		for (String key : keySet) {
			baseString.append(key).append("=").append(params.get(key)).append("&");
		}

		baseString.append(DECRYPT_KEY);

		return CoderUtils.encodeMD5(baseString.toString());
	}

	private static String getUrl(String action, String tournament) {

		String endPoint;

		if (ACTION_GET_CRICKET_MATCH_LIST.equals(action)) {
			endPoint = BASE_URL + MATCH_LIST_END_POINT;
			addParams(QUERY_PARAM_TOURNAMENT, tournament);
		} else if (ACTION_GET_CRICKET_TOURNAMENT_LIST.equals(action)) {
			endPoint = BASE_URL + TOURNAMENT_LIST_END_POINT;
		} else {
			endPoint = BASE_URL;
		}

		return endPoint;
	}
}
