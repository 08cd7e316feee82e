/*
 * Robolectric tests that host the card screen in CardScreenHost, enter and leave it with the
 * screen broadcast, and check which card views appear and in what order. Further tests check how
 * region qualifiers, a device property, Remote Config values and stored preferences change the
 * list of cards. setUp loads Remote Config defaults for each test. tearDown clears Remote Config
 * again, resets the home-package property and re-reads SystemUtil defaults, so later tests see a
 * stock device. Cards load off the main thread, so tests poll with CardScreenHost.await instead of
 * calling idle once. Each test that builds a host finishes with pause, stop and destroy, so the
 * host's onDestroy hands its Lifecycle back to PocoPersonalAssistant.
 */
package com.mi.android.dratalin.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.DrataLin.moe.commonlib.SystemUtil;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mi.android.dratalin.assistant.cards.note.ui.NoteCardView;
import com.mi.android.dratalin.assistant.cards.settings.SettingsData;
import com.mi.android.dratalin.assistant.model.CardSource;
import com.mi.android.dratalin.assistant.sync.FirebaseSync;
import com.mi.android.dratalin.assistant.util.AssistHolderController;
import com.mi.android.dratalin.assistant.util.CardStatusUtils;
import com.mi.android.dratalin.assistant.util.CryptUtil;
import com.mi.android.dratalin.assistant.util.Preference;
import com.mi.android.dratalin.assistant.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The card screen entered and left as the home screen does it, and which cards it shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rIN-w360dp-h2400dp", shadows = ShadowDeviceMemory.class)
public class CardScreenTest {
    private Context mContext;

