/*
 * Builds a FlightEvent with eventType 5 from an event and its flight JSON. After the base fields
 * are filled, the whole JSON object is turned back into text and bound by Gson to FlightSchema.
 * fillFlightEvent then copies the schema's values across, and the schema's departure and arrival
 * millis override the instance times. Any failure is logged and returns null.
 */
package com.miui.calendar.event.schema;

import com.google.gson.Gson;
import com.miui.calendar.event.flight.FlightSchema;
import com.miui.calendar.util.Logger;

import org.json.JSONObject;

/**
 * Flight trip. Its extended property "flight_info" holds one flight in the FlightSchema shape,
 * the same JSON FlightUtils saves after a lookup.
 */
public class FlightEvent extends BaseEvent {
    private static final String TAG = "CalThd:D:FlightEvent";
    public String flightNum;
    public String depDate;
    public String depTime;
    public String arrTime;
    public String depCity;
    public String arrCity;
    public String depAirport;
    public String arrAirport;

    /**
     * The whole of json is bound, so its top-level keys must be FlightSchema's keys. An object
     * that only wraps the flight under another key yields empty flight fields.
     */
    public static FlightEvent parseFlightEvent(Event event, JSONObject json) {
        FlightEvent flightEvent = null;
        try {
            flightEvent = new FlightEvent();
            flightEvent.eventType = 5;
            fillBaseEvent(flightEvent, event, json);
            // Gson matches JSON keys to FlightSchema fields by name. Unknown keys are ignored and
            // absent keys leave those fields unset, so a sparse JSON still parses.
            FlightSchema flightSchema = new Gson().fromJson(json.toString(), FlightSchema.class);
            fillFlightEvent(flightEvent, flightSchema);
        } catch (Exception e) {
            Logger.e(TAG, "parseFlightEvent()", e);
            flightEvent = null;
        }
        return flightEvent;
    }

    /**
     * Takes every value the schema has; the times move only when the schema knows them.
     */
    public static void fillFlightEvent(FlightEvent flightEvent, FlightSchema flightSchema) {
        // The string fields are copied even when null, so a schema without a flight number clears
        // flightNum; the two times, below, behave differently.
        flightEvent.flightNum = flightSchema.flightNum;
        flightEvent.depDate = flightSchema.depDate;
        flightEvent.depTime = flightSchema.depTime;
        flightEvent.arrTime = flightSchema.arrTime;
        flightEvent.depCity = flightSchema.depCity;
        flightEvent.arrCity = flightSchema.arrCity;
        flightEvent.depAirport = flightSchema.depAirport;
        flightEvent.arrAirport = flightSchema.arrAirport;
        if (flightSchema.depTimeMillis > 0) {
            flightEvent.startTimeMillis = flightSchema.depTimeMillis;
        }
        if (flightSchema.arrTimeMillis > 0) {
            flightEvent.endTimeMillis = flightSchema.arrTimeMillis;
        }
    }

    @Override
    public String toString() {
        return "FlightEvent{" +
                "flightNum='" + flightNum + '\'' +
                ", depDate='" + depDate + '\'' +
                ", depTime='" + depTime + '\'' +
                ", arrTime='" + arrTime + '\'' +
                ", depCity='" + depCity + '\'' +
                ", arrCity='" + arrCity + '\'' +
                ", depAirport='" + depAirport + '\'' +
                ", arrAirport='" + arrAirport + '\'' +
                "} " + super.toString();
    }
}
