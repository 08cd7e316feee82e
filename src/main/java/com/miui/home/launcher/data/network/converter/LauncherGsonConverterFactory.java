/*
 * Converts Retrofit bodies with one Gson instance. Each response is parsed from the body's
 * character stream by the Gson adapter for the declared return type, and the body is closed
 * afterwards. Request parameters declared exactly as String go out unchanged as UTF-8 plain text.
 * Every other parameter type is serialised to JSON.
 */
package com.miui.home.launcher.data.network.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Reads JSON responses with Gson. A String body is sent as it is (the encrypted payload), any
 * other body as JSON.
 */
public class LauncherGsonConverterFactory extends Converter.Factory {
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=UTF-8");
    private static final MediaType MEDIA_TYPE_TEXT = MediaType.parse("text/plain; charset=UTF-8");

    private final Gson mGson;

    private LauncherGsonConverterFactory(Gson gson) {
        mGson = gson;
    }

    public static LauncherGsonConverterFactory create() {
        return new LauncherGsonConverterFactory(new Gson());
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The adapter is looked up once per declared type, when Retrofit asks for the converter,
        // not on every call.
        final TypeAdapter<?> adapter = mGson.getAdapter(TypeToken.get(type));
        return (Converter<ResponseBody, Object>) value -> {
            try {
                return adapter.fromJson(value.charStream());
            } finally {
                // Closing in finally releases the body even when the JSON fails to parse and the
                // adapter throws.
                value.close();
            }
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // This is an exact class match. Any other declared type, even one that a String is passed
        // through, takes the JSON path below.
        if (type == String.class) {
            return (Converter<String, RequestBody>) value -> RequestBody.create(MEDIA_TYPE_TEXT, value);
        }
        final TypeAdapter<Object> adapter = (TypeAdapter<Object>) mGson.getAdapter(TypeToken.get(type));
        return (Converter<Object, RequestBody>) value -> RequestBody.create(MEDIA_TYPE_JSON, adapter.toJson(value));
    }
}
