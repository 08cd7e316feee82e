/*
 * Robolectric tests check news rules without the stub server, all with NewsFlowTest's environment
 * setup and teardown. The parser keeps only the doc styles whose layouts FeedViewFactory can
 * build. NewsResponseBodyMapper decrypts and rejects responses. NewsPresenter shows or hides the
 * news view by the enable flag and locale, and a first language read follows the device locale.
 * docs() builds the JSON body and response() wraps it in a header, and the tests pass that header
 * to the mapper.
 */
package com.mi.android.newsflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.mi.android.newsflow.bean.NewsFlowItem;
import com.mi.android.newsflow.env.NewsPreference;
import com.mi.android.newsflow.exceptions.ServerError;
import com.mi.android.newsflow.holder.FeedViewFactory;
import com.mi.android.newsflow.loader.NewsLoaderImpl;
import com.mi.android.newsflow.network.BaseResponse;
import com.mi.android.newsflow.network.BaseResponseHeader;
import com.mi.android.newsflow.network.NewsResponseBodyMapper;
import com.mi.android.newsflow.parser.NewsDataParser;
import com.mi.android.newsflow.presenter.NewsContract;
import com.mi.android.newsflow.presenter.NewsPresenter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import server.NewsRoutes;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rIN")
public class NewsRulesTest {
    /**
     * A 13-digit millisecond time. The same value both encrypts the test data and goes into the
     * response header, which the mapper needs in order to decrypt.
     */
    private static final long TIME = 1700000000123L;

    @Before
    public void setUp() throws Exception {
        NewsFlowTest.initNewsEnv();
    }

    @After
    public void tearDown() throws Exception {
        NewsFlowTest.resetNewsEnv();
    }

    /** {"docs":[...]} with one doc per style; the first one is sent as a JSON string. */
    private static String docs(int... styles) throws Exception {
        JSONArray docs = new JSONArray();
        for (int style : styles) {
            // imgs is a JSON array stored as a string, and timestamp simply reuses the style
            // number.
            JSONObject doc = new JSONObject().put("title", "t" + style).put("style", style)
                    .put("imgs", "[\"http://cdn.example/a.png\"]").put("timestamp", style);
            // The array is empty only on the first pass, so the first doc goes in as JSON text and
            // the rest go in as objects. This shows that the parser reads both forms.
            docs.put(docs.length() == 0 ? doc.toString() : doc);
        }
        return new JSONObject().put("traceId", "T").put("docs", docs).toString();
    }

    private static BaseResponse response(int code, String data, long time) {
        BaseResponseHeader head = new BaseResponseHeader();
        head.setResultCode(code);
        head.setTime(time);
        BaseResponse response = new BaseResponse();
        response.setHeader(head);
        response.setData(data);
        return response;
    }

    private static String mapError(BaseResponse response) {
        // fail() throws AssertionError, which is an Error and not an Exception, so the catch below
        // does not swallow it. Only a thrown ServerError gives a message back.
        try {
            new NewsResponseBodyMapper().apply(response);
            fail();
            return null;
        } catch (Exception e) {
            assertTrue(e instanceof ServerError);
            return e.getMessage();
        }
    }

    @Test
    public void parserKeepsOnlyLayoutsTheViewFactoryBuilds() throws Exception {
        // Of the 13 styles sent, only 5 items come out, with layouts 1, 0, 2, 3 and 12.
        // createHolder is called on each one, so the test fails here if the parser keeps a layout
        // the factory cannot build.
        List<NewsFlowItem> items = new NewsDataParser().parseData(docs(1, 5, 7, 13, 15, 16, 4, 400, 99, 0, 2, 3, 12));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        StringBuilder layouts = new StringBuilder();
        for (NewsFlowItem item : items) {
            layouts.append(item.layout).append(' ');
            FeedViewFactory.createHolder(parent, item.layout, LayoutInflater.from(parent.getContext()));
        }
        assertEquals("1 0 2 3 12 ", layouts.toString());
        // The first item came from the string-form doc, and its image URL is still read out of the
        // imgs string.
        assertEquals("http://cdn.example/a.png", items.get(0).getImgUrl());
        assertEquals("T", items.get(0).traceId);
        // no picture size given: laid out as height over width of a 16:9 picture
        assertEquals(9f / 16f, items.get(0).getImgRatio(), 0.001f);
    }

    @Test
    public void mapperDecryptsWithHeadTimeAndRejectsBadHeads() throws Exception {
        // Encrypting with TIME and sending TIME in the header lets both docs decrypt. The second
        // doc's title is t12.
        List<NewsFlowItem> items = new NewsResponseBodyMapper()
                .apply(response(200, NewsRoutes.encrypt(docs(0, 12), TIME), TIME));
        assertEquals(2, items.size());
        assertEquals("t12", items.get(1).title);
        // the IV is the head time plus "000": a time that isn't 13 digits can't decrypt, so no items
        assertTrue(new NewsResponseBodyMapper().apply(response(200, NewsRoutes.encrypt(docs(0), TIME), TIME / 10)).isEmpty());
        // A header code other than 200 throws a ServerError that carries the code in its message.
        // A 200 with null data throws "Bad Request".
        assertEquals("response error code:403", mapError(response(403, "", TIME)));
        assertEquals("Bad Request", mapError(response(200, null, TIME)));
    }

    private static List<String> showNews() {
        final List<String> calls = new ArrayList<>();
        // A dynamic proxy stands in for the view, records the name of each method the presenter
        // calls and returns null.
        NewsContract.View view = (NewsContract.View) Proxy.newProxyInstance(NewsRulesTest.class.getClassLoader(),
                new Class[]{NewsContract.View.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });
        // The presenter runs with the real loader, so the enable flag and locale rules decide
        // which view method gets called.
        new NewsPresenter(view, new NewsLoaderImpl(RuntimeEnvironment.getApplication())).showView();
        return calls;
    }

    @Test
    public void newsShowsOnlyWhenEnabled() {
        assertEquals("[showNewsView]", showNews().toString());
        // Once news is disabled in preferences, the same showView call hides the view.
        NewsPreference.setEnableNews(false);
        assertEquals("[hideNewsView]", showNews().toString());
    }

    @Test
    @Config(qualifiers = "hi-rIN")
    public void firstLanguageReadFollowsTheDevice() throws Exception {
        // a fresh process: the supported language list is not loaded yet
        Field list = NewsPreference.class.getDeclaredField("mNewsLanguageList");
        // Nulling the static language list puts the preference back in its not-yet-loaded state.
        // Under the hi-rIN qualifier, the first read then returns the device's language.
        list.setAccessible(true);
        list.set(null, null);
        assertEquals("hi", NewsPreference.getNewsLanguage());
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void newsStaysHiddenOutsideIndia() {
        // With a US locale the loader reports news as disabled, and the presenter hides the view.
        assertFalse(new NewsLoaderImpl(RuntimeEnvironment.getApplication()).isNewsEnable());
        assertEquals("[hideNewsView]", showNews().toString());
    }
}
