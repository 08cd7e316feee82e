/*
 * Robolectric tests that put one card layout at a time into CardScreenHost, bind it to its
 * CardSource from CardManager, then click or touch it and check the started intents, saved
 * preferences, toasts and list cells. setUp installs FakeBridge in AssistHolderController before
 * ShortCutModel reloads and before the host activity starts, so both run with this bridge in
 * place. tearDown undoes the remote-config reset done in setUp. The helpers showCard, cellNames,
 * touch and findSource are shared by the tests, and mStartedShortcuts records what the bridge was
 * asked to start.
 */
package com.mi.android.dratalin.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.os.UserHandle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.DrataLin.moe.commonlib.interfaces.PersonalAssistantBridge;
import com.DrataLin.moe.commonlib.interfaces.ShortcutsMode;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mi.android.dratalin.assistant.cards.shortcut.ShortcutPreference;
import com.mi.android.dratalin.assistant.cards.shortcut.ui.ShortCutModel;
import com.mi.android.dratalin.assistant.cards.shortcut.ui.ShortcutSettingActivity;
import com.mi.android.dratalin.assistant.interfaces.ICardViewLife;
import com.mi.android.dratalin.assistant.manager.CardManager;
import com.mi.android.dratalin.assistant.model.BaseCard;
import com.mi.android.dratalin.assistant.model.CardSource;
import com.mi.android.dratalin.assistant.util.AssistHolderController;
import com.mi.android.dratalin.assistant.util.Preference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import server.StubServer;

