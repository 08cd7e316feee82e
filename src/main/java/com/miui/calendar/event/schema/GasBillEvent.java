/*
 * Works like the electricity bill parser but with type code 9: fillBillEvent does all the filling,
 * and any exception is logged and returned as null.
 */
package com.miui.calendar.event.schema;

import com.miui.calendar.util.Logger;

import org.json.JSONObject;

/**
 * Gas bill read from the "gas_bill_info" extended property.
 */
public class GasBillEvent extends BillEvent {
    private static final String TAG = "CalThd:D:GasBillEvent";

    public static GasBillEvent parseGasBillEvent(Event event, JSONObject json) {
        try {
            return fillBillEvent(new GasBillEvent(), 9, event, json);
        } catch (Exception e) {
            Logger.e(TAG, "parseGasBillEvent()", e);
            return null;
        }
    }
}
