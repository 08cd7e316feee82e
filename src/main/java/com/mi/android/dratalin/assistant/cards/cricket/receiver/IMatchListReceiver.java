/*
 * Match-list listener: adds delivery of matches and a notice that fetching was skipped.
 */
package com.mi.android.dratalin.assistant.cards.cricket.receiver;

import com.mi.android.dratalin.assistant.cards.cricket.bean.Match;

import java.util.List;

/**
 * Receiver for match list response from server
 */
public interface IMatchListReceiver extends IReceiver {

    void onMatchListFetched(List<Match> matchList, String series, boolean isLiveMatch);

    /**
     * Receives the millis left before the next fetch.
     */
    void thresholdNotCrossed(long pollingGapMillis);
}
