/*
 * Builds the two five-slot rows of app components shown when previewing an icon pack: a top row
 * (clock, calendar, app market, settings, calculator) and a hotseat row (dialer, messaging,
 * browser, gallery, camera). getNormalPreviewApps runs up to three strategies in order on one
 * array: intent lookups through Utilities.getComponentName, then a fixed fallback component per
 * slot checked with isValidApp, then whatever remains in a candidate list. Each later strategy
 * fills only slots that are still null, so earlier results are kept. The candidate list is static
 * and shrinks as it is used, so every instance and every call share it.
 */
package com.miui.home.settings.iconpack;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;

import com.miui.home.launcher.util.Utilities;

import java.util.ArrayList;

public class NormalIconPackData extends IconPackDataCompat {

    /**
     * Fallback for each top-row slot, by index. Slot i of the result takes entry i here when the
     * intent lookup for that slot gave null, so this order must match
     * calculateNormalTopPreviewAppsWithFirstStrategy.
     */
    private static final ComponentName[] mNormalFirstPreviewApps = {
            new ComponentName("com.google.android.deskclock", "com.android.deskclock.DeskClock"),
            new ComponentName("com.google.android.calendar", "com.google.android.calendar.AllInOneCalendarActivity"),
            new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity"),
            new ComponentName("com.android.settings", "com.android.settings.Settings"),
            new ComponentName("com.google.android.calculator", "com.android.calculator2.Calculator"),
    };
    /**
     * Fallback for each hotseat slot, indexed the same way
     * calculateNormalHotSeatPreviewAppsWithFirstStrategy fills the array, so entry 1 backs the
     * messaging slot.
     */
    private static final ComponentName[] mNormalHotseatPreviewsApps = {
            new ComponentName("com.google.android.dialer", "com.google.android.dialer.extensions.GoogleDialtactsActivity"),
            new ComponentName("com.google.android.apps.messaging", "com.google.android.apps.messaging.ui.ConversationListActivity"),
            new ComponentName("com.android.chrome", "com.google.android.apps.chrome.Main"),
            new ComponentName("com.google.android.apps.photos", "com.google.android.apps.photos.home.HomeActivity"),
            new ComponentName("com.android.camera", "com.android.camera.Camera"),
    };
    /**
     * Last-resort apps that are not tied to a slot. Only those passing isValidApp are copied into
     * mAvailableCandidateAppsForPreview, in this order.
     */
    private static final ComponentName[] mCandidateApps = {
            new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"),
            new ComponentName("com.google.android.gm", "com.google.android.gm.ConversationListActivityGmail"),
            new ComponentName("com.google.android.music", "com.android.music.activitymanagement.TopLevelActivity"),
            new ComponentName("com.google.android.youtube", "com.google.android.apps.youtube.app.WatchWhileActivity"),
            new ComponentName("com.google.android.videos", "com.google.android.apps.play.movies.mobile.usecase.home.RootActivity"),
    };
    /**
     * Row selectors passed as the type argument. Any other value makes the first strategy return
     * false without touching the array, and the second strategy then uses the hotseat fallbacks.
     */
    private static final int TOP_PREVIEW_APPS = 0;
    private static final int HOTSEAT_PREVIEW_APPS = 1;
    /**
     * Built lazily on first use and never rebuilt. The final strategy removes entries from its
     * head, so an app given to one slot is not offered to later slots or later calls.
     */
    private static ArrayList<ComponentName> mAvailableCandidateAppsForPreview = null;

    public NormalIconPackData() {
    }

    @Override
    protected ComponentName[] getFirstPreviewAppsComponent() {
        return getNormalPreviewApps(TOP_PREVIEW_APPS);
    }

    @Override
    protected ComponentName[] getHotseatPreviewAppsComponent() {
        return getNormalPreviewApps(HOTSEAT_PREVIEW_APPS);
    }

