package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorkspaceTest {
    @Before
    @After
    public void resetAppState() {
        ReflectionHelpers.setStaticField(LauncherAppState.class, "sInstance", null);
    }

    @Test
    public void swipingOntoAndOffTheMinusScreenIsAnnounced() throws Exception {
        StartApp.installApp(RuntimeEnvironment.getApplication(), "com.example.mail", "Mail");
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().visible().get();
        Workspace workspace = launcher.getWorkspace();
        workspace.setMinusScreen(new View(launcher));
        StartApp.settle();
        final ArrayList<Boolean> leaves = new ArrayList<>();
        LocalBroadcastManager.getInstance(launcher).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                leaves.add(intent.getBooleanExtra("leavePersonalAssistant", false));
            }
        }, new IntentFilter("miui.intent.action.MINUS_SCREEN_UPDATE_dratalin"));

        swipe(workspace, 0.1f, 0.9f);
        assertEquals(-1, workspace.getCurrentScreenIndex());
        swipe(workspace, 0.9f, 0.1f);
        StartApp.settle();

        assertEquals(0, workspace.getCurrentScreenIndex());
        assertEquals(2, leaves.size());
        assertEquals(false, leaves.get(0));
        assertEquals(true, leaves.get(1));
    }

    private static void swipe(View v, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() * fromX, y, 0));
        for (int i = 1; i <= 4; i++) {
            float x = v.getWidth() * (fromX + (toX - fromX) * i / 4);
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() * toX, y, 0));
    }
}
