/*
 * Robolectric test that a listener registered through ToggleManagerUtils hears TOGGLE_FLIGHT_MODE
 * once for an airplane-mode broadcast and hears nothing after it is removed.
 */
package com.miui.launcher.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToggleManagerUtilsTest {

    @Test
    public void removedListenerHearsNoMoreChanges() {
        Context context = RuntimeEnvironment.getApplication();
        final List<Integer> heard = new ArrayList<>();
        // The list's add method serves as the listener, recording each toggle id reported.
        ToggleManagerUtils.MiuiToggleChangedListener listener = heard::add;
        ToggleManagerUtils.addToggleListener(context, listener);

        context.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        // Broadcast receivers run on the main looper, which must be idled before the asserts can
        // see the call.
        ShadowLooper.idleMainLooper();
        assertEquals(1, heard.size());
        assertEquals(ToggleManagerUtils.TOGGLE_FLIGHT_MODE, (int) heard.get(0));

        ToggleManagerUtils.removeToggleListener(listener);
        context.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        ShadowLooper.idleMainLooper();
        assertEquals(1, heard.size());
    }
}
