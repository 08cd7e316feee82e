package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.mi.android.dratalin.assistant.ShadowDeviceMemory;
import com.mi.android.dratalin.assistant.util.AssistHolderController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Swiping past the first home screen opens the card screen; swiping back, back or home leave it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS-w360dp-h2400dp", shadows = ShadowDeviceMemory.class)
public class LauncherCardScreenTest {

    private static void fling(Launcher launcher, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        launcher.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 800, 0));
        for (int i = 1; i <= 3; i++) {
            launcher.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 3, 800, 0));
        }
        launcher.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 800, 0));
    }

    @Test
    public void flingRightOnTheFirstScreenShowsTheCards() throws Exception {
        StartApp.installApp(RuntimeEnvironment.getApplication(), "com.example.mail", "Mail");
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().visible().get();
        StartApp.settle();
        RecyclerView cards = launcher.findViewById(com.mi.android.dratalin.assistant.R.id.card_list);
        assertEquals(View.INVISIBLE, ((View) cards.getParent().getParent()).getVisibility());

        fling(launcher, 100, 600);
        StartApp.settle();
        assertTrue(launcher.isInCardScreen());
        assertTrue(AssistHolderController.getInstance().isInMinusScreen());
        assertEquals(View.INVISIBLE, launcher.getWorkspace().getVisibility());
        long end = System.currentTimeMillis() + 10000;
        while (cards.getAdapter().getItemCount() == 0 && System.currentTimeMillis() < end) {
            StartApp.settle();
        }
        assertTrue(cards.getAdapter().getItemCount() > 2);

        fling(launcher, 600, 100);
        StartApp.settle();
        assertFalse(launcher.isInCardScreen());
        assertFalse(AssistHolderController.getInstance().isInMinusScreen());
        assertEquals(View.VISIBLE, launcher.getWorkspace().getVisibility());

        fling(launcher, 100, 600);
        launcher.onBackPressed();
        assertFalse(AssistHolderController.getInstance().isInMinusScreen());
    }
}
