package com.mi.android.dratalin.assistant.cards.calendar.holiday;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.DrataLin.moe.commonlib.util.GsonUtil;
import com.mi.android.dratalin.assistant.cards.calendar.AgendaAssistantReceiver;
import com.mi.android.dratalin.assistant.cards.calendar.holiday.pojo.HolidayResponse;
import com.mi.android.dratalin.assistant.cards.calendar.holiday.repo.HolidayPref;
import com.mi.android.dratalin.assistant.cards.calendar.holiday.repo.HolidayService;
import com.mi.android.dratalin.assistant.util.PALog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

/**
 * Fetches today's holidays once a day and keeps them in HolidayPref; the callback always gets the
 * JSON array [{id,name,description,icon}] (or null) on the main thread.
 */
public class HolidayRequest {
    private static final String TAG = "HolidayRequest";
    private static final String BASE_URL = "http://api.calendar.example/";
    private static final String HOLIDAY_URL = BASE_URL + "calendar/api/holiday?date=%s";
    private Context mContext;
    private HolidayPref mHolidayPref;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public HolidayRequest(Context context) {
        mContext = context.getApplicationContext();
        mHolidayPref = new HolidayPref(mContext);
    }

    public void getHolidaysForToday(AgendaAssistantReceiver.IDataCallBack callBack) {
        final String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (TextUtils.equals(today, mHolidayPref.getKeyLastFetchDate())) {
            deliver(callBack, mHolidayPref.getHolidayList());
            return;
        }
        HolidayService service = new Retrofit.Builder().baseUrl(BASE_URL)
                .addConverterFactory(MoshiConverterFactory.create()).build().create(HolidayService.class);
        service.getTodaysHoliday(null, String.format(HOLIDAY_URL, today)).enqueue(new Callback<HolidayResponse>() {
            @Override
            public void onResponse(Call<HolidayResponse> call, Response<HolidayResponse> response) {
                HolidayResponse body = response.body();
                if (response.isSuccessful() && body != null && body.data != null) {
                    String list = GsonUtil.GsonString(body.data);
                    mHolidayPref.saveHolidayList(list);
                    mHolidayPref.saveLastFetchDate(today);
                    deliver(callBack, list);
                } else {
                    deliver(callBack, null);
                }
            }

            @Override
            public void onFailure(Call<HolidayResponse> call, Throwable t) {
                PALog.e(TAG, "holiday request failed: " + t);
                deliver(callBack, null);
            }
        });
    }

    private void deliver(AgendaAssistantReceiver.IDataCallBack callBack, String json) {
        mHandler.post(() -> callBack.onDataCallback(json));
    }
}
