/*
 * Turns an event and its parsed credit JSON into a CreditEvent with eventType 3. The base fields
 * are filled first, then each bill field is read by its key constant. Any exception along the way,
 * including the one a null json causes at the first optString, is logged and the method returns
 * null, so callers must check the result.
 */
package com.miui.calendar.event.schema;

import com.miui.calendar.util.Logger;

import org.json.JSONObject;

/**
 * Credit card bill read from the "credit_info" extended property. Missing keys leave "".
 */
public class CreditEvent extends BaseEvent {
    private static final String TAG = "CalThd:D:CreditEvent";
    /**
     * These are the key names in the credit JSON, spelled the same as the fields they fill.
     */
    public static final String BANK_NAME = "bankName";
    public static final String CARD_NUM = "cardNum";
    public static final String CURRENCY = "currency";
    public static final String AMOUNT = "amount";
    public static final String MIN_AMOUNT = "minAmount";
    public static final String REPAYMENT_DATE = "repaymentDate";
    public static final String DUE_TIME_MILLIS = "dueTimeMillis";
    public String bankName;
    public String cardNum;
    public String currency;
    public String amount;
    public String minAmount;
    public String repaymentDate;
    public long dueTimeMillis;

    public static CreditEvent parseCreditEvent(Event event, JSONObject json) {
        CreditEvent creditEvent = null;
        try {
            creditEvent = new CreditEvent();
            creditEvent.eventType = 3;
            fillBaseEvent(creditEvent, event, json);
            creditEvent.bankName = json.optString(BANK_NAME);
            creditEvent.cardNum = json.optString(CARD_NUM);
            creditEvent.currency = json.optString(CURRENCY);
            creditEvent.amount = json.optString(AMOUNT);
            creditEvent.minAmount = json.optString(MIN_AMOUNT);
            creditEvent.repaymentDate = json.optString(REPAYMENT_DATE);
            // optLong gives 0 when the key is missing or its value can't be read as a number, so 0
            // here means no due time was found.
            creditEvent.dueTimeMillis = json.optLong(DUE_TIME_MILLIS);
        } catch (Exception e) {
            Logger.e(TAG, "parseCreditEvent()", e);
            // The object is dropped even if some fields were already set, so a caller never
            // receives a partly read bill.
            creditEvent = null;
        }
        return creditEvent;
    }

    @Override
    public String toString() {
        return "CreditEvent{" +
                "bankName='" + bankName + '\'' +
                ", cardNum='" + cardNum + '\'' +
                ", currency='" + currency + '\'' +
                ", amount='" + amount + '\'' +
                ", minAmount='" + minAmount + '\'' +
                ", repaymentDate='" + repaymentDate + '\'' +
                ", dueTimeMillis=" + dueTimeMillis +
                "} " + super.toString();
    }
}
