/*
 * The cache path and the network path both end in deliver, so callers get exactly one callback per
 * call. A cache hit needs both the stored date to equal today and a stored list. A successful
 * response saves the list and the date, and a failed one saves nothing, so the next call tries the
 * network again. The Retrofit service is built once and shared by every instance.
 */
package com.mi.android.dratalin.assistant.cards.calendar.holiday;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.DrataLin.moe.commonlib.util.GsonUtil;
import com.DrataLin.moe.commonlib.util.RegionUtils;
import com.mi.android.dratalin.assistant.cards.calendar.AgendaAssistantReceiver;
import com.mi.android.dratalin.assistant.cards.calendar.holiday.pojo.HolidayResponse;
import com.mi.android.dratalin.assistant.cards.calendar.holiday.repo.HolidayPref;
import com.mi.android.dratalin.assistant.cards.calendar.holiday.repo.HolidayService;
import com.mi.android.dratalin.assistant.util.PALog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

/**
 * Fetches today's holidays once a day (kept in HolidayPref) and hands them on as the JSON array
 * [{"id","name","description","icon"}], or null on failure, always on the main thread.
 */
public class HolidayRequest {
    private static final String TAG = "HolidayRequest";
    private static final String BASE_URL = "http://api.calendar.example/";
    private static final String HOLIDAY_URL = BASE_URL + "calendar/api/holiday";
    /**
     * Created lazily by getService, which is synchronized so that concurrent first calls build
     * only one service.
     */
    private static HolidayService sService;
    /**
     * The application context is kept, so an activity passed to the constructor is not held by
     * this object or by its pending requests.
     */
    private Context mContext;
    private HolidayPref mHolidayPref;
    /**
     * Posting through this handler makes even the cache hit asynchronous, so the callback never
     * runs inside getHolidaysForToday.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    public HolidayRequest(Context context) {
        mContext = context.getApplicationContext();
        mHolidayPref = new HolidayPref(mContext);
    }

    private static synchronized HolidayService getService() {
        if (sService == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(new OkHttpClient.Builder().build())
                    .addConverterFactory(MoshiConverterFactory.create())
                    .build();
            sService = retrofit.create(HolidayService.class);
        }
        return sService;
    }

    private void deliver(final AgendaAssistantReceiver.IDataCallBack callBack, final String json) {
        mMainHandler.post(() -> callBack.onDataCallback(json));
    }

    public void getHolidaysForToday(final AgendaAssistantReceiver.IDataCallBack callBack) {
        // Locale.US keeps the digits ASCII; the same string is the cache key and the query value,
        // and it uses the default time zone.
        final String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        String cached = mHolidayPref.getHolidayList();
        // A cached "[]" counts as a hit, so a day with no holidays is not fetched again.
        if (today.equals(mHolidayPref.getKeyLastFetchDate()) && cached != null) {
            PALog.d(TAG, "holidays from cache " + today);
            deliver(callBack, cached);
            return;
        }
        // The day is sent as the date query parameter, for example holiday?date=yyyy-MM-dd.
        String url = Uri.parse(HOLIDAY_URL).buildUpon().appendQueryParameter("date", today).build().toString();
        // The region comes from RegionUtils, uppercased, or empty when none is known.
        String cookie = "region=" + RegionUtils.getRegion(mContext);
        getService().getTodaysHoliday(cookie, url).enqueue(new Callback<HolidayResponse>() {
            @Override
            public void onResponse(Call<HolidayResponse> call, Response<HolidayResponse> response) {
                HolidayResponse body = response.body();
                // A non-2xx status, an empty body or a nonzero code all give null, and the cache
                // is left unchanged.
                if (!response.isSuccessful() || body == null || body.code != 0) {
                    PALog.w(TAG, "holiday request failed: " + response.code());
                    deliver(callBack, null);
                    return;
                }
                // A null data list is written as "[]", so a successful day without holidays
                // reaches the caller as an empty array, not null.
                String json = GsonUtil.GsonString(body.data == null ? new ArrayList<>() : body.data);
                mHolidayPref.saveHolidayList(json);
                // The date is saved after the list, and only together do they make the next call a
                // cache hit.
                mHolidayPref.saveLastFetchDate(today);
                deliver(callBack, json);
            }

            @Override
            public void onFailure(Call<HolidayResponse> call, Throwable t) {
                // Network or conversion errors also give null and leave the cache as it was.
                PALog.w(TAG, "holiday request failed: " + t);
                deliver(callBack, null);
            }
        });
    }
}
