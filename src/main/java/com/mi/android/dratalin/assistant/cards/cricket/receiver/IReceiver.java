/*
 * Callbacks every fetch listener gets: failure, and a post-success hook.
 */
package com.mi.android.dratalin.assistant.cards.cricket.receiver;

public interface IReceiver {

    void onError();

    void updateFetchTime();

}
