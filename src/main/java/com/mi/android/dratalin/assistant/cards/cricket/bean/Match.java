/*
 * Plain data holder for one cricket match, with nineteen string fields and a getter and setter for
 * each. It is Parcelable, so a match can travel inside an Android Parcel or Bundle, on its own or
 * inside AllMatch. writeToParcel writes the fields one by one in a fixed order, and the Parcel
 * constructor reads them back in that same order, because a Parcel stores values by position
 * rather than by name. toString returns only the id.
 */
package com.mi.android.dratalin.assistant.cards.cricket.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Match implements Parcelable{

    /**
     * The match adapter compares this value, ignoring case, against live and pre to decide the
     * label and which fields a row shows.
     */
    private String status;
    private String event;
    /**
     * Shown in the result line of pre-match rows, in place of the result text.
     */
    private String formatted_date;
    /**
     * When not empty, the adapter puts this in front of the event text, separated by a bar.
     */
    private String description;
    private String venue;
    private String datetime;
    private String t1;
    private String t2;
    private String t1_key;
    private String t2_key;
    /**
     * Appended to the adapter's image prefix to load each team's flag.
     */
    private String t1_flag;
    private String t2_flag;
    /**
     * Shown as-is for matches that are not pre-match; pre-match rows show dashes instead.
     */
    private String t1_score;
    private String t2_score;
    private String id;
    private String provider_id;
    /**
     * Passed along with the link when a tapped match row opens the web view.
     */
    private String short_name;
    private String result;
    /**
     * The adapter adds a fixed query parameter to this before opening it.
     */
    private String link;

    public String getDatetime() {
        return datetime;
    }

    public String getDescription() {
        return description;
    }

    public String getEvent() {
        return event;
    }

    public String getFormatted_date() {
        return formatted_date;
    }

    public String getId() {
        return id;
    }

    public String getLink() {
        return link;
    }

    public String getProvider_id() {
        return provider_id;
    }

    public String getResult() {
        return result;
    }

    public String getShort_name() {
        return short_name;
    }

    public String getStatus() {
        return status;
    }

    public String getT1() {
        return t1;
    }

    public String getT1_flag() {
        return t1_flag;
    }

    /**
     * The adapter shows this key, rather than t1, as the team name in a row.
     */
    public String getT1_key() {
        return t1_key;
    }

    public String getT1_score() {
        return t1_score;
    }

    public String getT2() {
        return t2;
    }

    public String getT2_flag() {
        return t2_flag;
    }

    public String getT2_key() {
        return t2_key;
    }

    public String getT2_score() {
        return t2_score;
    }

    public String getVenue() {
        return venue;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setFormatted_date(String formatted_date) {
        this.formatted_date = formatted_date;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setProvider_id(String provider_id) {
        this.provider_id = provider_id;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setShort_name(String short_name) {
        this.short_name = short_name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setT1(String t1) {
        this.t1 = t1;
    }

    public void setT1_flag(String t1_flag) {
        this.t1_flag = t1_flag;
    }

    public void setT1_key(String t1_key) {
        this.t1_key = t1_key;
    }

    public void setT1_score(String t1_score) {
        this.t1_score = t1_score;
    }

    public void setT2(String t2) {
        this.t2 = t2;
    }

    public void setT2_flag(String t2_flag) {
        this.t2_flag = t2_flag;
    }

    public void setT2_key(String t2_key) {
        this.t2_key = t2_key;
    }

    public void setT2_score(String t2_score) {
        this.t2_score = t2_score;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    @Override
    public String toString() {
        // Logging or printing a match shows only its id, or null if the id is not set.
        return id;
    }

    @Override
    public int describeContents() {
        // 0 means none of the written contents are file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor exactly; reordering
        // or adding a field in only one place shifts every later value into the wrong field.
        dest.writeString(this.status);
        dest.writeString(this.event);
        dest.writeString(this.formatted_date);
        dest.writeString(this.description);
        dest.writeString(this.venue);
        dest.writeString(this.datetime);
        dest.writeString(this.t1);
        dest.writeString(this.t2);
        dest.writeString(this.t1_key);
        dest.writeString(this.t2_key);
        dest.writeString(this.t1_flag);
        dest.writeString(this.t2_flag);
        dest.writeString(this.t1_score);
        dest.writeString(this.t2_score);
        dest.writeString(this.id);
        dest.writeString(this.provider_id);
        dest.writeString(this.short_name);
        dest.writeString(this.result);
        dest.writeString(this.link);
    }

    public Match() {
    }

    protected Match(Parcel in) {
        // Reads the fields in the same order writeToParcel wrote them, and readString restores any
        // null that was written.
        this.status = in.readString();
        this.event = in.readString();
        this.formatted_date = in.readString();
        this.description = in.readString();
        this.venue = in.readString();
        this.datetime = in.readString();
        this.t1 = in.readString();
        this.t2 = in.readString();
        this.t1_key = in.readString();
        this.t2_key = in.readString();
        this.t1_flag = in.readString();
        this.t2_flag = in.readString();
        this.t1_score = in.readString();
        this.t2_score = in.readString();
        this.id = in.readString();
        this.provider_id = in.readString();
        this.short_name = in.readString();
        this.result = in.readString();
        this.link = in.readString();
    }

    /**
     * AllMatch uses this to rebuild each element of its list; newArray lets typed arrays of
     * matches be read.
     */
    public static final Parcelable.Creator<Match> CREATOR = new Parcelable.Creator<Match>() {
        @Override
        public Match createFromParcel(Parcel source) {
            return new Match(source);
        }

        @Override
        public Match[] newArray(int size) {
            return new Match[size];
        }
    };
}
