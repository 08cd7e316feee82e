/*
 * Models a loan-repayment event read from a JSON object. The static parser creates a LoanEvent,
 * sets its type code and calls fillBaseEvent. It then copies six string fields and one long from
 * the keys the constants name, and toString prints those fields before the base class's text.
 */
package com.miui.calendar.event.schema;

import com.miui.calendar.util.Logger;

import org.json.JSONObject;

public class LoanEvent extends BaseEvent {
    private static final String TAG = "CalThd:D:LoanEvent";
    public static final String ACCOUNT = "account";
    public static final String CURRENCY = "currency";
    public static final String AMOUNT = "amount";
    public static final String REPAYMENT_DATE = "repaymentDate";
    public static final String BANK_NAME = "bankName";
    public static final String PLATFORM = "platform";
    public static final String REPAYMENT_TIME_MILLIS = "repaymentTimeMillis";
    public String account;
    public String currency;
    public String amount;
    public String repaymentDate;
    public String bankName;
    public String platform;
    /**
     * Starts at -1, but the parser overwrites it with optLong, which gives 0 when the key is
     * missing or its value is not a number.
     */
    public long repaymentTimeMillis = -1;

    public static LoanEvent parseLoanEvent(Event event, JSONObject json) {
        LoanEvent loanEvent = null;
        try {
            loanEvent = new LoanEvent();
            loanEvent.eventType = 10;
            fillBaseEvent(loanEvent, event, json);
            // optString returns an empty string for a missing key, so after a successful parse
            // these string fields are non-null.
            loanEvent.account = json.optString(ACCOUNT);
            loanEvent.currency = json.optString(CURRENCY);
            loanEvent.amount = json.optString(AMOUNT);
            loanEvent.repaymentDate = json.optString(REPAYMENT_DATE);
            loanEvent.bankName = json.optString(BANK_NAME);
            loanEvent.platform = json.optString(PLATFORM);
            loanEvent.repaymentTimeMillis = json.optLong(REPAYMENT_TIME_MILLIS);
        } catch (Exception e) {
            // Any exception is logged and the result becomes null, including a
            // NullPointerException when json is null, so callers must check for null.
            Logger.e(TAG, "parseLoanEvent()", e);
            loanEvent = null;
        }
        return loanEvent;
    }

    @Override
    public String toString() {
        return "LoanEvent{" +
                "account='" + account + '\'' +
                ", currency='" + currency + '\'' +
                ", amount='" + amount + '\'' +
                ", repaymentDate='" + repaymentDate + '\'' +
                ", bankName='" + bankName + '\'' +
                ", platform='" + platform + '\'' +
                ", repaymentTimeMillis=" + repaymentTimeMillis +
                "} " + super.toString();
    }
}
