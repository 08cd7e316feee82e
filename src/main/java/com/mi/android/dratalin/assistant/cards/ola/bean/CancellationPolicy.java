/*
 * Plain data holder for a ride cancellation charge, its currency and time unit.
 */
package com.mi.android.dratalin.assistant.cards.ola.bean;

public class CancellationPolicy {

    public int cancellation_charge;
    public int cancellation_chargeApplies_afterTime;
    public String currency;
    public String time_unit;

}
