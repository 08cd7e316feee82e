/*
 * Fetches the match list or the tournament list over HTTP, decrypts it, caches the decrypted text
 * and reports the outcome to a ResultReceiver. One lazily created instance holds a Retrofit
 * service. Both public fetch methods build a signed URL, call fetchAndGetDecryptedData and, on a
 * non-null result, store the raw string under a Preference key, parse it and send RESULT_SUCCESS
 * with a Bundle whose keys CricketResponseReceiver reads. A fetch that yields null sends
 * RESULT_FAILURE. The call is synchronous, so these methods must run off the main thread, where
 * Android rejects network access.
 */
package com.mi.android.dratalin.assistant.cards.cricket.request;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.mi.android.dratalin.assistant.cards.cricket.bean.CricketResponse;
import com.mi.android.dratalin.assistant.cards.cricket.bean.DecryptResponse;
import com.mi.android.dratalin.assistant.cards.cricket.bean.Match;
import com.mi.android.dratalin.assistant.cards.cricket.bean.Tournament;
import com.mi.android.dratalin.assistant.cards.cricket.manager.CricketApiHelper;
import com.mi.android.dratalin.assistant.cards.cricket.manager.CricketApiService;
import com.mi.android.dratalin.assistant.cards.cricket.ui.CricketConstant;
import com.mi.android.dratalin.assistant.cards.cricket.utils.CricketUtils;
import com.mi.android.dratalin.assistant.util.PALog;
import com.mi.android.dratalin.assistant.util.Preference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

/**
 * CricketIntentRequest fetches match list and tournament list data from the api,
 * caches it and delivers it to a ResultReceiver.
 */
public class CricketIntentRequest {

    private final String TAG = CricketIntentRequest.class.getSimpleName();
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static CricketIntentRequest sInstance;
    /**
     * The Retrofit proxy shared by both fetch methods.
     */
    private CricketApiService mApiService;


    private CricketIntentRequest() {
        // Setup HTTP client
        OkHttpClient client = new OkHttpClient.Builder()
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.cricket.example/")
                .client(client)
                .addConverterFactory(MoshiConverterFactory.create())
                .build();
        mApiService = retrofit.create(CricketApiService.class);
    }

    /**
     * Returns null when the request throws, when the response is not 2xx, or when the body's data
     * is empty. Otherwise it returns the plaintext from decrypting the data with the response
     * head's time. Both lists go through this one service method; only the URL differs.
     */
    private String fetchAndGetDecryptedData(String url) {
        Response<CricketResponse> response = null;
        try {
            // execute blocks the calling thread until the response arrives.
            response = mApiService.getMatchList(url).execute();
        } catch (IOException e) {
            PALog.e(TAG, "Exception while performing fetchAndGetDecryptedData");
        }

        String matchListString = null;
        if (response != null && response.isSuccessful()) {
            PALog.d(TAG, "match api success");
            CricketResponse cricketResponse = response.body();
            if (!TextUtils.isEmpty(cricketResponse.getData())) {
                matchListString = new DecryptResponse(cricketResponse.getHead().getTime(),
                        cricketResponse.getData()).parseData();
            }
        }
        return matchListString;
    }

    public static CricketIntentRequest getInstance() {
        if (sInstance == null) {
            // The lock makes threads that both saw null create only one instance between them.
            synchronized (CricketIntentRequest.class) {
                if (sInstance == null) {
                    sInstance = new CricketIntentRequest();
                }
            }
        }
        return sInstance;
    }

    /**
     * Fetches the match list from server, caches it and sends the result to the receiver.
     */
    public void fetchMatchListFromServer(Context context, String request, String tournamentId, ResultReceiver responseReceiver) {
        PALog.d(TAG, "fetchMatchListFromServer called");
        // The URL carries the tournament id, so each tournament is fetched by its own request.
        String url = CricketApiHelper.generateSingedUrl(context, request, tournamentId);
        String matchListString = fetchAndGetDecryptedData(url);
        if (matchListString != null) {
            // Store the cached data
            Preference.putString(context, CricketConstant.KEY_MATCH_LIST, matchListString);
            Preference.putString(context, CricketConstant.KEY_FAV_TOURNAMENT, tournamentId);

            List<Match> matchList = CricketUtils.parseAndGetMatchList(matchListString);
            // The live flag travels in the Bundle; the match receiver passes it to
            // onMatchListFetched.
            boolean isLiveMatch = CricketUtils.listHaveLiveMatch(matchList);

            if (responseReceiver != null) {
                PALog.i(TAG, "responseReceiver sending result to receiver");
                Bundle bundle = new Bundle();
                bundle.setClassLoader(Match.class.getClassLoader());
                bundle.putString(CricketConstant.KEY_REQUEST, request);
                // This cast requires parseAndGetMatchList to return an ArrayList; any other List
                // type throws ClassCastException here.
                bundle.putParcelableArrayList(CricketConstant.KEY_LIST, (ArrayList<? extends Parcelable>) matchList);
                bundle.putBoolean(CricketConstant.KEY_LIVE_MATCH, isLiveMatch);
                bundle.putString(CricketConstant.KEY_FOR_TOURNAMENT, tournamentId);
                responseReceiver.send(CricketConstant.RESULT_SUCCESS, bundle);
            }
        } else {
            if (responseReceiver != null) {
                // A null Bundle is fine here, because the receiver's failure branch never reads
                // it.
                responseReceiver.send(CricketConstant.RESULT_FAILURE, null);
            }
        }
    }

    public void fetchTournamentListFromServer(Context context, String request, ResultReceiver responseReceiver) {
        PALog.d(TAG, "fetchTournamentListFromServer called");
        // The signed URL uses the currently selected tournament as its tournament part.
        String url = CricketApiHelper.generateSingedUrl(context, request, CricketUtils.getSelectedTournament(context));
        String tournamentString = fetchAndGetDecryptedData(url);
        if (tournamentString != null) {
            // Store the cached data
            Preference.putString(context, CricketConstant.KEY_TOURNAMENT_LIST, tournamentString);

            List<Tournament> tournamentList = CricketUtils.parseAndGetTournamentList(tournamentString);
            if (responseReceiver != null) {
                PALog.d(TAG, "responseReceiver sending result to receiver");
                Bundle bundle = new Bundle();
                bundle.setClassLoader(Tournament.class.getClassLoader());
                bundle.putString(CricketConstant.KEY_REQUEST, request);
                // Same rule as for matches: the parsed list has to be an ArrayList for this cast
                // to succeed.
                bundle.putParcelableArrayList(CricketConstant.KEY_LIST, (ArrayList<? extends Parcelable>) tournamentList);
                responseReceiver.send(CricketConstant.RESULT_SUCCESS, bundle);
            }
        } else {
            if (responseReceiver != null) {
                responseReceiver.send(CricketConstant.RESULT_FAILURE, null);
            }
        }
    }
}
