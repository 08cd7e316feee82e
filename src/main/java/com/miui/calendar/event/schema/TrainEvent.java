/*
 * Models a train-ticket event read from a JSON object. parseTrainEvent sets the type code, calls
 * fillBaseEvent, reads the journey fields and substitutes a default for an empty departure time.
 * It then walks three numbered key slots to build up to three TrainPassenger entries. The five key
 * arrays are parallel, so index i of each names a field of the i-th passenger slot.
 */
package com.miui.calendar.event.schema;

import android.text.TextUtils;

import com.miui.calendar.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TrainEvent extends BaseEvent {
    private static final String TAG = "CalThd:D:TrainEvent";
    public static final String TRAIN_NUM = "train_num";
    public static final String DEP_DATE = "dep_date";
    public static final String DEP_TIME = "dep_time";
    public static final String DEFAULT_TIME = "00:00:00";
    public static final String DEP_CITY = "dep_city";
    public static final String DEP_STATION = "dep_station";
    public static final String ARR_CITY = "arr_city";
    public static final String ARR_STATION = "arr_station";
    /**
     * All five arrays must stay the same length as PASSENGERS, because the loop indexes the others
     * with the PASSENGERS index. A shorter one would throw, and the catch would then make the
     * whole parse return null.
     */
    public static final String[] PASSENGERS = new String[]{"passenger", "passenger_1", "passenger_2"};
    public static final String[] CARRIAGE_NUMS = new String[]{"carriage_num", "carriage_num_1", "carriage_num_2"};
    public static final String[] SEAT_TYPES = new String[]{"seat_type", "seat_type_1", "seat_type_2"};
    public static final String[] SEAT_NUMS = new String[]{"seat_num", "seat_num_1", "seat_num_2"};
    public static final String[] BERTHS = new String[]{"berth", "berth_1", "berth_2"};
    public String trainNum;
    public String depDate;
    public String depTime;
    public String depCity;
    public String depStation;
    public String arrCity;
    public String arrStation;
    /**
     * Starts empty and only grows inside the parser, so an event with no named passengers has an
     * empty list, not null.
     */
    public List<TrainPassenger> passengers = new ArrayList<>();

    public static TrainEvent parseTrainEvent(Event event, JSONObject json) {
        TrainEvent trainEvent = null;
        try {
            trainEvent = new TrainEvent();
            trainEvent.eventType = 4;
            fillBaseEvent(trainEvent, event, json);
            trainEvent.depDate = json.optString(DEP_DATE);
            trainEvent.depTime = json.optString(DEP_TIME);
            // TextUtils.isEmpty covers both null and the empty string that optString returns for a
            // missing key. For example, when there is no dep_time key, depTime becomes "00:00:00",
            // so it is never empty afterwards.
            if (TextUtils.isEmpty(trainEvent.depTime)) {
                trainEvent.depTime = DEFAULT_TIME;
            }
            trainEvent.depCity = json.optString(DEP_CITY);
            trainEvent.depStation = json.optString(DEP_STATION);
            trainEvent.arrCity = json.optString(ARR_CITY);
            trainEvent.arrStation = json.optString(ARR_STATION);
            trainEvent.trainNum = json.optString(TRAIN_NUM);
            for (int i = 0; i < PASSENGERS.length; i++) {
                String passengerName = json.optString(PASSENGERS[i]);
                // A slot counts only when its name is non-empty, and its other fields may still be
                // empty. For example, names under passenger and passenger_2 but not passenger_1
                // give a two-entry list in slot order, with the second entry read from the _2
                // keys.
                if (!TextUtils.isEmpty(passengerName)) {
                    TrainPassenger p = new TrainPassenger();
                    p.name = passengerName;
                    p.carriageNum = json.optString(CARRIAGE_NUMS[i]);
                    p.seatType = json.optString(SEAT_TYPES[i]);
                    p.seatNum = json.optString(SEAT_NUMS[i]);
                    p.berth = json.optString(BERTHS[i]);
                    trainEvent.passengers.add(p);
                }
            }
        } catch (Exception e) {
            // Any exception is logged and null is returned, so a partly filled passenger list
            // never reaches the caller.
            Logger.e(TAG, "parseTrainEvent()", e);
            trainEvent = null;
        }
        return trainEvent;
    }

    @Override
    public String toString() {
        return "TrainEvent{" +
                "trainNum='" + trainNum + '\'' +
                ", depDate='" + depDate + '\'' +
                ", depTime='" + depTime + '\'' +
                ", depCity='" + depCity + '\'' +
                ", depStation='" + depStation + '\'' +
                ", arrCity='" + arrCity + '\'' +
                ", arrStation='" + arrStation + '\'' +
                ", passengers=" + passengers +
                "} " + super.toString();
    }

}
