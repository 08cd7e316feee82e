/*
 * Callback contract for receiving a fetched tournament list and for asking the implementer to
 * fetch it from the server.
 */
package com.mi.android.dratalin.assistant.cards.cricket.interfaces;

import com.mi.android.dratalin.assistant.cards.cricket.bean.Tournament;

import java.util.List;

public interface IUpdateTournamentList {
    void updateTournamentList(List<Tournament> tournamentList);

    void fetchTournamentListFromServer();
}