    /**
     * The property is cleared before initDefaultValue, so the re-read picks up the cleared value
     * rather than the one set by the home-package test.
     */
    @After
    public void tearDown() throws Exception {
        CardScreenHost.leaveRemoteConfig();
        ShadowSystemProperties.override("ro.miui.product.home", "");
        SystemUtil.initDefaultValue();
    }

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        CardScreenHost.resetRemoteConfig();
    }

    /**
     * Maps cards to their pref keys so that lists can be compared as plain strings.
     */
    private static List<String> keys(List<CardSource> cards) {
        List<String> keys = new ArrayList<>();
        for (CardSource card : cards) {
            keys.add(card.getPrefKey());
        }
        return keys;
    }

    @Test
    public void enterLoadsCardsInSavedOrderAndLeaveExits() {
        // Turns off five cards so that only search, note, shortcuts and settings remain, giving
        // four items.
        for (String key : new String[]{"key_ola_trip", "key_utilities", "key_stock", "key_cricket_match", "key_newsflow"}) {
            CardStatusUtils.setCardStatus(mContext, key, false);
        }
        // The saved order puts note before shortcuts, the reverse of the default order checked
        // further down.
        SettingsData.getInstance().saveCardOrder(mContext, "[{\"prefKey\":\"key_note\"},{\"prefKey\":\"key_shortcuts\"}]");
        ActivityController<CardScreenHost> controller = Robolectric.buildActivity(CardScreenHost.class).setup();
        CardScreenHost host = controller.get();
        RecyclerView list = host.mHolder.findViewById(R.id.card_list);
        // Creating the host alone lays out no cards; they load only after the enter broadcast.
        assertEquals(0, list.getChildCount());

        host.sendScreenBroadcast(false);
        // Both counts are awaited: the adapter can report four items before RecyclerView has laid
        // out four children.
        CardScreenHost.await(() -> list.getAdapter().getItemCount() == 4 && list.getChildCount() == 4);
        assertTrue(AssistHolderController.getInstance().isInMinusScreen());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(list.getChildAt(i).getClass().getSimpleName());
        }
        // Search stays first and settings stays last whatever the saved order says; only note and
        // shortcuts follow the saved order.
        assertEquals(java.util.Arrays.asList("SearchCardView", "NoteCardView", "ShortCutCardView", "SettingsCardView"), shown);

        host.sendScreenBroadcast(true);
        assertFalse(AssistHolderController.getInstance().isInMinusScreen());
        controller.pause().stop().destroy();
    }

    @Test
    @Config(qualifiers = "+h160dp")
    public void cardsReloadedWhileScrolledDownStillPauseWithTheScreen() {
        for (String key : new String[]{"key_ola_trip", "key_utilities", "key_stock", "key_cricket_match", "key_newsflow"}) {
            CardStatusUtils.setCardStatus(mContext, key, false);
        }
        ActivityController<CardScreenHost> controller = Robolectric.buildActivity(CardScreenHost.class).setup();
        CardScreenHost host = controller.get();
        RecyclerView list = host.mHolder.findViewById(R.id.card_list);
        host.sendScreenBroadcast(false);
        CardScreenHost.await(() -> list.getAdapter().getItemCount() == 4 && list.getChildCount() > 0);
        // Scrolls to the last of the four items, so the top cards are off screen when the reload
        // arrives.
        list.scrollToPosition(3);
        CardScreenHost.idle();
        // Card settings reload the cards while the screen shows the bottom ones.
        boolean[] reloaded = new boolean[1];
        // onChanged firing marks a full adapter reload rather than a per-item update.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                reloaded[0] = true;
            }
        });
        Util.sendUpdateScreenBroadcastFromAddressSetting(host, "key_note");
        // Waits for the reload and for the first laid-out child to be the note card again.
        CardScreenHost.await(() -> reloaded[0] && list.getChildAt(0) instanceof NoteCardView);
        // Tapping the note card's header opens a dialog with the rich editor, where the note text
        // is typed.
        list.getChildAt(0).findViewById(R.id.card_header).performClick();
        CardScreenHost.idle();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.rich_editor)).setText("Buy milk");
        // Only the activity is paused here, with no leave broadcast, yet the typed text must
        // already be saved in card_data_note_str.
        controller.pause();
        CardScreenHost.idle();
        assertEquals("Buy milk", Preference.getString(mContext, "card_data_note_str", ""));
        host.sendScreenBroadcast(true);
        controller.stop().destroy();
    }

    @Test
    public void romDeviceMovesTheOldAssistantsNoteOnTheFirstStart() {
        // Sets the home-package property to SystemUtil.POCO_PACKAGE_NAME; initDefaultValue has to
        // run afterwards for SystemUtil to read it.
        ShadowSystemProperties.override("ro.miui.product.home", SystemUtil.POCO_PACKAGE_NAME);
        SystemUtil.initDefaultValue();
        // Builds the database that the earlier assistant used, with one "noteboard" row whose text
        // is encrypted by CryptUtil with the key string shown.
        SQLiteDatabase db = mContext.openOrCreateDatabase("assistant_dratalin.db", 0, null);
        db.execSQL("CREATE TABLE data (package TEXT, data TEXT, unique_id TEXT, timestamp INTEGER)");
        ContentValues note = new ContentValues();
        note.put("package", "noteboard");
        note.put("data", CryptUtil.encrypt("Call the bank", "1000ard"));
        note.put("timestamp", 1000L);
        db.insert("data", null, note);
        db.close();

        ActivityController<CardScreenHost> controller = Robolectric.buildActivity(CardScreenHost.class).setup();
        controller.get().sendScreenBroadcast(false);
        // Passes once entering the screen has copied the decrypted note into card_data_note_str.
        CardScreenHost.await(() -> "Call the bank".equals(Preference.getString(mContext, "card_data_note_str", null)));
        controller.get().sendScreenBroadcast(true);
        controller.pause().stop().destroy();
    }

    @Test
    public void everyIndianCardInflatesAndBinds() {
        ActivityController<CardScreenHost> controller = Robolectric.buildActivity(CardScreenHost.class).setup();
        CardScreenHost host = controller.get();
        RecyclerView list = host.mHolder.findViewById(R.id.card_list);
        host.sendScreenBroadcast(false);
        // With the default settings under en-rIN, nine cards are laid out.
        CardScreenHost.await(() -> list.getChildCount() == 9);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(list.getChildAt(i).getClass().getSimpleName());
        }
        assertEquals(java.util.Arrays.asList("SearchCardView", "ShortCutCardView", "NoteCardView", "UtilitiesCardView", "OlaCardView",
                "StockCardView", "NewCricketCardView", "NewsCard", "SettingsCardView"), shown);
        host.sendScreenBroadcast(true);
        controller.pause().stop().destroy();
    }

    @Test
    public void cardSettingsBroadcastReloadsWithoutEntering() {
        ActivityController<CardScreenHost> controller = Robolectric.buildActivity(CardScreenHost.class).setup();
        // A settings broadcast alone reloads the cards but must not count as entering the screen.
        Util.sendUpdateScreenBroadcastFromAddressSetting(controller.get(), "key_ola_trip");
        CardScreenHost.idle();
        assertFalse(AssistHolderController.getInstance().isInMinusScreen());
        controller.pause().stop().destroy();
    }

    @Test
    public void indianStockDeviceShowsRegionCardsButNotPnrOrAgenda() {
        // This list of added cards under en-rIN is the default order that the other tests rely on.
        assertEquals(java.util.Arrays.asList("key_search", "key_shortcuts", "key_note", "key_utilities", "key_ola_trip",
                "key_stock", "key_cricket_match", "key_newsflow", "key_settings"),
                keys(SettingsData.getInstance().getAddedOrderedCardList(mContext)));
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void otherRegionsHideTheIndianCards() {
        // Outside India only the region-free cards remain, five in all.
        assertEquals(java.util.Arrays.asList("key_search", "key_shortcuts", "key_note", "key_stock", "key_settings"),
                keys(SettingsData.getInstance().getAddedOrderedCardList(mContext)));
    }

    @Test
    @Config(qualifiers = "en-rDE")
    public void stockIsHiddenInTheEuAndOffNonMiuiWithoutTheRemoteFlag() {
        // Under en-rDE the stock card is not shown with the default Remote Config values.
        assertFalse(CardStatusUtils.shouldShowCard(mContext, "key_stock"));
        CardScreenHost.resetRemoteConfig();
        // Sets the MS_stock_Notmi default to false after the reset, so isCardEnable reads the flag
        // as off.
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.singletonMap("MS_stock_Notmi", false));
        assertFalse(CardStatusUtils.isCardEnable(mContext, "key_stock"));
    }

    @Test
    public void cloudSwitchDisablesACardOnceADay() {
        // The ms_card_status value marks key_note as not activated for platform 0.
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.singletonMap("ms_card_status",
                "{\"cards\":[{\"cardId\":\"key_note\",\"platform\":0,\"activated\":false}]}"));
        FirebaseSync.sync(mContext);
        assertTrue(CardStatusUtils.isCardCloudDisable(mContext, "key_note"));
        // A card disabled by the cloud switch also drops out of the ordered list of added cards.
        assertFalse(keys(SettingsData.getInstance().getAddedOrderedCardList(mContext)).contains("key_note"));

        // A second sync the same day does not read the switches again.
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.singletonMap("ms_card_status",
                "{\"cards\":[{\"cardId\":\"key_note\",\"platform\":0,\"activated\":true}]}"));
        // This sync runs on the same day, so it skips reading the switch, and key_note stays
        // disabled even though the new value activates it.
        FirebaseSync.sync(mContext);
        assertTrue(CardStatusUtils.isCardCloudDisable(mContext, "key_note"));
        // Setting ms_sync_time back to 0 makes the next sync read the switches again, so key_note
        // is enabled.
        Preference.putLong(mContext, "ms_sync_time", 0);
        FirebaseSync.sync(mContext);
        assertFalse(CardStatusUtils.isCardCloudDisable(mContext, "key_note"));
    }
}
