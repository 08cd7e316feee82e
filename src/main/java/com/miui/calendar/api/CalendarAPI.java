package com.miui.calendar.api;

import android.content.Context;

import com.miui.calendar.event.flight.FlightUtils;
import com.miui.calendar.event.loader.AgendaEventLoader;
import com.miui.calendar.event.loader.BirthdayEventLoader;
import com.miui.calendar.event.loader.CreditEventLoader;
import com.miui.calendar.event.loader.ElectricityBillEventLoader;
import com.miui.calendar.event.loader.GasBillEventLoader;
import com.miui.calendar.event.loader.LoanEventLoader;
import com.miui.calendar.event.loader.TripEventLoader;
import com.miui.calendar.event.schema.BaseEvent;
import com.miui.calendar.util.JumpUtils;
import com.miui.calendar.util.Logger;
import com.miui.calendar.util.TimeUtils;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Each load method logs its arguments, the result size or null, and the wall-clock query time,
 * then returns the loader's result unchanged, so null reaches the caller as it is.
 */
public class CalendarAPI {
    private static final String TAG = "CalThd:D:CalendarAPI";

    /**
     * Default search window in days for the next-trip and booked-today queries called without a
     * limit.
     */
    private static final int DEFAULT_LIMIT_DAYS = 365;

    /**
     * This interface is for adjusting flight events by supplied request function.
     * @param context The application context.
     * @param flightEvent the flight event that needs to be adjusted.
     * @param fun the callback function for the request to flight service with the
     *            url of request(to query the flight information) and an instance of
     *            ResponseListener.
     */
    public static void adjustFlightEvent(Context context, BaseEvent flightEvent, RequestFun fun) {
        // Without a listener, the adjusted event and any error are dropped after logging.
        adjustFlightEvent(context, flightEvent, fun, null);
    }

    /**
     * This interface is for adjusting flight events by supplied request function.
     * @param context The application context.
     * @param flightEvent the flight event that needs to be adjusted.
     * @param fun the callback function for the request to flight service with the
     *            url of request(to query the flight information) and an instance of
     *            ResponseListener.
     * @param responseListener the callback function for receiving the response from
     *                         the API, may be null.
     */
    public static void adjustFlightEvent(Context context, BaseEvent flightEvent, RequestFun fun,
                                         OnAdjustFlightEventResponseListener responseListener) {
        // flightEvent is dereferenced here, so a null event fails before FlightUtils is reached.
        Logger.d(TAG, "adjustFlightEvent() eventId = " + flightEvent.id);
        // Captured by the wrapper listener below; the logged cost spans from this call to the
        // success callback, however long the request takes.
        long startTime = System.currentTimeMillis();

        // The caller's listener is wrapped so the timing can be logged; it is null-checked in both
        // callbacks, which lets it be null.
        FlightUtils.adjustFlightEvent(context, flightEvent, fun,
                new OnAdjustFlightEventResponseListener() {
            @Override
            public void onResponse(BaseEvent flightEvent) {
                long timeCost = System.currentTimeMillis() - startTime;
                Logger.d(TAG, "adjustFlightEvent() time cost: " + timeCost + "ms");

                if (responseListener != null) {
                    responseListener.onResponse(flightEvent);
                }
            }

            @Override
            public void onError(String errorMessage) {
                if (responseListener != null) {
                    responseListener.onError(errorMessage);
                }
            }
        });
    }

    /**
     * This interface is to query today's agenda events.
     * @param context the context of this process.
     * @return a list of agenda events, or null.
     */
    public static List<BaseEvent> loadAgendaEvent(Context context) {
        // Passes the current moment in the default time zone, not the start of the day, with a
        // one-day span.
        return loadAgendaEvent(context, Calendar.getInstance(), 1);
    }

    /**
     * This interface is to query all events for a certain period of time.
     * @param context the context of this process.
     * @param startDay the first day of the query.
     * @param days query duration.
     * @return a list of agenda events, or null.
     */
    public static List<BaseEvent> loadAgendaEvent(Context context, Calendar startDay, int days) {
        Logger.d(TAG, "loadAgendaEvent() startDay = " + TimeUtils.getTimeString(startDay)
                + ", days = " + days);

        // currentTimeMillis is wall-clock time, so a clock change during the query can make the
        // logged cost wrong or negative.
        long startTime = System.currentTimeMillis();
        List<BaseEvent> agendaEvents = AgendaEventLoader.loadAgendaEvent(context, startDay, days);

        // A null result is logged and returned as null; no empty list is substituted.
        if (agendaEvents == null) {
            Logger.d(TAG, "loadAgendaEvent() return null");
        } else {
            Logger.d(TAG, "loadAgendaEvent() agendaEvents.size = " + agendaEvents.size());
        }

        long timeCost = System.currentTimeMillis() - startTime;
        Logger.d(TAG, "loadAgendaEvent() query time cost: " + timeCost + "ms");

        return agendaEvents;
    }

