/*
 * Fetches details for a FlightEvent from a remote flight service and merges the best-matching
 * result back into that event. adjustFlightEvent builds a signed request from the departure date
 * and flight number and hands it, with a ResponseListener, to the caller-supplied RequestFun. The
 * listener decrypts and unescapes the payload, picks one flight through FlightSchema, validates
 * and adjusts it, stores the raw JSON as the event's "flight_info" extended property, fills the
 * event and reports it. Failure paths end in onError, which logs and notifies the caller's
 * listener only if one was given.
 */
package com.miui.calendar.event.flight;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.miui.calendar.api.CalendarAPI;
import com.miui.calendar.event.schema.BaseEvent;
import com.miui.calendar.event.schema.FlightEvent;
import com.miui.calendar.util.EPUtils;
import com.miui.calendar.util.Logger;
import com.miui.calendar.util.RequestUtils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlightUtils {
    private static final String TAG = "CalThd:D:FlightUtils";

    public static void adjustFlightEvent(Context context, BaseEvent baseEvent,
                                         CalendarAPI.RequestFun requestFun,
                                         CalendarAPI.OnAdjustFlightEventResponseListener onAdjustFlightEventResponseListener) {
        // Anything that is not a FlightEvent is rejected before a request is made, and the caller
        // hears about it through onError.
        if (baseEvent == null || !(baseEvent instanceof FlightEvent)) {
            onError(onAdjustFlightEventResponseListener, "invalid flight event!");
            return;
        }

        FlightEvent flightEvent = (FlightEvent) baseEvent;

        // The request is keyed only by departure date and flight number. Cities and airports are
        // used later to choose among the flights the service returns.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("date", flightEvent.depDate);
        params.put("fnum", flightEvent.flightNum);

        requestFun.doRequest(RequestUtils.getSignUrl(context, "http://api.calendar.example/calendar/api/flight", params),
                new ResponseListener(context, onAdjustFlightEventResponseListener, flightEvent)
        );
    }

    /**
     * Replaces each backslash-u escape followed by four hex digits with its character. For
     * example, digits 0041 parse base 16 to 65, giving A. String.replace swaps every copy of that
     * escape at once. The matcher keeps scanning the original text, so a later match of the same
     * escape changes nothing further.
     */
    private static String decodeUnicode(String s) {
        String regEx = "(\\\\u(\\p{XDigit}{4}))";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(s);
        while (m.find()) {
            char ch = (char) Integer.parseInt(m.group(2), 16);
            s = s.replace(m.group(1), ch + "");
        }
        return s;
    }

    /**
     * Both the log and the optional listener receive the same message, so the error text a caller
     * sees matches the log.
     */
    private static void onError(CalendarAPI.OnAdjustFlightEventResponseListener onAdjustFlightEventResponseListener, String message) {
        Logger.e(TAG, "onError() " + message);

        if (onAdjustFlightEventResponseListener != null) {
            onAdjustFlightEventResponseListener.onError(message);
        }
    }

    /**
     * Inserts or updates the event's "flight_info" extended property. With no existing property,
     * value stays null and a new row is inserted. Otherwise the row is updated through the URI
     * with the event id appended. If an existing property cannot yield a "value" string, the
     * exception is logged and nothing is written.
     */
    private static void saveFlightInfo(Context context, long eventId, String info) {
        JSONObject epJson = EPUtils.getEPJson(context, eventId, "flight_info");
        String value = null;
        try {
            if (epJson != null) {
                value = epJson.getString("value");
            }
        } catch (Exception e) {
            Logger.e(TAG, "saveFlightInfo()", e);
            return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("event_id", eventId);
        contentValues.put("name", "flight_info");
        contentValues.put("value", info);

        if (value == null) {
            Logger.d(TAG, "saveFlightInfo(): insert");
            context.getContentResolver().insert(EPUtils.URI_EXTENDED_PROPERTIES_WITH_MIUI, contentValues);
        } else {
            Logger.d(TAG, "saveFlightInfo(): update");
            Uri uri = Uri.withAppendedPath(EPUtils.URI_EXTENDED_PROPERTIES_WITH_MIUI, String.valueOf(eventId));
            context.getContentResolver().update(uri, contentValues, null, null);
        }
    }

    /**
     * Carries the context, the caller's listener and the event being adjusted across the
     * asynchronous request, so the callback updates and returns that same FlightEvent instance.
     */
    private static class ResponseListener implements CalendarAPI.ResponseListener {
        private Context mContext;
        private CalendarAPI.OnAdjustFlightEventResponseListener mListener;
        private FlightEvent mFlightEvent;

        public ResponseListener(Context context, CalendarAPI.OnAdjustFlightEventResponseListener listener, FlightEvent flightEvent) {
            mContext = context;
            mListener = listener;
            mFlightEvent = flightEvent;
        }

        @Override
        public void onErrorResponse(String error) {
            Logger.d(TAG, "ResponseListener:" + error);
            onError(mListener, "request error: " + error);
        }

        @Override
        public void onResponse(JSONObject response) {
            String data = null;
            try {
                data = RequestUtils.decryptData(response.getString("data"));
                data = decodeUnicode(data);
                Logger.d(TAG, "onResponse()");
                JSONArray jsonArray = new JSONArray(data);
                // An empty array is reported as an error instead of being passed on to
                // FlightSchema.
                if (jsonArray.length() == 0) {
                    onError(mListener, "flightArray is empty");
                    return;
                }
                // Chooses the flight that matches the event's cities and airports. If this returns
                // null, the toString call below throws and the catch reports a parse error.
                JSONObject correctFlightObj = FlightSchema.
                        getCorrectFlight(jsonArray, mFlightEvent.depCity, mFlightEvent.arrCity, mFlightEvent.depAirport, mFlightEvent.arrAirport);
                FlightSchema flightSchema = (new Gson()).fromJson(correctFlightObj.toString(), FlightSchema.class);

                if (flightSchema != null && flightSchema.isFlightSchemaValid()) {
                    // Adjustment runs before both persistence and filling, so the stored JSON
                    // comes from correctFlightObj while the event is filled from the adjusted
                    // schema.
                    flightSchema.adjustFlightSchema(mContext);

                    // Only events with a non-negative id get the raw JSON stored. Other events are
                    // still filled and returned to the listener.
                    if (mFlightEvent.id >= 0) {
                        saveFlightInfo(mContext, mFlightEvent.id, correctFlightObj.toString());
                    }

                    FlightEvent.fillFlightEvent(mFlightEvent, flightSchema);

                    if (mListener != null) {
                        mListener.onResponse(mFlightEvent);
                    }
                } else {
                    onError(mListener, "invalid response data:" + data);
                }
            } catch (Exception e) {
                // Decryption, JSON and Gson failures all end here. Each is reported as a parse
                // error, and the decoded data is logged with it.
                onError(mListener, "parse error: " + e);
                Logger.e(TAG, "data:" + data, e);
            }
        }
    }
}
