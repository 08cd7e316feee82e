/*
 * Parcelable pair of a tournament slug and its display name. The slug is what tournament selection
 * compares against, and the name is the text shown in the tournament list. Both are written to a
 * Parcel slug first and read back in that same order.
 */
package com.mi.android.dratalin.assistant.cards.cricket.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Tournament implements Parcelable {

    /**
     * Identifier matched, ignoring case, against the selected value in the tournament adapter.
     */
    private String tournamentSlug;
    /**
     * Text shown for this tournament in its list row.
     */
    private String tournamentName;

    public String getTournamentName() {
        return tournamentName;
    }

    public String getTournamentSlug() {
        return tournamentSlug;
    }

    public void setTournamentName(String tournamentName) {
        this.tournamentName = tournamentName;
    }

    public void setTournamentSlug(String tournamentSlug) {
        this.tournamentSlug = tournamentSlug;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The slug is written before the name; the Parcel constructor must read them in this
        // order, or the two values swap.
        dest.writeString(this.tournamentSlug);
        dest.writeString(this.tournamentName);
    }

    public Tournament() {
    }

    protected Tournament(Parcel in) {
        // Reads the slug first to match the write order in writeToParcel.
        this.tournamentSlug = in.readString();
        this.tournamentName = in.readString();
    }

    /**
     * AllTournaments uses this to rebuild each entry of its list when it is read from a parcel.
     */
    public static final Parcelable.Creator<Tournament> CREATOR =
            new Parcelable.Creator<Tournament>() {
        @Override
        public Tournament createFromParcel(Parcel source) {
            return new Tournament(source);
        }

        @Override
        public Tournament[] newArray(int size) {
            return new Tournament[size];
        }
    };
}
