/*
 * Retrofit description of the news list endpoint, plus the constant values the loader puts into
 * its query parameters.
 */
package com.mi.android.newsflow.network;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface NewsRemoteApi {
    String ENDPOINT = "http://api.launcher.example";
    String DEFAULT_CHANNEL = "news_recommend";
    String DEFAULT_REGION = "IN";
    String DEFAULT_SERVER_CODE = "100";
    int TYPE_MIUI = 0;
    int TYPE_OTHER = 1;

    /**
     * Every map entry becomes a query parameter of the GET request.
     */
    @GET("/launcher/doc/v1/list")
    Observable<BaseResponse> requestNews(@QueryMap Map<String, String> params);
}
