/*
 * Plain data holder for one ride estimate: fare bounds, category, distance and minutes.
 */
package com.mi.android.dratalin.assistant.cards.ola;

public class RideEstimate {

    public int amount_max;
    public int amount_min;
    public String category;
    public float distance;
    public int travel_time_in_minutes;
}
