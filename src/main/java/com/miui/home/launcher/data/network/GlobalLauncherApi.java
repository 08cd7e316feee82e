/*
 * Retrofit interface for the two category endpoints: a signed GET returns update info, and a
 * signed POST sends the encrypted package list as its body. Both emit the raw response envelope,
 * and Creator builds an implementation from a configured Retrofit.
 */
package com.miui.home.launcher.data.network;

import com.miui.home.launcher.data.model.BaseResponseData;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Description : [网络请求的接口]
 */
public interface GlobalLauncherApi {

    //获取应用分类更新信息
    @GET("launcher/cate/v1/app")
    Observable<BaseResponseData> getCategoryUpdateInfo(@QueryMap Map<String, String> params);

    //搜索应用包名分类信息
    @POST("launcher/cate/v1/search")
    Observable<BaseResponseData> getAppCategoryInfo(@QueryMap Map<String, String> params, @Body String jsonBody);

    class Creator {
        public static GlobalLauncherApi newInstance(Retrofit retrofit) {
            return retrofit.create(GlobalLauncherApi.class);
        }
    }
}
