/*
 * Builds and sends the two category requests, then decrypts and parses their replies into lists of
 * update or search entries. Each public method first stores the current time in the timestamp
 * field, which the common params, the sign and encryptSearchInfo all read, so it must be set
 * before any of them run. Parameters sit in a TreeMap so the sign covers keys in sorted order.
 * Replies arrive as BaseResponseData and are decrypted and parsed with Gson inside an RxJava map
 * step.
 */
package com.miui.home.launcher.data.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.SparseIntArray;

import com.DrataLin.moe.commonlib.util.RegionUtils;
import com.miui.home.launcher.data.apps.AppCategoryManager;
import com.miui.home.launcher.data.model.AppCategorySearchInfo;
import com.miui.home.launcher.data.model.AppCategorySearchResult;
import com.miui.home.launcher.data.model.AppCategoryUpdateInfo;
import com.miui.home.launcher.data.model.AppCategoryUpdateResult;
import com.miui.home.launcher.data.network.converter.LauncherGsonConverterFactory;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.EncryptUtil;
import com.miui.home.launcher.util.GsonUtil;
import com.miui.home.launcher.util.Slogger;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Description : [获取网络数据的数据管理层，负责转译转换]
 */
public class DataManager {

    private static final String TAG = "DataManager";

    private static final String BASE_URL = "http://api.launcher.example/";
    private Context mContext;

    /**
     * Request time in milliseconds as text, set at the start of each public call and read by the
     * parameter and body builders.
     */
    private String timestamp;
    public DataManager(Context context) {
        mContext = context;
    }

