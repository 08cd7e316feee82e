/*
 * Parcelable wrapper around a list of Match objects, so a whole set of matches can be passed
 * between Android components as one value, with each element written and rebuilt through Match's
 * own parceling.
 */
package com.mi.android.dratalin.assistant.cards.cricket.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AllMatch implements Parcelable{

    private List<Match> matches;

    public List<Match> getMatches() {
        return matches;
    }

    public void setMatches(List<Match> matches) {
        this.matches = matches;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each Match is written through its own writeToParcel; a null list is written as a null
        // marker.
        dest.writeTypedList(matches);
    }

    public AllMatch() {
    }

    protected AllMatch(Parcel in) {
        // Reads the list back through Match.CREATOR as an ArrayList, or as null if a null list was
        // written.
        this.matches = in.createTypedArrayList(Match.CREATOR);
    }

    public static final Parcelable.Creator<AllMatch> CREATOR = new Parcelable.Creator<AllMatch>() {
        @Override
        public AllMatch createFromParcel(Parcel source) {
            return new AllMatch(source);
        }

        @Override
        public AllMatch[] newArray(int size) {
            return new AllMatch[size];
        }
    };
}
