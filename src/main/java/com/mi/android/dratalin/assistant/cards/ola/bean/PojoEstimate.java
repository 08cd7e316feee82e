/*
 * Pairs a list of cab categories with a list of ride estimates; both lists start null.
 */
package com.mi.android.dratalin.assistant.cards.ola.bean;

import com.mi.android.dratalin.assistant.cards.ola.RideEstimate;

import java.util.List;

public class PojoEstimate {
    public List<OlaCategory> categories = null;
    public List<RideEstimate> ride_estimate = null;

}
