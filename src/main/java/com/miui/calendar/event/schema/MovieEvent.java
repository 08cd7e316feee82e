/*
 * Models a movie-ticket event read from a JSON object. parseMovieEvent creates the object, sets
 * its type code and calls fillBaseEvent. It then copies nine string fields from the keys the
 * constants name, and toString lists those fields followed by the base class's text.
 */
package com.miui.calendar.event.schema;

import com.miui.calendar.util.Logger;

import org.json.JSONObject;

public class MovieEvent extends BaseEvent {
    private static final String TAG = "CalThd:D:MovieEvent";
    public static final String PLATFORM = "platform";
    public static final String CODE_NAME_1 = "codeName1";
    public static final String CODE_NUMBER_1 = "codeNumber1";
    public static final String CODE_NAME_2 = "codeName2";
    public static final String CODE_NUMBER_2 = "codeNumber2";
    public static final String MOVIE_NAME = "movieName";
    public static final String CINEMA = "cinema";
    public static final String SCREENINGS = "screenings";
    public static final String SEAT = "seat";
    public String platform;
    /**
     * The two name/number pairs are flat, independent fields rather than a list, so one pair can
     * be filled while the other stays empty.
     */
    public String codeName1;
    public String codeNumber1;
    public String codeName2;
    public String codeNumber2;
    public String movieName;
    public String cinema;
    public String screenings;
    public String seat;

    public static MovieEvent parseMovieEvent(Event event, JSONObject json) {
        MovieEvent movieEvent = null;
        try {
            movieEvent = new MovieEvent();
            // The type code is assigned before fillBaseEvent runs, and the movie-specific fields
            // are read only after that call returns.
            movieEvent.eventType = 6;
            fillBaseEvent(movieEvent, event, json);
            // optString gives an empty string, not null, for a missing key, so an absent field
            // shows up as '' in toString rather than null.
            movieEvent.platform = json.optString(PLATFORM);
            movieEvent.codeName1 = json.optString(CODE_NAME_1);
            movieEvent.codeNumber1 = json.optString(CODE_NUMBER_1);
            movieEvent.codeName2 = json.optString(CODE_NAME_2);
            movieEvent.codeNumber2 = json.optString(CODE_NUMBER_2);
            movieEvent.movieName = json.optString(MOVIE_NAME);
            movieEvent.cinema = json.optString(CINEMA);
            movieEvent.screenings = json.optString(SCREENINGS);
            movieEvent.seat = json.optString(SEAT);
        } catch (Exception e) {
            // A failure at any step, including a null json, discards the partly built object, so
            // the method returns either a complete event or null.
            Logger.e(TAG, "parseMovieEvent()", e);
            movieEvent = null;
        }
        return movieEvent;
    }

    @Override
    public String toString() {
        return "MovieEvent{" +
                "platform='" + platform + '\'' +
                ", codeName1='" + codeName1 + '\'' +
                ", codeNumber1='" + codeNumber1 + '\'' +
                ", codeName2='" + codeName2 + '\'' +
                ", codeNumber2='" + codeNumber2 + '\'' +
                ", movieName='" + movieName + '\'' +
                ", cinema='" + cinema + '\'' +
                ", screenings='" + screenings + '\'' +
                ", seat='" + seat + '\'' +
                '}' + super.toString();
    }

}
