/*
 * Retrofit interface whose single call sends a GET to a full URL given at call time, with the
 * passed string as the Cookie header, and parses the body as HolidayResponse.
 */
package com.mi.android.dratalin.assistant.cards.calendar.holiday.repo;

import com.mi.android.dratalin.assistant.cards.calendar.holiday.pojo.HolidayResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Url;

public interface HolidayService {
    @GET
    Call<HolidayResponse> getTodaysHoliday(@Header("Cookie") String cookie, @Url String url);
}
