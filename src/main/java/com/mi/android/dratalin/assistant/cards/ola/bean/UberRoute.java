/*
 * Carries one ride's pickup and drop points, each with latitude, longitude, nickname and address
 * as strings, plus a product type, so the route can pass between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must stay in step, because the parcel holds
 * nine unlabelled strings that are read back by position.
 */
package com.mi.android.dratalin.assistant.cards.ola.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Uber Route
 */
public class UberRoute implements Parcelable {
    //拾取起始位置
    public String pickUpLatitude;
    public String pickUpLongitude;
    public String pickUpNickName;
    public String pickUpAddress;
    //拾取目的位置
    public String pickOffLatitude;
    public String pickOffLongitude;
    public String pickOffNickName;
    public String pickOffAddress;

    //打车类型 POOL & GO & X
    public String productType;

    public UberRoute() {
    }


    /**
     * Reads the nine strings in exactly the order writeToParcel writes them, so a new field has to
     * be added at the same position in both methods.
     */
    protected UberRoute(Parcel in) {
        pickUpLatitude = in.readString();
        pickUpLongitude = in.readString();
        pickUpNickName = in.readString();
        pickUpAddress = in.readString();
        pickOffLatitude = in.readString();
        pickOffLongitude = in.readString();
        pickOffNickName = in.readString();
        pickOffAddress = in.readString();
        productType = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pickUpLatitude);
        dest.writeString(pickUpLongitude);
        dest.writeString(pickUpNickName);
        dest.writeString(pickUpAddress);
        dest.writeString(pickOffLatitude);
        dest.writeString(pickOffLongitude);
        dest.writeString(pickOffNickName);
        dest.writeString(pickOffAddress);
        dest.writeString(productType);
    }

    public static final Creator<UberRoute> CREATOR = new Creator<UberRoute>() {
        @Override
        public UberRoute createFromParcel(Parcel in) {
            return new UberRoute(in);
        }

        @Override
        public UberRoute[] newArray(int size) {
            return new UberRoute[size];
        }
    };
}
