/*
 * Turns result codes sent through an Android ResultReceiver into calls on one registered listener.
 * The fetch code sends RESULT_FAILURE, RESULT_BELOW_THRESHOLD or RESULT_SUCCESS with a Bundle.
 * onReceiveResult reads that Bundle and picks the listener method by the code and by which
 * sub-interface the listener implements. The listener is swapped through setReceiver and may be
 * null, in which case results are dropped.
 */
package com.mi.android.dratalin.assistant.cards.cricket.receiver;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.mi.android.dratalin.assistant.cards.cricket.bean.Match;
import com.mi.android.dratalin.assistant.cards.cricket.bean.Tournament;
import com.mi.android.dratalin.assistant.cards.cricket.ui.CricketConstant;
import com.mi.android.dratalin.assistant.util.PALog;

import java.util.List;

/**
 * Receives fetch results and dispatches them to the registered receiver.
 */
public class CricketResponseReceiver extends ResultReceiver {

    private final String TAG = CricketResponseReceiver.class.getSimpleName();
    /**
     * The single listener that results go to. A match listener and a tournament listener cannot
     * both be attached at once.
     */
    private IReceiver mReceiver;

    /**
     * Results are posted through this Handler, so the listener callbacks run on its thread.
     */
    public CricketResponseReceiver(Handler handler) {
        super(handler);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle bundle) {
        PALog.d(TAG, "onReceiveResult called");
        // A result that arrives while no listener is set, such as after an activity detaches in
        // onPause, is discarded.
        if (mReceiver == null) {
            return;
        }

        if (resultCode == CricketConstant.RESULT_FAILURE) {
            mReceiver.onError();
        } else if (resultCode == CricketConstant.RESULT_BELOW_THRESHOLD &&
                mReceiver instanceof IMatchListReceiver) {
            // Only match listeners reach this branch; the value is the number of millis left
            // before another fetch is allowed. A tournament listener gets no call for this code,
            // since no later branch matches it.
            long pollingGap = bundle.getLong(CricketConstant.KEY_POLLING_GAP);
            ((IMatchListReceiver) mReceiver).thresholdNotCrossed(pollingGap);
        } else if (resultCode == CricketConstant.RESULT_SUCCESS && bundle != null) {
            PALog.d(TAG, "onReceiveResult api hit success");
            // This runs before the data is handed over, so the fetch time is recorded even when
            // the list in the Bundle is null.
            mReceiver.updateFetchTime();
            if (mReceiver instanceof IMatchListReceiver) {
                PALog.d(TAG, "onReceiveResult sending data to IMatchListReceiver.onMatchListFetched");
                // The class loader has to be set before reading Parcelables, or unparceling a
                // Bundle that crossed processes may not find Match.
                bundle.setClassLoader(Match.class.getClassLoader());
                List<Match> matchList = bundle.getParcelableArrayList(CricketConstant.KEY_LIST);
                String tournamentId = bundle.getString(CricketConstant.KEY_FOR_TOURNAMENT);
                boolean liveMatch = bundle.getBoolean(CricketConstant.KEY_LIVE_MATCH);
                ((IMatchListReceiver) mReceiver).onMatchListFetched(matchList, tournamentId, liveMatch);
            } else if (mReceiver instanceof ITournamentListReceiver) {
                PALog.d(TAG, "onReceiveResult sending data to ITournamentListReceiver.onTournamentListFetched");
                bundle.setClassLoader(Tournament.class.getClassLoader());
                List<Tournament> tournamentList = bundle.getParcelableArrayList(CricketConstant.KEY_LIST);
                ((ITournamentListReceiver) mReceiver).onTournamentListFetched(tournamentList);
            }
        }
    }

    /**
     * Passing null detaches the current listener.
     */
    public void setReceiver(IReceiver receiver) {
        PALog.d(TAG, "setReceiver: " + receiver);
        mReceiver = receiver;
    }
}
