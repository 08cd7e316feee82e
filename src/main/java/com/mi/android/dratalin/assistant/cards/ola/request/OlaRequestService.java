/*
 * Declares the Ola endpoints that OlaHttpRequest turns into a Retrofit client, so every call made
 * through this interface also carries the app token header.
 */
package com.mi.android.dratalin.assistant.cards.ola.request;

import com.mi.android.dratalin.assistant.cards.ola.bean.FavoriteAddress;
import com.mi.android.dratalin.assistant.cards.ola.bean.PojoEstimate;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.QueryMap;

//all http request to Ola services are declared here
public interface OlaRequestService {

    @Headers({"Content-Type:application/json"})
    @GET("https://devapi.olacabs.com/v1/user/favourites")
    Call<List<FavoriteAddress>> requestFavoriteAddress(@Header("Authorization") String authToken);

    /**
     * This is a relative path, resolved against the client's base URL, and each map entry becomes
     * one query parameter.
     */
    @GET("v1/products")
    Call<PojoEstimate> getEstimatePrice(@QueryMap Map<String, String> queries);
}
