package com.miui.calendar.event.flight;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One flight of the flight service's answer, and of the "flight_info" extended property.
 */
public class FlightSchema {
    @SerializedName("flight_num")
    public String flightNum;
    @SerializedName("dep_date")
    public String depDate;
    @SerializedName("dep_city")
    public String depCity;
    @SerializedName("arr_city")
    public String arrCity;
    @SerializedName("dep_airport")
    public String depAirport;
    @SerializedName("arr_airport")
    public String arrAirport;
    @SerializedName("dep_time_millis")
    public long depTimeMillis;
    @SerializedName("arr_time_millis")
    public long arrTimeMillis;
    /**
     * Local clock times for display, filled by adjustFlightSchema.
     */
    @SerializedName("dep_time")
    public String depTime;
    @SerializedName("arr_time")
    public String arrTime;

    /**
     * Picks the flight whose airports, or else whose cities, match the event's. Values the event
     * lacks match anything; with no match the first flight is taken.
     */
    public static JSONObject getCorrectFlight(JSONArray flights, String depCity, String arrCity,
                                              String depAirport, String arrAirport) {
        JSONObject byCity = null;
        for (int i = 0; i < flights.length(); i++) {
            JSONObject flight = flights.optJSONObject(i);
            if (flight == null) {
                continue;
            }
            if (matches(flight, "dep_airport", depAirport) && matches(flight, "arr_airport", arrAirport)
                    && (!TextUtils.isEmpty(depAirport) || !TextUtils.isEmpty(arrAirport))) {
                return flight;
            }
            if (byCity == null && matches(flight, "dep_city", depCity) && matches(flight, "arr_city", arrCity)) {
                byCity = flight;
            }
        }
        return byCity != null ? byCity : flights.optJSONObject(0);
    }

    private static boolean matches(JSONObject flight, String key, String value) {
        return TextUtils.isEmpty(value) || value.equals(flight.optString(key));
    }

    public boolean isFlightSchemaValid() {
        return !TextUtils.isEmpty(flightNum) && !TextUtils.isEmpty(depCity) && !TextUtils.isEmpty(arrCity)
                && depTimeMillis > 0 && arrTimeMillis >= depTimeMillis;
    }

    /**
     * Writes the departure and arrival times in the user's 12/24 hour clock.
     */
    public void adjustFlightSchema(Context context) {
        java.text.DateFormat format = DateFormat.getTimeFormat(context);
        depTime = format.format(new Date(depTimeMillis));
        arrTime = format.format(new Date(arrTimeMillis));
    }
}
