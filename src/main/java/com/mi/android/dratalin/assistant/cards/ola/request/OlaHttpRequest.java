package com.mi.android.dratalin.assistant.cards.ola.request;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

//http client for OLA service
public class OlaHttpRequest {

    private static volatile OlaHttpRequest sHttpRequest;
    private static OlaRequestService sOlaRequestService;

    //base URL for all requests
    private static final String BASE_URL = "https://devapi.olacabs.com/";

    //custom authentication token for all requests to OLA services
    public static final String TOKEN = "YOUR_OLA_APP_TOKEN";

    /**
     * Runs once per process; the built service goes into the static field, so the instance itself
     * only marks that setup has already happened.
     */
    private OlaHttpRequest() {
        //OkHttpClient with custom Authenticator
        final AuthenticatorInterceptor authInterceptor = new AuthenticatorInterceptor();
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(authInterceptor)
                .build();

        //retrofit handling all http requests to OLA services;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(httpClient)
                .addConverterFactory(MoshiConverterFactory.create())
                .build();

        sOlaRequestService = retrofit.create(OlaRequestService.class);
    }

    /**
     * The instance is created lazily on the first call, and later calls return the same service
     * without taking the lock.
     */
    public static OlaRequestService getOlaRequestService(){
        if(sHttpRequest == null){

            synchronized (OlaHttpRequest.class){
                if(sHttpRequest == null){
                    sHttpRequest = new OlaHttpRequest();
                }
            }
        }
        return sOlaRequestService;
    }

    /**
     * OkHttp custom Interceptor for additional data to http requests
     */
    private class AuthenticatorInterceptor implements Interceptor{

        /**
         * Every call made through this client gets the app token header, including calls declared
         * with an absolute URL.
         */
        @Override
        public Response intercept(Chain chain) throws IOException {
            //add app token to all http requests
            Request appTokenAuthenticatedRequest = chain.request()
                    .newBuilder()
                    .addHeader("X-APP-TOKEN", TOKEN)
                    .build();
            return chain.proceed(appTokenAuthenticatedRequest);
        }
    }
}
