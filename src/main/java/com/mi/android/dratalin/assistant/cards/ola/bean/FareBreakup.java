/*
 * Public-field holder for one fare tier: base and minimum fares, distance and per-minute costs
 * kept as strings, a higher-than-usual flag and an untyped surcharge list.
 */
package com.mi.android.dratalin.assistant.cards.ola.bean;

import java.util.List;

public class FareBreakup {

    public String type;
    public String base_fare;
    public String minimum_fare;
    public String costPer_distance;
    public String minimum_distance;
    public String waiting_cost_perMinute;
    public String ride_cost_perMinute;
    public String minimum_time;
    public boolean rates_higher_than_usual;
    public List<Object> surcharge = null;

}
