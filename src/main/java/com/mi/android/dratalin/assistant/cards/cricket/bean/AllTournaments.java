/*
 * Parcelable wrapper around a list of Tournament objects, so the full tournament set can be handed
 * between Android components as one value, with each entry written and rebuilt through
 * Tournament's own parceling.
 */
package com.mi.android.dratalin.assistant.cards.cricket.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AllTournaments implements Parcelable{

    private List<Tournament> tournaments;

    public List<Tournament> getTournaments() {
        return tournaments;
    }

    public void setTournaments(List<Tournament> tournaments) {
        this.tournaments = tournaments;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each Tournament is written through its own writeToParcel; a null list is stored as a
        // null marker.
        dest.writeTypedList(tournaments);
    }

    public AllTournaments() {
    }

    protected AllTournaments(Parcel in) {
        // Rebuilds the list through Tournament.CREATOR, giving an ArrayList, or null when a null
        // list was written.
        this.tournaments = in.createTypedArrayList(Tournament.CREATOR);
    }

    /**
     * Android looks up this static field by name to rebuild an AllTournaments, including one
     * nested inside another parcel.
     */
    public static final Parcelable.Creator<AllTournaments> CREATOR =
            new Parcelable.Creator<AllTournaments>() {
        @Override
        public AllTournaments createFromParcel(Parcel source) {
            return new AllTournaments(source);
        }

        @Override
        public AllTournaments[] newArray(int size) {
            return new AllTournaments[size];
        }
    };
}
