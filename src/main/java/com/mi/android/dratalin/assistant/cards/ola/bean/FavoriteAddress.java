package com.mi.android.dratalin.assistant.cards.ola.bean;

/**
 * One saved place of the user's Ola account; field names are the JSON keys.
 */
public class FavoriteAddress {
    private String name;
    private String address_line1;
    private double lat;
    private double lng;

    public String getName() {
        return name;
    }

    public String getAddress_line1() {
        return address_line1;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
