/*
 * Public-field holder for one cab category: its identity, display image, distance and time units,
 * an integer eta, a cancellation policy and its fare breakups.
 */
package com.mi.android.dratalin.assistant.cards.ola.bean;

import java.util.List;

public class OlaCategory {

    public String id;
    public String display_name;
    public String image;
    public String currency;
    public String distance;
    public String distance_unit;
    public String time_unit;
    public int eta;
    public String ride_later_enabled;
    public CancellationPolicy cancellation_policy;
    public List<FareBreakup> fare_breakup = null;
}
