/*
 * Receives the start, the progress and the end of a touch move.
 */
package com.mi.android.dratalin.assistant.interfaces;

public interface ITouchMoveCallback {
    void onMove(int totalX, int totalY);

    void onMoveStart();

    void onMoveEnd();
}