    /**
     * Fills slots 0 to 4 with what Utilities.getComponentName returns for dial, SMS, web, image
     * pick and image capture intents. Every slot is written even when a lookup gives null, and the
     * method returns true only when all five were found.
     */
    private boolean calculateNormalHotSeatPreviewAppsWithFirstStrategy(ComponentName[] duplicatePreviewApps) {
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        duplicatePreviewApps[0] = Utilities.getComponentName(callIntent);
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        duplicatePreviewApps[1] = Utilities.getComponentName(smsIntent);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        browserIntent.setData(Uri.parse("http://"));
        duplicatePreviewApps[2] = Utilities.getComponentName(browserIntent);
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        duplicatePreviewApps[3] = Utilities.getComponentName(galleryIntent);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        duplicatePreviewApps[4] = Utilities.getComponentName(cameraIntent);
        for (ComponentName component : duplicatePreviewApps) {
            if (component == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs the strategies in order on a fresh five-slot array and stops at the first one that
     * fills every slot. Example: if only the SMS lookup gives null for the hotseat, the second
     * strategy checks mNormalHotseatPreviewsApps[1]. If that app is not valid, the slot stays null
     * and the final strategy puts the first available candidate there. Slots can still be null if
     * the candidates run out.
     */
    private ComponentName[] getNormalPreviewApps(int type) {
        ComponentName[] previewApps = new ComponentName[5];
        if (!calculateNormalPreviewAppsWithFirstStrategy(previewApps, type)
                && !calculateNormalPreviewAppsWithSecondStrategy(previewApps, type)) {
            calculateNormalTopPreviewAppsWithFinalStrategy(previewApps);
        }
        return previewApps;
    }

    private boolean calculateNormalPreviewAppsWithFirstStrategy(ComponentName[] duplicatePreviewApps, int type) {
        // Both first strategies write indexes 0 to 4, so an array of any other length is refused.
        if (checkArraySize(duplicatePreviewApps)) {
            switch (type) {
                case TOP_PREVIEW_APPS:
                    return calculateNormalTopPreviewAppsWithFirstStrategy(duplicatePreviewApps);
                case HOTSEAT_PREVIEW_APPS:
                    return calculateNormalHotSeatPreviewAppsWithFirstStrategy(duplicatePreviewApps);
            }
        }
        return false;
    }

    private boolean calculateNormalPreviewAppsWithSecondStrategy(
            ComponentName[] duplicatePreviewApps, int type) {
        boolean result = true;
        int N = duplicatePreviewApps.length;
        // Index i here must line up with slot i, which needs the fallback array to be at least as
        // long as the result array; both fallback arrays hold five entries.
        ComponentName[] backupPreviewApps = type == TOP_PREVIEW_APPS ? mNormalFirstPreviewApps : mNormalHotseatPreviewsApps;
        for (int i = 0; i < N; i++) {
            // Slots already filled by the first strategy are left as they are; only the gaps are
            // tried.
            if (duplicatePreviewApps[i] == null) {
                if (isValidApp(backupPreviewApps[i])) {
                    duplicatePreviewApps[i] = backupPreviewApps[i];
                } else {
                    result = false;
                    duplicatePreviewApps[i] = null;
                }
            }
        }
        return result;
    }

    /**
     * Used for both rows despite its name. Each pass reads the head of the candidate list but
     * consumes it only when slot i is empty, so the same head is offered to the next empty slot.
     */
    private ComponentName[] calculateNormalTopPreviewAppsWithFinalStrategy(ComponentName[] duplicatePreviewApps) {
        int N = duplicatePreviewApps.length;
        for (int i = 0; i < N; i++) {
            ComponentName app = getAnAppFromAvailableAppsForPreview();
            if (duplicatePreviewApps[i] == null && app != null) {
                duplicatePreviewApps[i] = app;
                removeAppsFromAvailableAppsForPreview();
            }
        }
        return duplicatePreviewApps;
    }

    /**
     * Same pattern as the hotseat version: alarm, calendar event insert, app market, system
     * settings and calculator intents fill slots 0 to 4, and the method returns true only when
     * none of them gave null.
     */
    private boolean calculateNormalTopPreviewAppsWithFirstStrategy(ComponentName[] duplicatePreviewApps) {
        Intent clockIntent = new Intent(AlarmClock.ACTION_SET_ALARM);
        duplicatePreviewApps[0] = Utilities.getComponentName(clockIntent);
        Intent calendarIntent = new Intent(Intent.ACTION_INSERT);
        calendarIntent.setType("vnd.android.cursor.item/event");
        duplicatePreviewApps[1] = Utilities.getComponentName(calendarIntent);
        Intent gpIntent = new Intent();
        gpIntent.setAction(Intent.ACTION_MAIN);
        gpIntent.addCategory(Intent.CATEGORY_APP_MARKET);
        duplicatePreviewApps[2] = Utilities.getComponentName(gpIntent);
        Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
        duplicatePreviewApps[3] = Utilities.getComponentName(settingsIntent);
        Intent calculatorIntent = new Intent(Intent.ACTION_MAIN);
        calculatorIntent.addCategory(Intent.CATEGORY_APP_CALCULATOR);
        duplicatePreviewApps[4] = Utilities.getComponentName(calculatorIntent);
        for (ComponentName component : duplicatePreviewApps) {
            if (component == null) {
                return false;
            }
        }
        return true;
    }

    private boolean checkArraySize(ComponentName[] duplicatePreviewApps) {
        return (duplicatePreviewApps.length == 5);
    }

    /**
     * Returns the head of the candidate list without removing it, or null once the list is empty.
     */
    private ComponentName getAnAppFromAvailableAppsForPreview() {
        if (mAvailableCandidateAppsForPreview == null) {
            initAvailableCandidateAppsForPreview();
        }
        return mAvailableCandidateAppsForPreview.size() > 0 ?
                mAvailableCandidateAppsForPreview.get(0) : null;
    }

    private void initAvailableCandidateAppsForPreview() {
        mAvailableCandidateAppsForPreview = new ArrayList<>();
        for (ComponentName component : mCandidateApps) {
            if (isValidApp(component)) {
                mAvailableCandidateAppsForPreview.add(component);
            }
        }
    }

    private void removeAppsFromAvailableAppsForPreview() {
        if (mAvailableCandidateAppsForPreview.size() > 0) {
            mAvailableCandidateAppsForPreview.remove(0);
        }
    }
}
