package com.mi.android.dratalin.assistant.cards.cricket.receiver;

import com.mi.android.dratalin.assistant.cards.cricket.bean.Tournament;

import java.util.List;

/**
 * Receiver for tournament list response from server
 */
public interface ITournamentListReceiver extends IReceiver {

    /**
     * The list can be null, since the sender puts whatever parsing returned.
     */
    void onTournamentListFetched(List<Tournament> tournamentList);
}
