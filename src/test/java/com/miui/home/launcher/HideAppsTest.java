/*
 * Drives the launcher's hidden-apps feature end to end under Robolectric: setting a lock pattern,
 * reaching the hidden view with two rightward flings across the drawer, unlocking, choosing apps
 * to hide and unhide, turning hiding off, and the fingerprint and forgotten-pattern paths. Most
 * tests build a real Launcher through start() and feed it touches from draw() and flingRight().
 * Those two helpers share the mTime clock, so every event is later than the one before it.
 * Assertions read both the UI and the state held by HideAppsLockUtils, such as the stored pattern
 * hash and the hidden component keys. State set through HideAppsLockUtils before start() is what
 * the first drawer shows, as the Chat case in turningHidingOffAsksThePattern proves.
 */
package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.miui.home.R;
import com.miui.home.launcher.allapps.AllAppsContainerView;
import com.miui.home.launcher.allapps.hideapps.HideAppsSetPasswordContainerView;
import com.miui.home.launcher.compat.FingerprintHelper_lte23;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.EncryptUtil;
import com.miui.home.launcher.util.HideAppsLockUtils;
import com.miui.home.launcher.util.typeface.TypefaceIconView;
import com.miui.home.launcher.widget.LockPatternView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Native graphics mode gives real text layout and measurement, which the title's ellipsis and
 * centring checks read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HideAppsTest {
    /** Cells 1, 2, 3 and 6 (top row, then down the right column), as the lock stores them. */
    private static final int[] PATTERN = {0, 1, 2, 5};
    private Application mApp;
    /**
     * Event clock shared by draw() and flingRight(). Each event() call adds 20 ms, so the first
     * event of a test is at 1020 and timestamps keep rising across every gesture in that test.
     */
    private long mTime = 1000;

    @Before
    public void setUp() {
        // Runs before any Launcher is built, so each test starts from the singletons this reset
        // leaves and with the predicted-apps switch off.
        DrawerTest.resetSingletons();
        mApp = RuntimeEnvironment.getApplication();
        DefaultPrefManager.sInstance.setPredictAppSwitch(false);
    }

    /**
     * Apps are installed before the activity is built, then the drawer is opened, and settle is
     * called after each step. Tests that need hiding already on, or a pattern already saved, set
     * it before calling this.
     */
    private Launcher start() throws Exception {
        for (String label : new String[]{"Bank", "Chat", "Notes"}) {
            // For example, "Bank" becomes package com.example.bank. The unhide test builds Bank's
            // ComponentKey from that package.
            StartApp.installApp(mApp, "com.example." + label.toLowerCase(), label);
        }
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().visible().get();
        DrawerTest.settle();
        launcher.showAppsView(false, false);
        DrawerTest.settle();
        return launcher;
    }

    private MotionEvent event(int action, float x, float y) {
        mTime += 20;
        // downTime is 0 for every event and only the event time advances, so a MOVE or UP is never
        // older than the DOWN before it.
        return MotionEvent.obtain(0, mTime, action, x, y, 0);
    }

    /** Draws the cells (0..8, row by row) as one stroke. */
    private void draw(LockPatternView view, int... cells) {
        // A view that has not been laid out yet (width 0) is measured and laid out at 900 × 900
        // px, so cell centres can be computed. A view that already has a size keeps it.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 900, 900);
        }
        // Each cell is a third of the view. At 900 px, w = h = 300.
        float w = view.getWidth() / 3f;
        float h = view.getHeight() / 3f;
        for (int i = 0; i < cells.length; i++) {
            // Column is index % 3 and row is index / 3. For example, cell 5 gives column 2 and row
            // 1, so its centre is (750, 450) on a 900 px view.
            float x = (cells[i] % 3) * w + w / 2;
            float y = (cells[i] / 3) * h + h / 2;
            // Events go straight to onTouchEvent, bypassing dispatch, so no parent can intercept
            // the stroke.
            view.onTouchEvent(event(i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y));
        }
        int last = cells[cells.length - 1];
        // The stroke ends with an UP on the last cell's centre. That ends the gesture the lock
        // view judges.
        view.onTouchEvent(event(MotionEvent.ACTION_UP, (last % 3) * w + w / 2, (last / 3) * h + h / 2));
    }

    /** A quick rightward swipe across the drawer. */
    private void flingRight(View view) {
        // Swipes at mid-height from x = 100 to x = 760: one DOWN, ten MOVEs at 160, 220, … 700,
        // then an UP. Each step is 20 ms apart, so the speed is 60 px per 20 ms, or 3000 px/s. The
        // events go through dispatchTouchEvent, so the drawer's own interception applies.
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, y));
        for (int x = 160; x <= 700; x += 60) {
            view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x, y));
        }
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 760, y));
    }

    /**
     * Titles come from the drawer's alphabetical list model, not from its views, in list order.
     * The tests compare them with alphabetical lists.
     */
    private static List<String> drawerTitles(AllAppsContainerView appsView) {
        List<String> titles = new ArrayList<>();
        for (AppInfo app : appsView.getAlphabeticalAppsList().getApps()) {
            titles.add(app.getTitleStr(null));
        }
        return titles;
    }

    /**
     * Depth-first search that returns the first view of the given type. When a title is given, the
     * match must also be a ShortcutIcon whose title text equals it. The search only descends into
     * visible ViewGroups, but a hidden view can still match itself. It returns null when nothing
     * matches, and callers click the result directly.
     */
    private static View find(View v, Class<?> type, String title) {
        if (type.isInstance(v) && (title == null || (v instanceof ShortcutIcon && title.contentEquals(((ShortcutIcon) v).getTitle().getText())))) {
            return v;
        }
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), type, title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The child the title-bar switcher shows draws the given glyph, one the shipped font holds. */
    private void assertShows(View content, int switcherId, int patternId) throws Exception {
        // getCurrentView gives the child the switcher is displaying now.
        TypefaceIconView icon = (TypefaceIconView) ((ViewSwitcher) content.findViewById(switcherId)).getCurrentView();
        int pattern = mApp.getResources().getInteger(patternId);
        // The integer resource is the glyph's code point. The icon's text must be exactly that one
        // char.
        assertEquals(String.valueOf((char) pattern), icon.getText().toString());
        // java.awt loads the bundled TrueType font from assets and checks that it has a glyph for
        // that code point.
        assertTrue(java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, mApp.getAssets().open("fonts/mihome_icons.ttf")).canDisplay(pattern));
    }

    @Test
    public void setPatternNeedsFourDotsTwiceThenOpensHiddenApps() throws Exception {
        Launcher launcher = start();
        // Hiding is switched on before the set-pattern page is opened.
        HideAppsLockUtils.changeHideAppsSwitch(true);
        DrawerTest.settle();
        launcher.onHideAppsSwitchClick(true);
        DrawerTest.settle();
        // The set-pattern page is the placeholder's first child.
        View page = launcher.getHideAppsViewPlaceHolder().getChildAt(0);
        LockPatternView pattern = page.findViewById(R.id.lockPattern);
        TextView header = page.findViewById(R.id.hide_apps_unlock_title);

        // Three dots are rejected, so the first entry needs at least four cells.
        draw(pattern, 0, 1, 2);
        assertEquals("Connect at least 4 dots", header.getText().toString());
        draw(pattern, PATTERN);
        assertEquals("Pattern recorded", header.getText().toString());
        // The header switches from the recorded message to the confirm prompt only after settling.
        DrawerTest.settle();
        assertEquals("Draw the pattern again to confirm", header.getText().toString());
        // A confirmation ending at cell 4 instead of cell 5 differs from the first entry and is
        // refused.
        draw(pattern, 0, 1, 2, 4);
        assertEquals("Patterns don't match, try again", header.getText().toString());
        draw(pattern, PATTERN);
        assertEquals("Your new pattern", header.getText().toString());
        // Nothing is stored yet. Saving waits for the footer's right button.
        assertFalse(HideAppsLockUtils.hasHideAppsUnlockPassWord());
        page.findViewById(R.id.footerRightButton).performClick();
        DrawerTest.settle();

        // The stored value is hexMD5 of the cells as 1-based digits: {0, 1, 2, 5} gives "1236".
        // The other tests save this same hash so they start already locked.
        assertEquals(EncryptUtil.hexMD5("1236"), HideAppsLockUtils.getHideAppsUnlockPassWord());
        // Confirming hides the placeholder and leaves the drawer in its hidden view.
        assertEquals(View.GONE, launcher.getHideAppsViewPlaceHolder().getVisibility());
        assertTrue(launcher.getAppsView().isInHideView());
    }

    @Test
    public void resetPatternPageReadsTheResetTitleAndTheSetPageItsOwn() throws Exception {
        Launcher launcher = start();
        Bundle reset = new Bundle();
        // With IS_FROM_RESET_PASSWORD set to true, the page shows the reset title. A null Bundle
        // below gives the ordinary setting title.
        reset.putBoolean(HideAppsSetPasswordContainerView.IS_FROM_RESET_PASSWORD, true);
        launcher.openHideAppsSetPasswordView(reset);
        DrawerTest.settle();
        TextSwitcher title = launcher.getHideAppsViewPlaceHolder().getChildAt(0).findViewById(R.id.tv_title);
        assertEquals(mApp.getString(R.string.hide_apps_reset_password_title), ((TextView) title.getCurrentView()).getText().toString());

        launcher.openHideAppsSetPasswordView(null);
        DrawerTest.settle();
        // The title is fetched again from the placeholder's first child after reopening, rather
        // than reused from the first page.
        title = launcher.getHideAppsViewPlaceHolder().getChildAt(0).findViewById(R.id.tv_title);
        assertEquals(mApp.getString(R.string.hide_apps_setting_password_view_title), ((TextView) title.getCurrentView()).getText().toString());
    }

    @Test
    public void unlockThenChooseAppsToHideAndUnhide() throws Exception {
        // Hiding is on and a pattern is saved before start(), so the hidden view needs unlocking.
        HideAppsLockUtils.changeHideAppsSwitch(true);
        HideAppsLockUtils.saveHideAppsUnlockPassWord(EncryptUtil.hexMD5("1236"));
        Launcher launcher = start();
        AllAppsContainerView appsView = launcher.getAppsView();

        // One fling is not enough. The first leaves the drawer in its normal view, and only the
        // second, once settled, reaches the hidden view.
        flingRight(appsView);
        assertFalse(appsView.isInHideView());
        flingRight(appsView);
        DrawerTest.settle();
        assertTrue(appsView.isInHideView());

        View unlock = appsView.findViewById(R.id.hide_apps_unlock_container_view);
        LockPatternView pattern = unlock.findViewById(R.id.lockPattern);
        // A wrong pattern keeps the view locked and reports the error in the footer text.
        draw(pattern, 0, 1, 2, 4);
        assertEquals("Wrong pattern, try again", ((TextView) unlock.findViewById(R.id.footerText)).getText().toString());
        draw(pattern, PATTERN);
        DrawerTest.settle();
        View content = appsView.findViewById(R.id.hide_apps_content_container_view);
        assertEquals(View.VISIBLE, content.getVisibility());

        // "+" opens the app chooser; Bank checked and completed leaves the drawer and the home screen
        content.findViewById(R.id.btn_right).performClick();
        DrawerTest.settle();
        // In chooser mode the left button shows the quit glyph and the right button the complete
        // glyph.
        assertEquals(mApp.getString(R.string.hide_apps_select_view_title), ((TextView) ((TextSwitcher) content.findViewById(R.id.tv_title)).getCurrentView()).getText().toString());
        assertShows(content, R.id.btn_left, R.integer.quit);
        assertShows(content, R.id.btn_right, R.integer.complete);
        // Clicking Bank's icon in the chooser checks it. The title's count then reads 1.
        find(content, ShortcutIcon.class, "Bank").performClick();
        DrawerTest.settle();
        // the whole title with its count, centred in its bar; the search bar reads as the drawer's
        TextView title = (TextView) ((TextSwitcher) content.findViewById(R.id.tv_title)).getCurrentView();
        assertEquals("Choose apps to hide(1)", title.getText().toString());
        assertEquals(0, title.getLayout().getEllipsisCount(0));
        View bar = content.findViewById(R.id.hide_apps_title_bar);
        // The title's centre in bar coordinates is its own left plus its parent's left plus half
        // its width. It must lie within 1 px of the bar's centre, and the same holds vertically
        // below.
        assertEquals(bar.getWidth() / 2, title.getLeft() + ((View) title.getParent()).getLeft() + title.getWidth() / 2, 1);
        assertEquals(bar.getHeight() / 2, title.getTop() + ((View) title.getParent()).getTop() + title.getHeight() / 2, 1);
        // The chooser's fake search box must use the same text colour as the drawer's own search
        // box.
        assertEquals(((TextView) appsView.findViewById(R.id.search_bar_container).findViewById(R.id.search_box_fake)).getCurrentTextColor(),
                ((TextView) content.findViewById(R.id.search_box_fake)).getCurrentTextColor());
        // Completing leaves the chooser, and the right button returns to the add glyph.
        content.findViewById(R.id.btn_right).performClick();
        DrawerTest.settle();
        assertShows(content, R.id.btn_right, R.integer.add);
        assertEquals(Arrays.asList("Chat", "Notes"), drawerTitles(appsView));
        // Bank's key is MainActivity in com.example.bank under the current user.
        ComponentKey bank = new ComponentKey(new android.content.ComponentName("com.example.bank", "com.example.bank.MainActivity"), android.os.Process.myUserHandle());
        assertEquals(1, HideAppsLockUtils.getHideApps().size());
        assertTrue(HideAppsLockUtils.getHideAppsComponentKey().contains(bank));
        // Bank must also be absent from the launcher's loaded apps, not only from the drawer list.
        for (ShortcutInfo info : launcher.getAllLoadedApps()) {
            assertFalse("Bank".equals(info.getTitleStr(null)));
        }

        // unhide: unchecked and completed, it is back in the drawer
        content.findViewById(R.id.btn_right).performClick();
        DrawerTest.settle();
        find(content, ShortcutIcon.class, "Bank").performClick();
        content.findViewById(R.id.btn_right).performClick();
        DrawerTest.settle();
        // Bank returns in its alphabetical place and the hidden set becomes empty.
        assertEquals(Arrays.asList("Bank", "Chat", "Notes"), drawerTitles(appsView));
        assertEquals(0, HideAppsLockUtils.getHideApps().size());
    }

    @Test
    public void homeMenusHideAppsClosesTheMenuAndTheGuideLeadsToHiddenApps() throws Exception {
        // Built without start(), so no apps are installed and the drawer is not opened first.
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().visible().get();
        DrawerTest.settle();
        // A menu key press, down then up, opens the home menu.
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        launcher.findViewById(R.id.menu_hide_apps).performClick();
        DrawerTest.settle();
        assertEquals(View.GONE, launcher.findViewById(R.id.launcher_menu).getVisibility());
        // After the guide's back control is clicked, hiding counts as open.
        launcher.findViewById(R.id.hide_apps_guide_back).performClick();
        DrawerTest.settle();
        assertTrue(HideAppsLockUtils.isHideAppsOpen());
        AllAppsContainerView appsView = launcher.getAppsView();
        // No pattern was saved in this test, yet two flings still reach the hidden view.
        flingRight(appsView);
        flingRight(appsView);
        DrawerTest.settle();
        assertTrue(appsView.isInHideView());
    }

    @Test
    public void turningHidingOffAsksThePattern() throws Exception {
        HideAppsLockUtils.changeHideAppsSwitch(true);
        HideAppsLockUtils.saveHideAppsUnlockPassWord(EncryptUtil.hexMD5("1236"));
        // Chat is hidden before start(), so the first drawer lacks it.
        HideAppsLockUtils.setToHideApps(new ArrayList<>(Arrays.asList(new ComponentKey(
                new android.content.ComponentName("com.example.chat", "com.example.chat.MainActivity"), android.os.Process.myUserHandle()))));
        Launcher launcher = start();
        assertEquals(Arrays.asList("Bank", "Notes"), drawerTitles(launcher.getAppsView()));

        // the home menu's "Hide apps" switched off closes the menu and asks the pattern
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        launcher.findViewById(R.id.menu_hide_apps).performClick();
        DrawerTest.settle();
        assertEquals(View.GONE, launcher.findViewById(R.id.launcher_menu).getVisibility());
        View page = launcher.getHideAppsViewPlaceHolder().getChildAt(0);
        assertEquals("Draw the pattern to turn off hidden apps", ((TextView) page.findViewById(R.id.headerText)).getText().toString());
        // Drawing the saved pattern once turns hiding off, clears the stored pattern and puts Chat
        // back in the drawer.
        draw((LockPatternView) page.findViewById(R.id.lockPattern), PATTERN);
        DrawerTest.settle();

        assertFalse(HideAppsLockUtils.isHideAppsOpen());
        assertFalse(HideAppsLockUtils.hasHideAppsUnlockPassWord());
        assertEquals(Arrays.asList("Bank", "Chat", "Notes"), drawerTitles(launcher.getAppsView()));
    }

    @Test
    public void fingerprintIsOfferedThenUnlocksAndForgotPatternOffersMail() throws Exception {
        // Clears FingerprintHelper_lte23's static sInstance, so this test does not reuse one left
        // by an earlier test.
        ReflectionHelpers.setStaticField(FingerprintHelper_lte23.class, "sInstance", null);
        ShadowFingerprintManager fingerprint = org.robolectric.shadow.api.Shadow.extract(mApp.getSystemService(FingerprintManager.class));
        // The device reports fingerprint hardware, one enrolled fingerprint, a secure keyguard and
        // the USE_FINGERPRINT permission.
        fingerprint.setIsHardwareDetected(true);
        fingerprint.setDefaultFingerprints(1);
        shadowOf(mApp.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        shadowOf(mApp).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        HideAppsLockUtils.changeHideAppsSwitch(true);
        HideAppsLockUtils.saveHideAppsUnlockPassWord(EncryptUtil.hexMD5("1236"));
        Launcher launcher = start();
        AllAppsContainerView appsView = launcher.getAppsView();
        View unlock = appsView.findViewById(R.id.hide_apps_unlock_container_view);

        // forgot pattern, without a Xiaomi account: the mail dialog
        unlock.findViewById(R.id.forgetPattern).performClick();
        DrawerTest.settle();
        // getLatestDialog returns the most recently shown dialog, here the mail dialog.
        Dialog mail = ShadowDialog.getLatestDialog();
        assertTrue(mail.isShowing());
        mail.findViewById(R.id.btn_ok).performClick();
        Intent chooser = shadowOf(mApp).getNextStartedActivity();
        // OK starts a chooser. The test unwraps its EXTRA_INTENT and checks that the wrapped
        // intent's data is a mailto URI.
        assertEquals("mailto:support@service.example", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        // Dismissed, so the dialog found after the flings can be told apart from this one.
        mail.dismiss();
        DrawerTest.settle();

        flingRight(appsView);
        flingRight(appsView);
        DrawerTest.settle();
        // Reaching the hidden view with fingerprints available brings up a new dialog. Its OK
        // button turns fingerprint unlocking on.
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer != mail && offer.isShowing());
        offer.findViewById(R.id.btn_ok).performClick();
        DrawerTest.settle();
        assertTrue(HideAppsLockUtils.isFingerprintEnable());

        // A successful authentication reported by the shadow unlocks the view: the content becomes
        // visible without drawing the pattern.
        fingerprint.authenticationSucceeds();
        DrawerTest.settle();
        assertEquals(View.VISIBLE, appsView.findViewById(R.id.hide_apps_content_container_view).getVisibility());
    }
}
