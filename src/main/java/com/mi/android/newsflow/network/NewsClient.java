/*
 * Builds a single Retrofit implementation of NewsRemoteApi. It is backed by OkHttp with 10-second
 * connect, read and write timeouts, uses BaseResponseFactory for Gson conversion, and uses RxJava
 * 2 call adaptation so that requests return Observables. The instance is created lazily on the
 * first getRemoteService call.
 */
package com.mi.android.newsflow.network;

import android.support.annotation.NonNull;

import com.mi.android.newsflow.env.NewsApplication;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class NewsClient {
    private static final String TAG = "NewsClient";

    private NewsRemoteApi mNewsApi = null;

    /**
     * The JVM initializes the holder class only once, on first access, so construction happens
     * once without explicit locking.
     */
    private static class SingletonHolder{
        private static final NewsClient INSTANCE = new NewsClient();
    }

    private NewsClient() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(@NonNull Chain chain) throws IOException {
                        Request request = chain.request();
                        return chain.proceed(request);
                    }
                })
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();

        mNewsApi = new Retrofit.Builder()
                .addConverterFactory(new BaseResponseFactory(NewsApplication.getInstance().getGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(NewsRemoteApi.ENDPOINT)
                .client(client)
                .build()
                .create(NewsRemoteApi.class);
    }

    public static NewsRemoteApi getRemoteService() {
        return SingletonHolder.INSTANCE.mNewsApi;
    }
}
