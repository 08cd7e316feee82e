/*
 * Callbacks for entering, leaving, resuming, pausing and destroying an assistant component.
 */
package com.mi.android.dratalin.assistant.interfaces;

public interface AssistLifeCycle {
    void onEnter();

    void onExit();

    void onResume();

    void onPause();

    void onDestroy();
}
