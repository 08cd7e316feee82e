/*
 * Lifecycle callbacks for a card view, from creation through destruction.
 */
package com.mi.android.dratalin.assistant.interfaces;

public interface ICardViewLife {
    void onCreate();

    void onEnter();

    void onResume();

    void onPause();

    void onExit();

    void onDestroy();
}
