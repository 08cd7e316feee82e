package com.mi.android.dratalin.assistant;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.DrataLin.moe.commonlib.config.RemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mi.android.newsflow.env.NewsApplication;
import com.mi.android.newsflow.env.NewsEnvFactory;
import com.mi.android.dratalin.assistant.ui.PocoAssistHolderView;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Test host for the card screen, standing where the Launcher will: it shows PocoAssistHolderView,
 * hands its Lifecycle to PocoPersonalAssistant and sends the enter/leave broadcasts.
 */
public class CardScreenHost extends AppCompatActivity {
    PocoAssistHolderView mHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHolder = new PocoAssistHolderView(this);
        setContentView(mHolder);
        PocoPersonalAssistant.init(getLifecycle());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PocoPersonalAssistant.destory(getLifecycle());
    }

    void sendScreenBroadcast(boolean leave) {
        Intent intent = new Intent("miui.intent.action.MINUS_SCREEN_UPDATE_dratalin");
        intent.putExtra("leavePersonalAssistant", leave);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        idle();
    }

    /** The application's part as LauncherApplication does it: remote config as shipped, news host. */
    static void resetRemoteConfig() {
        RemoteConfig.mInstance.init();
        FirebaseRemoteConfig.getInstance().setDefaults(R.xml.remote_config_defaults);
        NewsApplication.getInstance().setNewsEnvFactory(new NewsEnvFactory() {
            @Override
            public Context getApplicationContext() {
                return RuntimeEnvironment.getApplication();
            }

            @Override
            public boolean isLightWallPaper() {
                return false;
            }
        });
    }

    /** Leaves Remote Config uninitialised again for the tests that follow in this sandbox. */
    static void leaveRemoteConfig() throws Exception {
        java.lang.reflect.Field field = RemoteConfig.class.getDeclaredField("mFirebaseRemoteConfig");
        field.setAccessible(true);
        field.set(RemoteConfig.mInstance, null);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (cards load on background threads). */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
