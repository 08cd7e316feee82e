/*
 * Shared fill step for bill subclasses: fillBillEvent sets the type, copies the base fields
 * including createTimeMillis from the same JSON, then reads the bill keys with opt getters. It
 * returns the object it was given, typed as the subclass, so a subclass parser can return its
 * result directly.
 */
package com.miui.calendar.event.schema;

import org.json.JSONObject;

/**
 * A bill read from an extended property's JSON: the gas and electricity bills. Missing keys
 * leave "".
 */
public abstract class BillEvent extends BaseEvent {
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

    static <T extends BillEvent> T fillBillEvent(T bill, int eventType, Event event, JSONObject json) {
        bill.eventType = eventType;
        fillBaseEvent(bill, event, json);
        // json must not be null here, unlike in fillBaseEvent; a null json throws
        // NullPointerException at this line.
        bill.company = json.optString(COMPANY);
        bill.account = json.optString(ACCOUNT);
        bill.currency = json.optString(CURRENCY);
        bill.amount = json.optString(AMOUNT);
        bill.dueDate = json.optString(DUE_DATE);
        // optLong gives 0 for a missing or non-numeric key.
        bill.dueTimeMillis = json.optLong(DUE_TIME_MILLIS);
        return bill;
    }

    @Override
    public String toString() {
        // getSimpleName names the concrete subclass, so this one toString serves every bill type.
        return getClass().getSimpleName() + "{" +
                "company='" + company + '\'' +
                ", account='" + account + '\'' +
                ", currency='" + currency + '\'' +
                ", amount='" + amount + '\'' +
                ", dueDate='" + dueDate + '\'' +
                ", dueTimeMillis=" + dueTimeMillis +
                "} " + super.toString();
    }
}
