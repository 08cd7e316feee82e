/*
 * Retrofit converter factory that answers every response type with a Gson-backed
 * BaseResponseBodyConverter for that type, ignoring the method annotations.
 */
package com.mi.android.newsflow.network;

import android.support.annotation.Nullable;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class BaseResponseFactory extends Converter.Factory {
    private Gson mGson;

    public BaseResponseFactory(Gson gson){
        mGson = gson;
    }

    @Nullable
    @Override
    public Converter<ResponseBody, BaseResponse> responseBodyConverter(Type type, Annotation[] annotations
            , Retrofit retrofit) {
        // Because this never returns null, Retrofit stops at this factory for every response body.
        return new BaseResponseBodyConverter<BaseResponse>(mGson, type);
    }
}
