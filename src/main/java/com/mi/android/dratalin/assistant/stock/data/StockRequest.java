/*
 * Builds signed GET requests to the stock API. The constructor creates an OkHttp client whose
 * network interceptor adds device headers, then creates the Retrofit service on top of it. Each
 * request method makes a timestamp and nonce and joins its parameters as key=value pairs in
 * alphabetical order. It signs that string with CryptUtil.sign and the app secret, then sends the
 * signature in the Sign header alongside the same values as query parameters. Sync methods block
 * on execute() and return the body; async methods enqueue with the caller's Callback.
 */
package com.mi.android.dratalin.assistant.stock.data;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.DrataLin.moe.commonlib.util.DateUtils;
import com.DrataLin.moe.commonlib.util.RegionUtils;
import com.DrataLin.moe.commonlib.util.StringUtils;
import com.mi.android.dratalin.assistant.stock.bean.SearchStockResult;
import com.mi.android.dratalin.assistant.stock.bean.StockInfo;
import com.mi.android.dratalin.assistant.util.CryptUtil;
import com.mi.android.dratalin.assistant.util.PALog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

public class StockRequest {

	private static final String TAG = "StockRequest";

	private final static String appKey  = "YOUR_APP_KEY";
	private final static String appSecret = "YOUR_APP_SECRET";
	private static final String BASE_URL = "https://openapi.webull.com/api/v1/";


	/**
	 * Static, so each constructor call replaces it with a Retrofit tied to that instance's client;
	 * each instance keeps its own requestService built from it.
	 */
	private static Retrofit retrofit = null;

	private StockRequestService requestService = null;


	public StockRequest(Context context) {

		// As a network interceptor it runs on each request actually sent over the network, so
		// redirects and retries receive the headers again.
		Interceptor interceptor = new MyInterceptor(context);

		OkHttpClient client = new OkHttpClient.Builder()
				.addNetworkInterceptor(interceptor)
				.build();

			retrofit = new Retrofit.Builder()
					.baseUrl(BASE_URL)
					.client(client)
					.addConverterFactory(MoshiConverterFactory.create())
					.build();

		requestService = retrofit.create(StockRequestService.class);
	}

	private class MyInterceptor implements Interceptor {

		private Context context;

		public MyInterceptor(Context context) {
			this.context = context;
		}

		@Override
		public Response intercept(Chain chain) throws IOException {

			// Header values are recomputed for every request, so a changed time zone, language or
			// region reaches the next call without rebuilding the client.
			Request request = chain.request();
			String os_version = String.valueOf(Build.VERSION.SDK_INT);
			String time_zone = DateUtils.getTimeZone();
			String language = RegionUtils.getLanguage(context);

			PALog.d(TAG,"os_type = Android, os_version = " + os_version + ", time_zone = " + time_zone + ", language = " + language);

			request = request.newBuilder().addHeader("OS-Type", "Android")
					.addHeader("OS-Version", os_version)
					.addHeader("Time-Zone", time_zone)
					.addHeader("Language", language)
					.addHeader("Locale", RegionUtils.getRegion(context))
					.build();

			// proceed sends the rebuilt request that carries the added headers.
			return chain.proceed(request);
		}


	}

	public List<Integer> getStockRecommend(String mcc,String mnc,int count) throws Throwable {
		String timestamp = String.valueOf(System.currentTimeMillis());
		String nonce = StringUtils.randomString(38);
		Log.d(TAG,"timestamp = " + timestamp + " nonce = " + nonce );
		StringBuffer sb = new StringBuffer();
		// TreeMap keeps the keys sorted, giving e.g.
		// "appKey=K&count=2&mcc=404&mnc=10&nonce=N&timestamp=T". Values are URL-encoded only in
		// this sign string, while the call receives the raw values.
		Map<String, Object> paramsMap = new TreeMap<String, Object>();
		try {
			paramsMap.put("appKey", URLEncoder.encode(appKey, "utf-8"));
			// count is boxed as an Integer and appended as its decimal text, for example "2".
			paramsMap.put("count", count);
			paramsMap.put("mcc", URLEncoder.encode(mcc, "utf-8"));
			paramsMap.put("mnc", URLEncoder.encode(mnc, "utf-8"));
			paramsMap.put("nonce", URLEncoder.encode(nonce, "utf-8"));
			paramsMap.put("timestamp",  URLEncoder.encode(timestamp,"utf-8"));

			// sorted key=value pairs joined by '&', trailing '&' removed
			for (String k : paramsMap.keySet()) {
				sb.append(k).append("=").append(paramsMap.get(k)).append("&");
			}
			int lastIndex = sb.length();
			sb.replace(lastIndex - 1,lastIndex,"");

		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this catch is not reached in
			// practice.
			e.printStackTrace();
		}

		Log.d(TAG,"params = " + sb.toString());

		// The string signed here holds the URL-encoded values; digit-only values such as mcc "404"
		// read the same encoded or raw.
		String sgin = CryptUtil.sign(sb.toString(), appSecret);

		Call<List<Integer>> call =requestService.getStockRecommend(appKey,count,mcc,mnc,nonce,timestamp,sgin);
		// execute() blocks the calling thread; body() is null for a non-2xx response, and an
		// IOException propagates to the caller.
		return call.execute().body();
	}