    /**
     * This interface is to query today's birthday events.
     * @param context the context of this process.
     * @return a list of birthday events, or null.
     */
    public static List<BaseEvent> loadBirthdayEvent(Context context) {
        // Same defaults as loadAgendaEvent: the current moment and a one-day span.
        return loadBirthdayEvent(context, Calendar.getInstance(), 1);
    }

    /**
     * This interface is to query all birthday events for a certain period of time.
     * @param context the context of this process.
     * @param startDay the first day of the query.
     * @param days query duration.
     * @return a list of birthday events, or null.
     */
    public static List<BaseEvent> loadBirthdayEvent(Context context, Calendar startDay, int days) {
        Logger.d(TAG, "loadBirthdayEvent() startDay = " + TimeUtils.getTimeString(startDay)
                + ", days = " + days);

        long startTime = System.currentTimeMillis();
        // startDay and days go to the loader as given; no range check on days happens here.
        List<BaseEvent> birthdayEvents = BirthdayEventLoader.loadBirthdayEvent(context, startDay, days);

        if (birthdayEvents == null) {
            Logger.d(TAG, "loadBirthdayEvent() return null");
        } else {
            Logger.d(TAG, "loadBirthdayEvent() birthdayEvents.size = " + birthdayEvents.size());
        }

        long timeCost = System.currentTimeMillis() - startTime;
        Logger.d(TAG, "loadBirthdayEvent() query time cost: " + timeCost + "ms");

        return birthdayEvents;
    }

    /**
     * This interface is to query all credit events for a certain period of time.
     * @param context the context of this process.
     * @param startDay the first day of the query.
     * @param days query duration.
     * @return a list of credit events, or null.
     */
    public static List<BaseEvent> loadCreditEvent(Context context, Calendar startDay, int days) {
        Logger.d(TAG, "loadCreditEvent() startDay = " + TimeUtils.getTimeString(startDay)
                + ", days = " + days);

        long startTime = System.currentTimeMillis();
        // Credit queries have no today-only overload; callers always supply startDay and days.
        List<BaseEvent> creditEvents = CreditEventLoader.loadCreditEvent(context, startDay, days);

        if (creditEvents == null) {
            Logger.d(TAG, "loadCreditEvent() return null");
        } else {
            Logger.d(TAG, "loadCreditEvent() creditEvents.size = " + creditEvents.size());
        }

        long timeCost = System.currentTimeMillis() - startTime;
        Logger.d(TAG, "loadCreditEvent() query time cost: " + timeCost + "ms");

        return creditEvents;
    }

    /**
     * This interface is to query all electricity events for specified number of days.
     * @param context the context of this process.
     * @param startDay the first day of the query.
     * @param days query duration.
     * @return a list of electric bill events, or null.
     */
    public static List<BaseEvent> loadElectricityBillEvent(Context context,
                                                           Calendar startDay, int days) {
        // The electricity, gas and loan queries follow the same log, time and pass-through pattern
        // as the credit query.
        Logger.d(TAG, "loadElectricityBillEvent() startDay = " + TimeUtils.getTimeString(startDay)
                + ", days = " + days);

        long startTime = System.currentTimeMillis();
        List<BaseEvent> electricityBillEvents =
                ElectricityBillEventLoader.loadElectricityBillEvent(context, startDay, days);

        if (electricityBillEvents == null) {
            Logger.d(TAG, "loadElectricityBillEvent() return null");
        } else {
            Logger.d(TAG, "loadElectricityBillEvent() electricityBillEvents.size = "
                    + electricityBillEvents.size());
        }

        long timeCost = System.currentTimeMillis() - startTime;
        Logger.d(TAG, "loadElectricityBillEvent() query time cost: " + timeCost + "ms");

        return electricityBillEvents;
    }

    /**
     * This interface is to query all gas bill events for specified number of days.
     * @param context the context of this process.
     * @param startDay the first day of the query.
     * @param days query duration.
     * @return a list of gas bill events, or null.
     */
    public static List<BaseEvent> loadGasBillEvent(Context context, Calendar startDay, int days) {
        Logger.d(TAG, "loadGasBillEvent() startDay = " + TimeUtils.getTimeString(startDay)
                + ", days = " + days);

        long startTime = System.currentTimeMillis();
        List<BaseEvent> gasBillEvents = GasBillEventLoader.loadGasBillEvent(context, startDay,
                days);

        if (gasBillEvents == null) {
            Logger.d(TAG, "loadGasBillEvent() return null");
        } else {
            Logger.d(TAG, "loadGasBillEvent() gasBillEvents.size = " + gasBillEvents.size());
        }

        long timeCost = System.currentTimeMillis() - startTime;
        Logger.d(TAG, "loadGasBillEvent() query time cost: " + timeCost + "ms");

        return gasBillEvents;
    }