    /**
     * 获取包名列表加密后的body内容
     * @param packageNames 需要查询的包名列表
     * @return 加密后的body内容
     */
    private String encryptSearchInfo(List<String> packageNames){
        // A null or empty list skips encryption and returns an empty string as the body.
        if(packageNames != null && packageNames.size() > 0){
            // Wraps the names as {"pkgs":[...]}, so ["a","b"] becomes {"pkgs":["a","b"]} before
            // encryption.
            JSONObject postData = new JSONObject();
            JSONArray array = new JSONArray();
            for (String item : packageNames){
                array.put(item);
            }
            try {
                postData.put("pkgs", array);
                Slogger.d(TAG, "body = " + postData.toString());
                // The key string is the request timestamp with "000" appended, so a timestamp of
                // "123" gives "123000".
                String encryptString = EncryptUtil.encrypt(timestamp + "000", postData.toString());
                Slogger.d(TAG, "encrypt post body = " + encryptString);
                return encryptString ;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Slogger.d(TAG, "encrypt post body = empty");
        return "";
    }

    /**
     * 获取分类更新的公共参数
     */
    private TreeMap<String, String> getCategoryUpdateParams() {
        TreeMap<String, String> params = getCommonParams();
        // For each key of the resource list, its id goes into cate_id and its stored version into
        // data_version at the same position.
        SparseIntArray resourceCategoryList = AppCategoryManager.sInstance.getAppCategoryResourceList();
        StringBuilder cates_sb = new StringBuilder();
        StringBuilder versions_sb = new StringBuilder();
        for (int i = 0; i < resourceCategoryList.size(); i++) {
            cates_sb.append(resourceCategoryList.keyAt(i));
            versions_sb.append(DefaultPrefManager.sInstance.getAppCateVersion(resourceCategoryList.keyAt(i)));
            // The comma is skipped after the last entry, so keys 3 and 5 with versions v1 and v2
            // give cate_id "3,5" and data_version "v1,v2"; an empty list gives two empty strings.
            if (i < resourceCategoryList.size() - 1) {
                cates_sb.append(",");
                versions_sb.append(",");
            }
        }
        params.put("cate_id", cates_sb.toString());
        params.put("data_version", versions_sb.toString());
        // The sign is computed before it is added, so it covers every other parameter but not
        // itself.
        params.put("sign", getUrlSign(params));
        Slogger.d("EncryptUtil", params.toString());
        return params;
    }

    /**
     * 设置公共参数
     */
    private TreeMap<String, String> getCommonParams() {
        TreeMap<String, String> params = new TreeMap<>();
        PackageManager packageManager = mContext.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // If the lookup fails, version_code and version_name are left out of the map and
            // therefore out of the sign.
            packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        params.put("timestamp", timestamp);
        params.put("pkg", mContext.getPackageName());
        if (packageInfo != null) {
            params.put("version_code", String.valueOf(packageInfo.versionCode));
            params.put("version_name", String.valueOf(packageInfo.versionName));
        }
        params.put("server_code", "100");
        params.put("r", RegionUtils.getRegion(mContext));
        params.put("l", Locale.getDefault().getLanguage());
        return params;
    }

    private OkHttpClient getOkHttpClient(){
        return new OkHttpClient().newBuilder()
                .addInterceptor(new LoggingInterceptor())
                .build();
    }
    /**
     * 设置分类查询的请求参数
     * @return 分类查询的参数
     */
    private TreeMap<String, String> getSearchCategoryParams() {
        TreeMap<String, String> params = getCommonParams();
        // Only the common parameters are signed here; the encrypted body is not part of the sign.
        params.put("sign", getUrlSign(params));
        Slogger.d("EncryptUtil", params.toString());
        return params;
    }
    /**
     * 基于公共参数和关键字生成签名
     * @param params //参数列表
     * @return //签名串
     */
    private String getUrlSign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        Set<Map.Entry<String, String>> entrySet = params.entrySet();
        // Entries come in TreeMap key order, so {pkg=p, l=en} yields l=en&pkg=p& before the key is
        // appended and the whole string is hashed.
        for (Map.Entry<String, String> entry : entrySet) {
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        // The key is used only inside the hashed text and is never added to params.
        sb.append("key=").append("YOUR_SIGN_KEY");

        String sign = "";
        try {
            // If hashing throws, the sign stays as an empty string and the request is still sent
            // with it.
            sign = EncryptUtil.hexMD5(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sign;
    }
    class LoggingInterceptor implements Interceptor{

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            long t1 = System.nanoTime();
            Slogger.d("okhttp", String.format("发送请求 %s on %s%n%s",
                    request.url(), chain.connection(), request.headers()));

            Response response = chain.proceed(request);

            long t2 = System.nanoTime();
            //获取json数据
            ResponseBody responseBody = response.peekBody(1024 * 1024);
            //将返回的json数据转为字符串
            Slogger.d("okhttp", String.format("接收响应: [%s] %n返回json:[%s] %.1fms%n%s",
                    response.request().url(),
                    responseBody.string(),
                    (t2 - t1) / 1e6d,
                    response.headers()));

            return response;
        }
    }

    /**
     * 设置Retrofit请求的基本参数
     */
    private Retrofit setupRetrofit(){
        // A new Retrofit and client are built for every request, with the project's Gson converter
        // and the RxJava2 adapter that lets the API return Observables.
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(getOkHttpClient())
                .addConverterFactory(LauncherGsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
    /**
     * 获取分类更新信息
     */
    public Observable<List<AppCategoryUpdateInfo>> getAppCategoryUpdateInfo() {
        // Set before getCategoryUpdateParams runs, since the common params and the sign read this
        // field.
        timestamp = String.valueOf(System.currentTimeMillis());
        return
                GlobalLauncherApi.Creator.newInstance(setupRetrofit())
                .getCategoryUpdateInfo(getCategoryUpdateParams())
                .map((responseData) -> {
                    // The decryption key comes from the server's header time, not the request
                    // timestamp; an exception thrown in this step reaches subscribers through
                    // onError.
                    long timestamp = responseData.getHeader().getTime();
                    String jsonString = responseData.getData();
                    String result = EncryptUtil.decrypt(timestamp + "000", jsonString);
                    AppCategoryUpdateResult appCategoryUpdateResult = GsonUtil.GsonToBean(result, AppCategoryUpdateResult.class);
                    return appCategoryUpdateResult.getUpdateInfoList();
                });
    }

    /**
     * 包名列表的分类搜索
     * @return 分类查询的对象信息
     */
    public Observable<List<AppCategorySearchInfo>> searchAppsCategoryInfo(List<String> packageNames){

        // Set before both the params and the encrypted body are built, because both read this
        // field.
        timestamp = String.valueOf(System.currentTimeMillis());
        return GlobalLauncherApi.Creator.newInstance(setupRetrofit())
                .getAppCategoryInfo(getSearchCategoryParams(), encryptSearchInfo(packageNames))
                .map((responseData) -> {
                    long timestamp = responseData.getHeader().getTime();
                    String jsonString = responseData.getData();
                    String result = EncryptUtil.decrypt(timestamp + "000", jsonString);
                    AppCategorySearchResult appCategorySearchResult = GsonUtil.GsonToBean(result, AppCategorySearchResult.class);
                    return appCategorySearchResult.getSearchResult();
                });
    }

}
