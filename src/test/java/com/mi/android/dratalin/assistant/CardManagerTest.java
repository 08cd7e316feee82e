/*
 * Robolectric tests that drive the card manager (CardSettingsActivity) through its two lists, the
 * added cards and the not-added cards, and check that each click or drag is persisted through
 * CardStatusUtils and SettingsData. Each test gets a fresh activity from setUp, with Remote Config
 * defaults loaded first, and the two ListViews cached in fields. The helpers find rows by their
 * displayed name rather than by position. After every UI action the tests run the main looper with
 * CardScreenHost.idle before reading saved state.
 */
package com.mi.android.dratalin.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mi.android.dratalin.assistant.cards.settings.CardSettingsActivity;
import com.mi.android.dratalin.assistant.cards.settings.CommonSettingActivity;
import com.mi.android.dratalin.assistant.cards.settings.SettingsData;
import com.mi.android.dratalin.assistant.util.CardStatusUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The card manager reached from the settings card: add, remove and reorder, all saved. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rIN-w360dp-h2400dp", shadows = ShadowDeviceMemory.class)
public class CardManagerTest {
    /**
     * Application context used for every status and order lookup.
     */
    private Context mContext;
    private CardSettingsActivity mActivity;
    /**
     * List of cards currently shown on the card screen.
     */
    private ListView mAdded;
    /**
     * List of cards that are hidden and can be added back.
     */
    private ListView mAddedNot;

    /**
     * Puts Remote Config back to uninitialised so later test classes in the same sandbox do not
     * inherit this class's defaults.
     */
    @After
    public void tearDown() throws Exception {
        CardScreenHost.leaveRemoteConfig();
    }

    /**
     * Remote Config defaults are loaded before the activity is created, so its lists are built
     * with those defaults in place.
     */
    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        CardScreenHost.resetRemoteConfig();
        mActivity = Robolectric.setupActivity(CardSettingsActivity.class);
        mAdded = mActivity.findViewById(R.id.list_added);
        mAddedNot = mActivity.findViewById(R.id.list_added_not);
    }

    /**
     * Reads only the laid-out child rows, not the adapter, so a row scrolled off screen would be
     * missing from the result.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    /**
     * For a name that is not shown, indexOf gives -1 and getChildAt(-1) returns null, so the
     * caller's findViewById fails with a NullPointerException.
     */
    private View row(ListView list, String name) {
        return list.getChildAt(names(list).indexOf(name));
    }

    @Test
    public void settingsCardOpensTheCardManager() {
        CardScreenHost host = Robolectric.setupActivity(CardScreenHost.class);
        View settingsCard = android.view.LayoutInflater.from(host).inflate(R.layout.ms_setting_card_view, null);
        host.setContentView(settingsCard);
        settingsCard.findViewById(R.id.ms_setting_layout).performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(CardSettingsActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void removeAndAddAreSaved() {
        // Only the first six rows are checked, so cards added further down do not break the test.
        assertEquals(Arrays.asList("Shortcuts", "Notes", "Utilities", "Ola trip", "Stocks", "Cricket"), names(mAdded).subList(0, 6));
        row(mAdded, "Notes").findViewById(R.id.btn_operate).performClick();
        CardScreenHost.idle();
        assertFalse(CardStatusUtils.shouldShowCard(mContext, "key_note"));
        assertFalse(names(mAdded).contains("Notes"));
        assertTrue(names(mAddedNot).contains("Notes"));
        // Removing a card hides it but keeps its key in the saved order.
        assertTrue(SettingsData.getInstance().getCardOrder(mContext).contains("key_note"));

        row(mAddedNot, "Notes").findViewById(R.id.btn_operate).performClick();
        CardScreenHost.idle();
        assertTrue(CardStatusUtils.shouldShowCard(mContext, "key_note"));
        // A card that is added back goes to the end of the added list, not to its old place.
        assertEquals("Notes", names(mAdded).get(names(mAdded).size() - 1));
    }

    @Test
    public void dragReordersAndSaves() {
        // Drags the first row (Shortcuts) onto the second (Notes): the press lands on the first
        // row's drag handle, while the move and release go to the ListView at the second row's
        // vertical middle.
        View first = mAdded.getChildAt(0);
        View second = mAdded.getChildAt(1);
        long t = SystemClock.uptimeMillis();
        first.findViewById(R.id.drag).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        float y = second.getTop() + second.getHeight() / 2f;
        mAdded.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, y, 0));
        mAdded.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, y, 0));
        CardScreenHost.idle();
        // After the swap the saved order starts key_note, key_shortcuts.
        assertEquals(Arrays.asList("key_note", "key_shortcuts"), SettingsData.getInstance().getCardOrder(mContext).subList(0, 2));
        // Index 1, not 0, because the ordered list of added cards begins with key_search, which is
        // not a row in this list.
        assertEquals("key_note", SettingsData.getInstance().getAddedOrderedCardList(mContext).get(1).getPrefKey());
    }

    @Test
    public void rowOpensThatCardsPage() {
        mAdded.performItemClick(row(mAdded, "Notes"), names(mAdded).indexOf("Notes"), 0);
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(CommonSettingActivity.class.getName(), started.getComponent().getClassName());
        // The "setting_type" extra carries the clicked card's pref key.
        assertEquals("key_note", started.getStringExtra("setting_type"));
    }

    @Test
    public void cardPageRemovesAndAddsItsCard() {
        // Opens a single card's page directly, keyed by the same "setting_type" extra a row click
        // sends.
        Intent intent = new Intent(mContext, CommonSettingActivity.class).putExtra("setting_type", "key_note");
        CommonSettingActivity page = Robolectric.buildActivity(CommonSettingActivity.class, intent).setup().get();
        page.findViewById(R.id.tv_setting_rm).performClick();
        assertFalse(CardStatusUtils.shouldShowCard(mContext, "key_note"));
        // The manage button's label follows the card's state: "Add" while the card is hidden,
        // "Added" once it is shown again.
        TextView button = page.findViewById(R.id.btn_setting_manage);
        assertEquals("Add", button.getText().toString());
        button.performClick();
        assertTrue(CardStatusUtils.shouldShowCard(mContext, "key_note"));
        assertEquals("Added", button.getText().toString());
    }
}
