package com.miui.calendar.event.schema;

import com.miui.calendar.util.Logger;

import org.json.JSONObject;

/**
 * Gas bill read from the "gas_bill_info" extended property. Missing keys leave "".
 */
public class GasBillEvent extends BaseEvent {
    private static final String TAG = "CalThd:D:GasBillEvent";
    public static final String COMPANY = "company";
    public static final String ACCOUNT = "account";
    public static final String CURRENCY = "currency";
    public static final String AMOUNT = "amount";
    public static final String DUE_DATE = "dueDate";
    public static final String DUE_TIME_MILLIS = "dueTimeMillis";
    public String company;
    public String account;
    public String currency;
    public String amount;
    public String dueDate;
    public long dueTimeMillis;

    public static GasBillEvent parseGasBillEvent(Event event, JSONObject json) {
        GasBillEvent gasBillEvent = null;
        try {
            gasBillEvent = new GasBillEvent();
            gasBillEvent.eventType = 9;
            fillBaseEvent(gasBillEvent, event, json);
            gasBillEvent.company = json.optString(COMPANY);
            gasBillEvent.account = json.optString(ACCOUNT);
            gasBillEvent.currency = json.optString(CURRENCY);
            gasBillEvent.amount = json.optString(AMOUNT);
            gasBillEvent.dueDate = json.optString(DUE_DATE);
            gasBillEvent.dueTimeMillis = json.optLong(DUE_TIME_MILLIS);
        } catch (Exception e) {
            Logger.e(TAG, "parseGasBillEvent()", e);
            gasBillEvent = null;
        }
        return gasBillEvent;
    }

    @Override
    public String toString() {
        return "GasBillEvent{" +
                "company='" + company + '\'' +
                ", account='" + account + '\'' +
                ", currency='" + currency + '\'' +
                ", amount='" + amount + '\'' +
                ", dueDate='" + dueDate + '\'' +
                ", dueTimeMillis=" + dueTimeMillis +
                "} " + super.toString();
    }
}
