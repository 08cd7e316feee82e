package com.mi.android.newsflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.DrataLin.moe.commonlib.config.RemoteConfig;
import com.mi.android.newsflow.activity.NewsFlowActivity;
import com.mi.android.newsflow.env.NewsApplication;
import com.mi.android.newsflow.env.NewsEnvFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rIN")
public class NewsFlowTest {
    private StubServer mServer;
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        // a fresh holder for this test's application, wired as LauncherApplication does
        Field instance = NewsApplication.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        NewsApplication.getInstance().setNewsEnvFactory(new NewsEnvFactory() {
            @Override
            public Context getApplicationContext() {
                return mContext;
            }

            @Override
            public boolean isLightWallPaper() {
                return false;
            }
        });
        RemoteConfig.mInstance.enable();
        RemoteConfig.mInstance.init().fetchRemoteConfig();
        mServer = StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.sDown = false;
        mServer.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_title))
                .getText().toString();
    }

    @Test
    public void feedLoadsFromServer() throws Exception {
        NewsFlowActivity activity = Robolectric.buildActivity(NewsFlowActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.id_list);
        waitFor(() -> list.getAdapter().getItemCount() >= 8);
        assertEquals("City council approves new cycle lanes for the old town", title(list, 0));
    }
}
