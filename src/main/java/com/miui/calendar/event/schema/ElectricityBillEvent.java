package com.miui.calendar.event.schema;

import com.miui.calendar.util.Logger;

import org.json.JSONObject;

/**
 * Electricity bill read from the "electricity_bill_info" extended property. Missing keys leave "".
 */
public class ElectricityBillEvent extends BaseEvent {
    private static final String TAG = "CalThd:D:ElectricityBillEvent";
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

    public static ElectricityBillEvent parseElectricityBillEvent(Event event, JSONObject json) {
        ElectricityBillEvent electricityBillEvent = null;
        try {
            electricityBillEvent = new ElectricityBillEvent();
            electricityBillEvent.eventType = 8;
            fillBaseEvent(electricityBillEvent, event, json);
            electricityBillEvent.company = json.optString(COMPANY);
            electricityBillEvent.account = json.optString(ACCOUNT);
            electricityBillEvent.currency = json.optString(CURRENCY);
            electricityBillEvent.amount = json.optString(AMOUNT);
            electricityBillEvent.dueDate = json.optString(DUE_DATE);
            electricityBillEvent.dueTimeMillis = json.optLong(DUE_TIME_MILLIS);
        } catch (Exception e) {
            Logger.e(TAG, "parseElectricityBillEvent()", e);
            electricityBillEvent = null;
        }
        return electricityBillEvent;
    }

    @Override
    public String toString() {
        return "ElectricityBillEvent{" +
                "company='" + company + '\'' +
                ", account='" + account + '\'' +
                ", currency='" + currency + '\'' +
                ", amount='" + amount + '\'' +
                ", dueDate='" + dueDate + '\'' +
                ", dueTimeMillis=" + dueTimeMillis +
                "} " + super.toString();
    }
}
