/*
 * Checks `ConflictsManager`, which grants one lock to one listener at a time by priority. Each
 * listener built by `listener` appends its name and a mark to a shared log whenever a callback
 * fires. The single test then compares the whole log against the expected order of gains, losses,
 * releases and questions to the other listeners.
 */
package com.miui.home.launcher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The tips' lock: priority decides who may take it, and a release offers it to the others.
 */
public class ConflictsManagerTest {
    /**
     * Shared by every listener of a test, so the log records one combined order of callbacks.
     */
    private final StringBuilder mLog = new StringBuilder();

    /**
     * Marks are "+" on gain, "-" on release, "x" on loss and "?" when asked after another
     * listener's release; the answer to that question is `wantsLockBack`.
     */
    private ConflictsListenerAdapter listener(String name, int priority, boolean wantsLockBack) {
        ConflictsListenerAdapter l = new ConflictsListenerAdapter() {
            public void onGainLock() {
                mLog.append(name).append("+ ");
            }

            public void onReleaseLock() {
                mLog.append(name).append("- ");
            }

            public void onLoseLock() {
                mLog.append(name).append("x ");
            }

            public boolean onSomeoneReleaseLock() {
                mLog.append(name).append("? ");
                return wantsLockBack;
            }
        };
        l.setPriority(priority);
        return l;
    }

    @Test
    public void higherPriorityHolderKeepsTheLockAndReleaseAsksTheOthers() {
        ConflictsManager manager = new ConflictsManager();
        ConflictsListenerAdapter topMenu = listener("top", 0, true);
        ConflictsListenerAdapter workzone = listener("zone", 0, false);
        ConflictsListenerAdapter dialog = listener("dialog", 4, false);
        manager.addCandidate(dialog);

        assertTrue(manager.obtainLock(topMenu));
        assertTrue(manager.obtainLock(workzone));
        assertTrue(manager.obtainLock(dialog));
        // The dialog, at priority 4, keeps the lock against the zone's priority 0, so the zone's
        // second try fails and nothing is logged.
        assertFalse(manager.obtainLock(workzone));
        // The zone does not hold the lock at this point, so this release adds nothing to the log.
        manager.releaseLock(workzone);
        manager.releaseLock(dialog);

        // The top holder loses the lock to the zone at equal priority, the zone loses it to the
        // dialog, and after the dialog releases, the top listener is asked.
        assertEquals("top+ topx zone+ zonex dialog+ dialog- top? ", mLog.toString());
    }
}
