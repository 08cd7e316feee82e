/*
 * Hands a new ElectricityBillEvent and type code 8 to fillBillEvent. Any exception while filling
 * is logged and turned into a null result, so callers must check for null.
 */
package com.miui.calendar.event.schema;

import com.miui.calendar.util.Logger;

import org.json.JSONObject;

/**
 * Electricity bill read from the "electricity_bill_info" extended property.
 */
public class ElectricityBillEvent extends BillEvent {
    private static final String TAG = "CalThd:D:ElectricityBillEvent";

    public static ElectricityBillEvent parseElectricityBillEvent(Event event, JSONObject json) {
        try {
            return fillBillEvent(new ElectricityBillEvent(), 8, event, json);
        } catch (Exception e) {
            Logger.e(TAG, "parseElectricityBillEvent()", e);
            return null;
        }
    }
}