	/**
	 * Async form: Retrofit runs the Callback on its callback executor, which is the main thread on
	 * Android. The sign string lists the four parameters alphabetically with raw values, as
	 * appKey=K&nonce=N&tickerIds=<tId>&timestamp=T.
	 */
	public void quote(String tId,Callback<List<StockInfo>> callback) {
		StringBuffer sb = new StringBuffer();

		String timestamp = String.valueOf(System.currentTimeMillis());
		String nonce = StringUtils.randomString(38);
		sb.append("appKey=").append(appKey).append("&")
				.append("nonce=").append(nonce).append('&')
				.append("tickerIds=").append(tId).append('&')
				.append("timestamp=").append(timestamp);

		String sgin = CryptUtil.sign(sb.toString(), appSecret);

		Call<List<StockInfo>> call =requestService.getQuote(appKey,nonce,tId,timestamp,sgin);
		call.enqueue(callback);
	}

	/**
	 * Signs the same way as quote but blocks on execute(); an IOException is logged and null is
	 * returned, which StockRemoteRepository turns into an error.
	 */
	public List<StockInfo> quoteSync(String tId){
		StringBuffer sb = new StringBuffer();

		String timestamp = String.valueOf(System.currentTimeMillis());
		String nonce = StringUtils.randomString(38);
		sb.append("appKey=").append(appKey).append("&")
				.append("nonce=").append(nonce).append('&')
				.append("tickerIds=").append(tId).append('&')
				.append("timestamp=").append(timestamp);

		String sgin = CryptUtil.sign(sb.toString(), appSecret);

		Call<List<StockInfo>> call =requestService.getQuote(appKey,nonce,tId,timestamp,sgin);
		try {
			return call.execute().body();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * search stock
	 */
	public void search(String mcc,String mnc,String keys,Callback<SearchStockResult> callback){
		// keys, mcc and mnc sit between appKey and nonce to keep the keys in alphabetical order;
		// the call uses the seven-argument searchStock overload, which has no tickerType.
		StringBuffer stb = new StringBuffer();
		String timestamp = String.valueOf(System.currentTimeMillis());
		String nonce = StringUtils.randomString(38);
		stb.append("appKey=").append(appKey).append("&")
				.append("keys=").append(keys).append('&')
				.append("mcc=").append(mcc).append('&')
				.append("mnc=").append(mnc).append("&")
				.append("nonce=").append(nonce).append('&')
				.append("timestamp=").append(timestamp);
		String sign =  CryptUtil.sign(stb.toString(), appSecret);

		Call<SearchStockResult> call = requestService.searchStock(appKey,keys,mcc,mnc,nonce,timestamp,sign);
		call.enqueue(callback);
	}



	public SearchStockResult searchCall(String mcc,String mnc,String keys) throws IOException {
		StringBuffer stb = new StringBuffer();
		String timestamp = String.valueOf(System.currentTimeMillis());
		String nonce = StringUtils.randomString(38);
		// tickerType is fixed to "all" and placed between nonce and timestamp in the sign string,
		// matching the eight-argument overload that also sends it.
		String tickerType = "all";
		stb.append("appKey=").append(appKey).append("&")
				.append("keys=").append(keys).append('&')
				.append("mcc=").append(mcc).append('&')
				.append("mnc=").append(mnc).append("&")
				.append("nonce=").append(nonce).append('&')
				.append("tickerType=").append(tickerType).append('&')
				.append("timestamp=").append(timestamp);
		String sign =  CryptUtil.sign(stb.toString(), appSecret);

		Call<SearchStockResult> call = requestService.searchStock(appKey,keys,mcc,mnc,nonce,tickerType,timestamp,sign);
		// Blocks the calling thread; an IOException goes to the caller, and StockRemoteRepository
		// turns a null body into an error.
		return call.execute().body();
	}

}