/** Each card of the card screen doing its job on the user's input. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rIN-w360dp-h1600dp", shadows = ShadowDeviceMemory.class)
public class CardsTest {
    private Context mContext;
    private Activity mActivity;
    /**
     * Holds "package/cid" strings added by FakeBridge.startShortcut; JUnit builds a new test
     * instance per test, so each test starts with an empty list.
     */
    private final List<String> mStartedShortcuts = new ArrayList<>();

    /**
     * Pairs with CardScreenHost.resetRemoteConfig in setUp, so remote-config state does not carry
     * into the next test class.
     */
    @After
    public void tearDown() throws Exception {
        CardScreenHost.leaveRemoteConfig();
    }

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        CardScreenHost.resetRemoteConfig();
        // The bridge must be in place before the shortcut model reloads and the host activity
        // starts, since both run with whatever bridge the controller holds at that moment.
        AssistHolderController.getInstance().setPersonalBridge(new FakeBridge());
        ShortCutModel.getInstance().reload(mContext);
        mActivity = Robolectric.setupActivity(CardScreenHost.class);
    }

    /** The launcher's side of the bridge: one deep shortcut of one app. */
    private class FakeBridge implements PersonalAssistantBridge {
        /**
         * Returns "Compose" for any package, id or user, so every deep shortcut the app asks about
         * shows that title.
         */
        @Override
        public String getShortcutTitle(String packageName, String cid, UserHandle user) {
            return "Compose";
        }

        /**
         * Only the id "compose" counts as an existing shortcut; any other id is reported missing.
         */
        @Override
        public boolean hasShorcutItem(String packageName, String cid, UserHandle user) {
            return "compose".equals(cid);
        }

        /**
         * No bitmap is given, so the card has to cope with a null shortcut icon.
         */
        @Override
        public Bitmap getShortcutBitmap(String packageName, String cid, UserHandle user) {
            return null;
        }

        /**
         * Records the start instead of launching anything, so a test can assert exactly which
         * shortcut a click reached.
         */
        @Override
        public void startShortcut(Context context, String packageName, String cid, UserHandle user) {
            mStartedShortcuts.add(packageName + "/" + cid);
        }

        /**
         * Builds a one-entry map keyed by package "com.example.mail" with the single shortcut
         * "compose"/"Compose"; the settings test looks for this entry in its list of all
         * shortcuts.
         */
        @Override
        public HashMap<String, ShortcutsMode> getAllShortcutsMode() {
            ShortcutsMode mode = new ShortcutsMode();
            mode.pkg = "com.example.mail";
            mode.shortcutInfos = new ArrayList<>();
            ShortcutsMode.AppShortcutInfo info = new ShortcutsMode.AppShortcutInfo();
            info.sId = "compose";
            info.sLaber = "Compose";
            mode.shortcutInfos.add(info);
            HashMap<String, ShortcutsMode> map = new HashMap<>();
            map.put(mode.pkg, mode);
            return map;
        }
    }

    /**
     * Inflates without a parent and then sets the view as the activity's content, so the card sits
     * in a real window. The matching CardSource is the last one in the list whose prefKey equals
     * prefKey, or null when none does. Only cards implementing ICardViewLife get onCreate and
     * bindView, and such cards are cast to BaseCard. The main looper is idled before the unchecked
     * cast to T is returned.
     */
    private <T extends View> T showCard(int layout, String prefKey) {
        View card = LayoutInflater.from(mActivity).inflate(layout, null);
        mActivity.setContentView(card);
        CardSource source = null;
        for (CardSource s : CardManager.getCardSourceList()) {
            if (s.getPrefKey().equals(prefKey)) {
                source = s;
            }
        }
        if (card instanceof ICardViewLife) {
            ((ICardViewLife) card).onCreate();
            ((BaseCard) card).bindView(source);
        }
        CardScreenHost.idle();
        return (T) card;
    }

    /**
     * Reads function_name from each child the RecyclerView currently has attached, so cells not
     * laid out are missing and the count can be lower than the adapter's. A child without that
     * view throws a NullPointerException.
     */
    private static List<String> cellNames(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.function_name);
            names.add(name.getText().toString());
        }
        return names;
    }

    @Test
    public void searchBoxOpensWebSearch() {
        ComponentName qsb = new ComponentName("com.google.android.googlequicksearchbox",
                "com.google.android.googlequicksearchbox.SearchActivity");
        // Registers the search activity with the shadow package manager so that an intent aimed at
        // it can resolve.
        shadowOf(mContext.getPackageManager()).addActivityIfNotPresent(qsb);
        View card = showCard(R.layout.ms_card_search_view, "key_search");
        card.findViewById(R.id.search_box).performClick();
        Intent[] started = new Intent[1];
        // The lambda writes into a one-slot array because a captured local must be effectively
        // final; polling continues until some activity start has been recorded.
        CardScreenHost.await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(qsb, started[0].getComponent());
    }

    @Test
    public void shortcutsCardShowsDefaultsAndOpensThem() throws Exception {
        View card = showCard(R.layout.ms_card_shotcut_view, "key_shortcuts");
        RecyclerView grid = card.findViewById(R.id.shortcut_recyclerview);
        // Seven cells are expected for the default shortcut set; waiting on the child count lets
        // the adapter bind them first.
        CardScreenHost.await(() -> grid.getChildCount() == 7);
        // The memory-boost and clear-cache widgets carry their own labels; the rest are named cells.
        assertEquals(java.util.Arrays.asList("", "", "Wi-Fi", "Camera", "Phone", "Browser", "Other"), cellNames(grid));
        // The expected percentage depends on the memory figures seen under the ShadowDeviceMemory
        // shadow that the class's Config installs.
        assertEquals("62%", ((TextView) grid.getChildAt(0).findViewById(R.id.id_percent)).getText().toString());

        // A 4096-byte file in the cache directory gives the clear-cache widget something to
        // delete, and the first child of its icon container is the control that is clicked.
        java.io.File cached = new java.io.File(mContext.getCacheDir(), "page.html");
        java.nio.file.Files.write(cached.toPath(), new byte[4096]);
        ((android.view.ViewGroup) grid.getChildAt(1).findViewById(R.id.icon_container)).getChildAt(0).performClick();
        assertFalse(cached.exists());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cleared"));

        // Cell 2 is Wi-Fi and must start the WIFI_SETTINGS action; cell 6, the trailing "Other",
        // opens ShortcutSettingActivity.
        grid.getChildAt(2).findViewById(R.id.item_icon).performClick();
        Intent wifi = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("android.settings.WIFI_SETTINGS", wifi.getAction());
        grid.getChildAt(6).findViewById(R.id.item_icon).performClick();
        assertEquals(ShortcutSettingActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deepShortcutStartsThroughTheLauncherBridge() {
        // A user config with one type-3 entry for the bridge's package and shortcut id replaces
        // the defaults. The reload that follows is needed so the model reads this config before
        // the card binds.
        ShortcutPreference.setShortcutUserConfig(mContext,
                "[{\"id\":0,\"package\":\"com.example.mail\",\"shortcutId\":\"compose\",\"type\":3,\"label\":\"Compose\"}]");
        ShortCutModel.getInstance().reload(mContext);
        View card = showCard(R.layout.ms_card_shotcut_view, "key_shortcuts");
        RecyclerView grid = card.findViewById(R.id.shortcut_recyclerview);
        // Two cells are expected: the configured deep shortcut followed by the "Other" cell that
        // the grid adds at the end.
        CardScreenHost.await(() -> grid.getChildCount() == 2);
        assertEquals(java.util.Arrays.asList("Compose", "Other"), cellNames(grid));
        grid.getChildAt(0).findViewById(R.id.item_icon).performClick();
        // The click goes through FakeBridge.startShortcut, which records it as
        // "com.example.mail/compose".
        assertEquals(Collections.singletonList("com.example.mail/compose"), mStartedShortcuts);
    }

    @Test
    public void shortcutSettingsRemoveAndAddAreSaved() {
        ShortcutSettingActivity activity = Robolectric.setupActivity(ShortcutSettingActivity.class);
        RecyclerView edit = activity.findViewById(R.id.edit_recyclerview);
        RecyclerView all = activity.findViewById(R.id.all_recyclerview);
        // Drawn over the wallpaper, which its text colours are picked for.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER) != 0);
        // Polls until the edit list has eight cells with Wi-Fi third, and the full list below has
        // at least one group.
        CardScreenHost.await(() -> edit.getChildCount() == 8 && "Wi-Fi".equals(cellNames(edit).get(2)) && all.getChildCount() > 0);

        // Touching a cell's icon in edit mode does nothing; touching its "−" removes it.
        String before = ShortcutPreference.getShortcutUserConfig(mContext);
        touch(edit.getChildAt(2).findViewById(R.id.item_icon));
        assertEquals(before, ShortcutPreference.getShortcutUserConfig(mContext));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Cell 0's "−" must drop the entry containing "clean_up_power" from the saved config
        // string while the Wi-Fi entry stays.
        touch(edit.getChildAt(0).findViewById(R.id.action_icon));
        String saved = ShortcutPreference.getShortcutUserConfig(mContext);
        assertFalse(saved.contains("clean_up_power"));
        assertTrue(saved.contains("WIFI_SETTINGS"));

        // The phone's deep shortcut is offered in the list below and can be added.
        RecyclerView mailGroup = null;
        // Picks the group whose first child cell is named "Compose", the shortcut
        // FakeBridge.getAllShortcutsMode offers; if several groups match, the last one is used.
        for (int i = 0; i < all.getChildCount(); i++) {
            RecyclerView children = all.getChildAt(i).findViewById(R.id.children);
            if (children.getChildCount() > 0 && "Compose".equals(cellNames(children).get(0))) {
                mailGroup = children;
            }
        }
        assertNotNull(mailGroup);
        touch(mailGroup.getChildAt(0).findViewById(R.id.action_icon));
        assertTrue(ShortcutPreference.getShortcutUserConfig(mContext).contains("\"shortcutId\":\"compose\""));
    }

    @Test
    public void utilitiesCardTellsEmptyFromOffline() {
        // The utilities config default is emptied first so the card's first bind shows the "no
        // apps" message rather than a list.
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.singletonMap("ms_utilities_config", ""));
        View card = showCard(R.layout.ms_card_utilities_view, "key_utilities");
        TextView empty = card.findViewById(R.id.empty_detail_content);
        CardScreenHost.await(() -> "No apps available".contentEquals(empty.getText()));

        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, bindView is called again so the card re-evaluates and switches
        // to its no-network message.
        shadowOf(cm).setActiveNetworkInfo(null);
        ((BaseCard) card).bindView(findSource("key_utilities"));
        CardScreenHost.await(() -> "No network, can't load apps".contentEquals(empty.getText()));
    }

    @Test
    public void utilitiesCardListsTheRemoteApps() throws Exception {
        // The server is stopped in finally so it goes down even when an assertion or wait fails.
        StubServer server = StubServer.start();
        try {
            View card = showCard(R.layout.ms_card_utilities_view, "key_utilities");
            RecyclerView grid = card.findViewById(R.id.utilities_recyclerview);
            // Four app cells are expected, and each icon is awaited separately because the images
            // arrive after the cells are bound.
            CardScreenHost.await(() -> grid.getChildCount() == 4);
            for (int i = 0; i < 4; i++) {
                ImageView icon = grid.getChildAt(i).findViewById(R.id.utilities_app_icon);
                CardScreenHost.await(() -> icon.getDrawable() != null);
            }
            grid.getChildAt(0).performClick();
            Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("https://app.example/utilities/recharge", open.getDataString());
        } finally {
            server.stop();
        }
    }

    /** A finger tap at the view's centre, sent to its window. */
    private static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        CardScreenHost.idle();
    }

    /**
     * Returns the first source whose prefKey equals prefKey, or null when none matches.
     */
    private static CardSource findSource(String prefKey) {
        for (CardSource s : CardManager.getCardSourceList()) {
            if (s.getPrefKey().equals(prefKey)) {
                return s;
            }
        }
        return null;
    }

    @Test
    public void noteIsSavedWhenTheEditorCloses() {
        View card = showCard(R.layout.ms_card_note_view, "key_note");
        // Clicking the header opens the note editor as a dialog, which ShadowDialog then exposes
        // as the latest dialog.
        card.findViewById(R.id.card_header).performClick();
        CardScreenHost.idle();
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.rich_editor)).setText("Buy milk");
        // Done must save the text under "card_data_note_str"; the card's own text view is awaited
        // because it may refresh later than the save.
        editor.findViewById(R.id.note_done).performClick();
        CardScreenHost.idle();
        assertEquals("Buy milk", Preference.getString(mContext, "card_data_note_str", ""));
        CardScreenHost.await(() -> "Buy milk".contentEquals(((TextView) card.findViewById(R.id.notes_text)).getText()));
    }

    @Test
    public void pnrNeedsTenDigitsAndKeepsTheLastTwo() {
        View card = showCard(R.layout.ms_card_view_train_pnr, "key_train_pnr");
        card.findViewById(R.id.train_pnr_edit_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pnr_edit_text)).setText("12345");
        // A five-digit PNR is rejected with a toast, and the dialog must stay open so the user can
        // correct it.
        dialog.findViewById(R.id.train_pnr_dialog_proceed).performClick();
        assertEquals("Enter a valid 10-digit PNR", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // Three valid PNRs are submitted in turn, and each must start an activity whose data
        // string ends with that PNR.
        for (String pnr : new String[]{"1234567890", "2345678901", "3456789012"}) {
            card.findViewById(R.id.train_pnr_edit_tv).performClick();
            dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.pnr_edit_text)).setText(pnr);
            dialog.findViewById(R.id.train_pnr_dialog_proceed).performClick();
            Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertTrue(open.getDataString().endsWith(pnr));
        }
        // The history keeps the two most recent entries, newest first, so "1234567890" has been
        // pushed out.
        assertEquals("3456789012", ((TextView) card.findViewById(R.id.train_pnr_history1_tv)).getText().toString());
        assertEquals("2345678901", ((TextView) card.findViewById(R.id.train_pnr_history2_tv)).getText().toString());
    }
}
