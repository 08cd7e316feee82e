package com.mi.android.dratalin.assistant.cards.ola.bean;

/**
 * One place suggestion: its name, address line and the place id used to look up its position.
 */
public class AddressInfo {
    private String name;
    private String address;
    private String placeID;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPlaceID() {
        return placeID;
    }

    public void setPlaceID(String placeID) {
        this.placeID = placeID;
    }
}
