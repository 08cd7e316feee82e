/*
 * Covers the card screen that sits before the first home screen. A rightward swipe reaches it at
 * screen index -1, and a leftward swipe or a HOME intent leaves it. With an Indian-region locale
 * and StubServer running, the test also checks that every visible card text or hint is dark.
 * swipe() feeds whole gestures through dispatchTouchEvent, and setUp clears LauncherAppState's
 * static sInstance before each test.
 */
package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mi.android.dratalin.assistant.ShadowDeviceMemory;
import com.mi.android.dratalin.assistant.cards.cricket.manager.CricketIntentService;
import com.mi.android.dratalin.assistant.ui.PocoAssistHolderView;
import com.mi.android.dratalin.assistant.util.AssistHolderController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import server.StubServer;

/** Swiping past the first home screen opens the card screen; swiping back or home leave it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS-w360dp-h2400dp", shadows = ShadowDeviceMemory.class)
public class LauncherCardScreenTest {
    @Before
    public void setUp() {
        // Clearing the static instance keeps each test from reusing the app state an earlier test
        // built.
        ReflectionHelpers.setStaticField(LauncherAppState.class, "sInstance", null);
    }

    /**
     * fromX and toX are fractions of the view's width. The gesture is a DOWN, four evenly spaced
     * MOVEs 10 ms apart, and an UP at 50 ms. For 0.1 → 0.9 on a 1000 px view, the DOWN is at 100,
     * the MOVEs at 300, 500, 700 and 900, and the UP at 900.
     */
    static void swipe(View v, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() * fromX, y, 0));
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, v.getWidth() * (fromX + (toX - fromX) * i / 4), y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() * toX, y, 0));
    }

    @Test
    public void swipingLeftOfHomeShowsTheCards() throws Exception {
        StartApp.installApp(RuntimeEnvironment.getApplication(), "com.example.mail", "Mail");
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().visible().get();
        StartApp.settle();
        Workspace workspace = launcher.getWorkspace();
        // The card holder is the workspace's first child.
        assertTrue(workspace.getChildAt(0) instanceof PocoAssistHolderView);
        RecyclerView cards = workspace.getChildAt(0).findViewById(com.mi.android.dratalin.assistant.R.id.card_list);

        swipe(workspace, 0.1f, 0.9f);
        StartApp.settle();
        // Index -1 is the card screen, one before home screen 0.
        assertEquals(-1, workspace.getCurrentScreenIndex());
        assertTrue(AssistHolderController.getInstance().isInMinusScreen());
        // search, shortcuts, note, (stocks when remote config allows it off MIUI), settings
        assertTrue(cards.getAdapter().getItemCount() >= 4);

        swipe(workspace, 0.9f, 0.1f);
        StartApp.settle();
        assertEquals(0, workspace.getCurrentScreenIndex());
        assertFalse(AssistHolderController.getInstance().isInMinusScreen());

        // Swipes onto the cards without settling, then sends a HOME intent, which must leave the
        // card screen at once.
        swipe(workspace, 0.1f, 0.9f);
        launcher.onNewIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        assertFalse(AssistHolderController.getInstance().isInMinusScreen());
    }

    /** Every text and hint shown on the cards, checked for dark on the light cards. */
    private static void assertDarkText(View v) {
        // Hidden views and everything under them are skipped.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only TextViews with text or a hint are checked. When the text is empty, the hint colour
        // is the one shown.
        if (v instanceof TextView && (((TextView) v).length() > 0 || ((TextView) v).getHint() != null)) {
            TextView text = (TextView) v;
            int color = text.length() > 0 ? text.getCurrentTextColor() : text.getCurrentHintTextColor();
            // Luminance below 0.5 counts as dark. A failure message names the text and its parent.
            assertTrue(text.getText() + " in " + v.getParent(), Color.luminance(color) < 0.5f);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            assertDarkText(((ViewGroup) v).getChildAt(i));
        }
    }

    @Test
    @Config(qualifiers = "+en-rIN")
    public void cardTextIsDarkInsideTheLauncher() throws Exception {
        // An Indian-region device, where the region-bound cards show; stocks and cricket come from the stand-in.
        StubServer server = StubServer.start();
        // try/finally stops the server even when an assertion fails.
        try {
            Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().visible().get();
            StartApp.settle();
            swipe(launcher.getWorkspace(), 0.1f, 0.9f);
            StartApp.settle();
            Intent service; // the cricket card's fetches, run as Android would
            // Drains every queued service start and runs each one through CricketIntentService's
            // start command. The loop ends when no more starts remain.
            while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                Robolectric.buildIntentService(CricketIntentService.class, service).create().startCommand(0, 1);
            }
            StartApp.settle();
            RecyclerView cards = launcher.getWorkspace().getChildAt(0).findViewById(com.mi.android.dratalin.assistant.R.id.card_list);
            // Nine card views are expected with this locale and server.
            assertEquals(9, cards.getChildCount());
            assertDarkText(cards);
        } finally {
            server.stop();
        }
    }
}
