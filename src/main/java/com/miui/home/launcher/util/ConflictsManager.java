package com.miui.home.launcher.util;

import java.util.ArrayList;

/**
 * One lock shared by the tips that cannot show together (drop bar, edit top bar, uninstall
 * dialog). A listener gets the lock when nobody holds it or the holder's priority is not higher;
 * the holder it takes the lock from loses it. When the holder releases, the other known listeners
 * are asked, highest priority first, until one answers true.
 */
public class ConflictsManager {
    private ConflictsListener mHolder;
    private final ArrayList<ConflictsListener> mCandidates = new ArrayList<>();

    public void addCandidate(ConflictsListener listener) {
        if (!mCandidates.contains(listener)) {
            mCandidates.add(listener);
        }
    }

    public boolean obtainLock(ConflictsListener listener) {
        addCandidate(listener);
        if (mHolder != null && mHolder != listener) {
            if (mHolder.getPriority() > listener.getPriority()) {
                return false;
            }
            ConflictsListener old = mHolder;
            mHolder = null;
            old.onLoseLock();
        }
        mHolder = listener;
        listener.onGainLock();
        return true;
    }

    public void releaseLock(ConflictsListener listener) {
        if (mHolder != listener) {
            return;
        }
        mHolder = null;
        listener.onReleaseLock();
        ArrayList<ConflictsListener> others = new ArrayList<>(mCandidates);
        others.remove(listener);
        others.sort((a, b) -> b.getPriority() - a.getPriority());
        for (ConflictsListener other : others) {
            if (mHolder != null || other.onSomeoneReleaseLock()) {
                break;
            }
        }
    }

    public interface ConflictsListener {
        int getPriority();

        void setPriority(int priority);

        void onGainLock();

        void onReleaseLock();

        void onLoseLock();

        boolean onSomeoneReleaseLock();
    }
}