    /**
     * This interface is to query all loan events for specified number of days.
     * @param context the context of this process.
     * @param startDay the first day of the query.
     * @param days query duration.
     * @return a list of loan events, or null.
     */
    public static List<BaseEvent> loadLoanEvent(Context context, Calendar startDay, int days) {
        Logger.d(TAG, "loadLoanEvent() startDay = " + TimeUtils.getTimeString(startDay)
                + ", days = " + days);

        long startTime = System.currentTimeMillis();
        List<BaseEvent> loanEvents = LoanEventLoader.loadLoanEvent(context, startDay, days);

        if (loanEvents == null) {
            Logger.d(TAG, "loadLoanEvent() return null");
        } else {
            Logger.d(TAG, "loadLoanEvent() loanEvents.size = " + loanEvents.size());
        }

        long timeCost = System.currentTimeMillis() - startTime;
        Logger.d(TAG, "loadLoanEvent() query time cost: " + timeCost + "ms");

        return loanEvents;
    }

    /**
     * This interface is to query the next trip event within the default number of days.
     * @param context the context of this process.
     * @return the next trip event, or null.
     */
    public static BaseEvent loadNextTripEvent(Context context) {
        // Uses the 365-day DEFAULT_LIMIT_DAYS.
        return loadNextTripEvent(context, DEFAULT_LIMIT_DAYS);
    }

    /**
     * This interface is to query the next trip event limited by
     * the specified number of days.
     * @param context the context of this process.
     * @param limitDays the number of days to search.
     * @return the next trip event, or null.
     */
    public static BaseEvent loadNextTripEvent(Context context, int limitDays) {
        Logger.d(TAG, "loadNextTripEvent() limitDays = " + limitDays);

        long startTime = System.currentTimeMillis();
        // Returns a single event rather than a list, so the log below prints its id instead of a
        // count.
        BaseEvent tripEvent = TripEventLoader.loadNextTripEvent(context, limitDays);

        if (tripEvent == null) {
            Logger.d(TAG, "loadNextTripEvent() return null");
        } else {
            Logger.d(TAG, "loadNextTripEvent() tripEvent.id = " + tripEvent.id);
        }

        long timeCost = System.currentTimeMillis() - startTime;
        Logger.d(TAG, "loadNextTripEvent() query time cost: " + timeCost + "ms");

        return tripEvent;
    }

    /**
     * This interface is to query trip events for specified number of days.
     * @param context the context of this process.
     * @param startDay the first day of the query.
     * @param days query duration.
     * @return a list of trip events, or null.
     */
    public static List<BaseEvent> loadTripEvent(Context context, Calendar startDay, int days) {
        Logger.d(TAG, "loadTripEvent() startDay = " + TimeUtils.getTimeString(startDay)
                + ", days = " + days);

        long startTime = System.currentTimeMillis();
        // Takes a date range, unlike the two trip queries that take only a day limit.
        List<BaseEvent> tripEvents = TripEventLoader.loadTripEvent(context, startDay, days);

        if (tripEvents == null) {
            Logger.d(TAG, "loadTripEvent() return null");
        } else {
            Logger.d(TAG, "loadTripEvent() tripEvents.size = " + tripEvents.size());
        }

        long timeCost = System.currentTimeMillis() - startTime;
        Logger.d(TAG, "loadTripEvent() query time cost: " + timeCost + "ms");

        return tripEvents;
    }

    /**
     * This interface is to query the trip events booked today, the limit is 365 days.
     * @param context the context of this process.
     * @return a list of trip events, or null.
     */
    public static List<BaseEvent> loadTripEventBookedToday(Context context) {
        // Uses DEFAULT_LIMIT_DAYS, the same 365 the doc comment names.
        return loadTripEventBookedToday(context, DEFAULT_LIMIT_DAYS);
    }

