/*
 * Retrofit service that issues a GET to a complete URL given per call and parses the body as
 * CricketResponse.
 */
package com.mi.android.dratalin.assistant.cards.cricket.manager;

import com.mi.android.dratalin.assistant.cards.cricket.bean.CricketResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface CricketApiService {

	@GET
	Call<CricketResponse> getMatchList(@Url String url);
}
