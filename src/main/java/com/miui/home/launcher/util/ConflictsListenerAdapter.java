/*
 * Holds a settable priority, 0 until set, which ConflictsManager compares when the lock is
 * contested; returning false from onSomeoneReleaseLock lets the manager ask the next candidate.
 */
package com.miui.home.launcher.util;

/**
 * Does nothing on every callback; subclasses override what they need.
 */
public class ConflictsListenerAdapter implements ConflictsManager.ConflictsListener {
    private int mPriority;

    public int getPriority() {
        return mPriority;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    public void onGainLock() {
    }

    public void onReleaseLock() {
    }

    public void onLoseLock() {
    }

    public boolean onSomeoneReleaseLock() {
        return false;
    }
}