    /**
     * This interface is to query the trip events booked today, limited by the specified number
     * of days.
     * @param context the context of this process.
     * @param limitDays the number of days to search.
     * @return a list of trip events, or null.
     */
    public static List<BaseEvent> loadTripEventBookedToday(Context context, int limitDays) {
        Logger.d(TAG, "loadTripEventBookedToday() limitDays = " + limitDays);

        long startTime = System.currentTimeMillis();
        List<BaseEvent> tripEvents = TripEventLoader.loadTripEventBookedToday(context, limitDays);

        if (tripEvents == null) {
            Logger.d(TAG, "loadTripEventBookedToday() return null");
        } else {
            Logger.d(TAG, "loadTripEventBookedToday() tripEvents.size = " + tripEvents.size());
        }

        long timeCost = System.currentTimeMillis() - startTime;
        Logger.d(TAG, "loadTripEventBookedToday() query time cost: " + timeCost + "ms");

        return tripEvents;
    }

    /**
     * This interface is to start the account activity of the calendar with default flags.
     * equals with clientCode = 0.
     * @param context the context of this process.
     * @see #viewAccountSettingActivity(Context, int)
     */
    public static void viewAccountSettingActivity(Context context) {
        // clientCode 0 is passed through to JumpUtils unchanged.
        viewAccountSettingActivity(context, 0);
    }

    /**
     * This interface is to start the account activity of the calendar with specified flags.
     * @param context the context of this process.
     * @param clientCode the flags passed on to the activity launch.
     */
    public static void viewAccountSettingActivity(Context context, int clientCode) {
        Logger.d(TAG, "viewAccountSettingActivity() flags = " + clientCode);
        // clientCode reaches JumpUtils unchanged; it is only logged under the name "flags".
        JumpUtils.viewAccountSettingActivity(context, clientCode);
    }

    /**
     * This interface is to start the agenda activity of the calendar with default flags.
     * equals with clientCode = 0.
     * @param context the context of this process.
     * @see #viewAgendaActivity(Context, int)
     */
    public static void viewAgendaActivity(Context context) {
        viewAgendaActivity(context, 0);
    }

    /**
     * This interface is to start the agenda activity of the calendar with specified flags.
     * @param context the context of this process.
     * @param clientCode the flags passed on to the activity launch.
     */
    public static void viewAgendaActivity(Context context, int clientCode) {
        Logger.d(TAG, "viewAgendaActivity() flags = " + clientCode);
        JumpUtils.viewAgendaActivity(context, clientCode);
    }

    /**
     * This interface is to start the add event activity of the calendar with default flags.
     * equals with clientCode = 0.
     * @param context the context of this process.
     * @see #viewEditEventActivity(Context, int)
     */
    public static void viewEditEventActivity(Context context) {
        viewEditEventActivity(context, 0);
    }

    /**
     * This interface is to start the add event activity of the calendar with specified flags.
     * @param context the context of this process.
     * @param clientCode the flags passed on to the activity launch.
     */
    public static void viewEditEventActivity(Context context, int clientCode) {
        Logger.d(TAG, "viewEditEventActivity() flags = " + clientCode);
        JumpUtils.viewEditEventActivity(context, clientCode);
    }

    /**
     * This interface is to start the event detail activity of the calendar with default flags.
     * equals with clientCode = 0.
     * @param context the context of this process.
     * @param baseEvent the event used to view.
     * @see #viewEventDetail(Context, BaseEvent, int)
     */
    public static void viewEventDetail(Context context, BaseEvent baseEvent) {
        viewEventDetail(context, baseEvent, 0);
    }

    /**
     * This interface is to start the event detail activity of the calendar with specified flags.
     * @param context the context of this process.
     * @param baseEvent the event used to view.
     * @param clientCode the flags passed on to the activity launch.
     */
    public static void viewEventDetail(Context context, BaseEvent baseEvent, int clientCode) {
        // baseEvent is dereferenced for the log, so a null event fails here before JumpUtils is
        // reached.
        Logger.d(TAG, "viewEventDetail() eventId = " + baseEvent.id
                + ", eventType = " + baseEvent.eventType
                + ", flags = " + clientCode);
        JumpUtils.viewEventDetail(context, baseEvent, clientCode);
    }

    /**
     * The interface can be used to request network.
     */
    public interface RequestFun{
        /**
         * Handed to FlightUtils as passed to adjustFlightEvent; nothing in this class calls it
         * directly.
         */
        void doRequest(String url, ResponseListener listener);
    }

    /**
     * The interface is used to get the response for the request.
     */
    public interface ResponseListener {
        void onResponse(JSONObject response);
        void onErrorResponse(String error);
    }

    /**
     * Response listener for adjusting flight event.
     */
    public interface OnAdjustFlightEventResponseListener {
        /**
         * Receives the event as FlightUtils reports it; the wrapper in adjustFlightEvent passes it
         * on unchanged.
         */
        void onResponse(BaseEvent adjustedFlightEvent);
        void onError(String errorMsg);
    }
}
