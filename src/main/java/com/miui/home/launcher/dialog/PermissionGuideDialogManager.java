/*
 * Runs the launcher's first-launch guide in one full-screen dialog that moves from a
 * privacy-policy step to a permission step and then to a notification-access request.
 * showGuideDialogOnFirstLaunchIfNecessary is the entry point. Accepting the policy calls
 * showPermissionGuideIfNecessary, which either closes the guide or shows the permission view. Its
 * Allow button starts the storage or notification request, and onStoragePermissionChecked and
 * onNotificationPermissionChecked carry the flow on from there. guideState, action and the dialog
 * field are shared by every step; when the dialog is dismissed, the field is cleared and an
 * analytics event reports both permission results and the action.
 */
package com.miui.home.launcher.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DrataLin.moe.commonlib.util.RegionUtils;
import com.mi.launcher.analytics.AnalyticEvent;
import com.miui.home.R;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.JumpRouter;
import com.miui.home.launcher.util.PermissionUtils;
import com.miui.home.launcher.util.Slogger;
import com.miui.home.launcher.util.Utilities;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Locale;

/**
 * A single enum constant gives one shared instance, so every step reads and writes the same dialog
 * and state fields.
 */
public enum PermissionGuideDialogManager {
    sInstance;
    /**
     * Request code passed to requestPermissions, so a permission result carrying 3 belongs to the
     * storage request made here.
     */
    public static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 3;
    /**
     * The two %s slots are filled with the default locale's language and then the region, joined
     * by an underscore.
     */
    private static final String PRIVACY_POLICY = "http://policy.example/e10/privacy.html?lang=%s_%s";
    private static final String TAG = "PermissionGuideDialogManager";
    private static final String USER_AGREEMENT = "http://policy.example/e10/term.html?lang=%s_%s";
    /**
     * Reported as the "action" property: initGuideDialog resets it to ACTION_NORMAL for each new
     * dialog, and the skip button sets ACTION_SKIP.
     */
    private static int ACTION_NORMAL = 2;
    private static int ACTION_SKIP = 1;
    private int action;
    /**
     * Guide states: NONE until a view is shown, then PRIVACY, PERMISSION or NOTIFICATION_SETTING
     * as each step takes over the dialog.
     */
    private final int GUIDE_STATE_NOTIFICATION_SETTING = 2;
    private final int GUIDE_STATE_NONE = -1;
    private final int GUIDE_STATE_PERMISSION = 1;
    private final int GUIDE_STATE_PRIVACY = 0;
    /**
     * Milliseconds that must pass after the notification-access request before
     * isShowingNotificationPermission returns true.
     */
    private final int NOTIFICATION_PERMISSION_SHOW_INTERVAL = 300;
    private int guideState = GUIDE_STATE_NONE;
    private int notificationPermissionResult;
    /**
     * Wall-clock time of the last notification-access request, compared against
     * NOTIFICATION_PERMISSION_SHOW_INTERVAL.
     */
    private long notificationPermissionShowTime;
    /**
     * Null until a step view is first set, and null again after dismissal, because the dismiss
     * listener clears it.
     */
    private Dialog mRequestPermissionDialog;
    private int storagePermissionResult;

    /**
     * Ends the guide: dismisses the dialog, then calls doClearBoost only when this is not the MIUI
     * default launcher and the context really is a Launcher.
     */
    private void exitDialogAndStartClear(Context context) {
        dismissDialog();
        if (!Utilities.isMiuiDefaultLauncher() && (context instanceof Launcher)) {
            ((Launcher) context).doClearBoost();
        }
    }

    /**
     * Requests notification access through the launcher held by MainApplication, with no
     * transition animation. It records the state and time so isShowingNotificationPermission can
     * tell the request is under way. The context must be an Activity, or the cast throws.
     */
    private void getNotificationPermission(Context context) {
        PermissionUtils.requestNotificationAccessPermission(MainApplication.getLauncher());
        ((Activity) context).overridePendingTransition(0, 0);
        this.guideState = GUIDE_STATE_NOTIFICATION_SETTING;
        this.notificationPermissionShowTime = System.currentTimeMillis();
    }

    /**
     * The context must be an Activity; the outcome comes back to that activity's permission-result
     * callback under request code 3.
     */
    private void getStoragePermission(Context context) {
        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_EXTERNAL_STORAGE_REQUEST_CODE);
    }

    /**
     * Back only does something on the permission step outside the MIUI default launcher, where it
     * returns to the privacy view; in every other state the key listener still consumes it.
     */
    private void handleDialogBackPressed(Context context) {
        switch (this.guideState) {
            case GUIDE_STATE_PERMISSION:
                if (!Utilities.isMiuiDefaultLauncher()) {
                    showGuidePrivacyPolicy(context);
                }
                break;
        }
    }

    private boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Builds a non-cancelable, title-less dialog and shows it before content is set. The dismiss
     * listener clears the field, so the next setGuideDialogView builds a new dialog, and it
     * reports the guide event.
     */
    private void initGuideDialog(Context context) {
        this.mRequestPermissionDialog = new Dialog(context, R.style.explainRequestPermissionDialog);
        this.mRequestPermissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.mRequestPermissionDialog.setCancelable(false);
        this.mRequestPermissionDialog.show();
        this.mRequestPermissionDialog.setOnDismissListener(dialog -> {
            mRequestPermissionDialog = null;
            reportGuideEvent(context);
        });
        this.mRequestPermissionDialog.setOnKeyListener((dialog, keyCode, event) -> {
            // Only the back key's ACTION_DOWN is handled and consumed; every other key and action
            // falls through to default handling.
            if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            handleDialogBackPressed(context);
            return true;
        });
        this.action = ACTION_NORMAL;
        initStatusBarForDialog();
    }

    // set status bar  when the dialog style is withOut Title
    private void initStatusBarForDialog() {
        // getWindow can be null, in which case no status bar styling is applied.
        Window window = mRequestPermissionDialog.getWindow();
        if (window == null) {
            return;
        }
        // Light-bar flags ask for dark icons to suit the white status bar set below; on O and
        // later the navigation bar gets the same treatment, while on M only the status bar does.
        if (Utilities.isAtLeastO()) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                    View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else if (Utilities.isAtLeastM()) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        // From Pie, the dialog is allowed to lay out into the display cutout along the short
        // edges.
        if (Utilities.ATLEAST_PIE) {
            WindowManager.LayoutParams attr = window.getAttributes();
            attr.layoutInDisplayCutoutMode = WindowManager.LayoutParams
                    .LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attr);
        }
        // This flag is needed for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.WHITE);
    }

    /**
     * Counts as a first launch until the preference flag that marks the guide as shown is set.
     */
    private boolean isFirstLaunch() {
        return !DefaultPrefManager.sInstance.isFirstLaunchGuideShown();
    }

    private void jumpAfterPrivacyPolicy(Context context) {
        showPermissionGuideIfNecessary(context);
    }

    /**
     * Reuses an existing dialog, so moving from the privacy step to the permission step swaps the
     * content of the same window rather than opening a second one.
     */
    private void setGuideDialogView(Context context, View view) {
        if (this.mRequestPermissionDialog == null) {
            initGuideDialog(context);
        }
        this.mRequestPermissionDialog.setContentView(view);
        if (this.mRequestPermissionDialog.getWindow() != null) {
            // The guide fills the screen.
            this.mRequestPermissionDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Rebuilds the text so that each URLSpan is replaced by a ClickableSpan over the same range. A
     * click opens the web view activity. The span's URL is matched against two fixed strings: the
     * first opens the privacy policy, the second the user agreement. Any other URL leaves title
     * and url empty. Text that is not Spannable is left unchanged.
     */
    private void setTextLinkOpenWithWebView(Context context, TextView textView) {
        CharSequence text = textView.getText();
        if (text instanceof Spannable) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            URLSpan[] urlSpanArray = ssb.getSpans(0, text.length(), URLSpan.class);
            if (urlSpanArray.length == 0) {
                return;
            }
            for (URLSpan span : urlSpanArray) {
                int spanStart = ssb.getSpanStart(span);
                int spanEnd = ssb.getSpanEnd(span);
                // The URLSpan is removed so that its default click, which opens the URL directly,
                // does not fire together with the new span.
                ssb.removeSpan(span);
                String tempUrl = span.getURL();
                // A position of -1 means the span was not attached; in that case no replacement is
                // added.
                if (spanStart >= 0 && spanEnd >= 0) {
                    ClickableSpan myUrlSpan = new ClickableSpan() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View widget) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                            String url = "";
                            String title = "";
                            if (TextUtils.equals(tempUrl, "http://url1")) {
                                url = getPrivacyPolicyUrl(context);
                                title = context.getResources().getString(R.string.privacy_policy);
                            } else if (TextUtils.equals(tempUrl, "http://url2")) {
                                url = getUserAgreementUrl(context);
                                title = context.getResources().getString(R.string.user_agreement);
                            }
                            JumpRouter.goToWebViewActivity(context, title, url);
                            ((Activity) context).overridePendingTransition(0, 0);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            // Draws the links in the 70%-alpha black colour, underlined, instead
                            // of the default link colour.
                            ds.setColor(ContextCompat.getColor(context, R.color.alpha70black));
                            ds.setUnderlineText(true);
                        }
                    };
                    ssb.setSpan(myUrlSpan, spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            // setText with the builder is what puts the replaced spans into the view.
            textView.setHighlightColor(ContextCompat.getColor(context, R.color.url_text_highlight));
            textView.setText(ssb);
        }
    }

    /**
     * Returns true when the "request_permission" preference has never been written.
     */
    private boolean shouldAskAgain() {
        return DefaultPrefManager.sInstance.getBoolean("request_permission", true);
    }

    /**
     * Notification guide only on Android O or later, not on Go builds, and only when notification
     * permission is missing.
     */
    private boolean shouldShowNotificationPermissionGuide(Context context) {
        return Utilities.isAtLeastO() && !Utilities.isAndroidGoVersion() && !PermissionUtils.hasNotificationPermission(context);
    }

    /**
     * Storage guide needs runtime permissions (M or later), a missing grant, and the ask-again
     * preference still true.
     */
    private boolean shouldShowStoragePermissionGuide(Context context) {
        return Utilities.isAtLeastM() && !hasStoragePermission(context) && shouldAskAgain();
    }

    /**
     * Shows the privacy step. Start continues only when the checkbox is ticked. It then disables
     * itself so a second tap cannot restart the flow, and marks the guide as shown. When the box
     * is unticked, Start opens a bottom confirmation dialog instead.
     */
    private void showGuidePrivacyPolicy(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.launcher_first_guide_privacy, null);
        setGuideDialogView(context, view);
        this.guideState = GUIDE_STATE_PRIVACY;
        CheckBox checkBox = view.findViewById(R.id.checkbox_privacy);
        TextView privacyText = view.findViewById(R.id.text_guide_privacy);
        // A LinkMovementMethod is needed for the ClickableSpans added below to receive taps.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        setTextLinkOpenWithWebView(context, privacyText);
        TextView mTextStart = view.findViewById(R.id.text_guide_start);
        mTextStart.setClickable(true);
        mTextStart.setOnClickListener(v -> {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            if (checkBox.isChecked()) {
                jumpAfterPrivacyPolicy(context);
                mTextStart.setClickable(false);
                DefaultPrefManager.sInstance.setIsFirstLaunchGuideShown();
            } else {
                showPrivacyPolicyDialog(context);
            }
        });
    }

    /**
     * When neither permission needs a guide, the dialog closes at once; otherwise the permission
     * view shows only the sections that are needed.
     */
    private void showPermissionGuideIfNecessary(Context context) {
        boolean shouldShowNotificationPermissionGuide = shouldShowNotificationPermissionGuide(context);
        boolean shouldShowStoragePermissionGuide = shouldShowStoragePermissionGuide(context);
        // no need to request permission
        if (!shouldShowNotificationPermissionGuide && !shouldShowStoragePermissionGuide) {
            exitDialogAndStartClear(context);
        } else {
            showPermissionGuideView(context, shouldShowNotificationPermissionGuide, shouldShowStoragePermissionGuide);
        }
    }

    /**
     * Builds the permission step. Each section is shown or hidden from its flag, and the flags are
     * captured by the button handlers below.
     */
    private void showPermissionGuideView(Context context, boolean showNotificationPermission, boolean showStoragePermission) {
        View view = LayoutInflater.from(context).inflate(R.layout.launcher_first_guide_permission, null);
        setGuideDialogView(context, view);
        this.guideState = GUIDE_STATE_PERMISSION;

        TextView storagePermissionTitle = view.findViewById(R.id.storage_permission_title);
        TextView storagePermissionMsg = view.findViewById(R.id.storage_permission_msg);
        TextView notificationPermissionTitle = view.findViewById(R.id.notification_permission_title);
        TextView notificationPermissionMsg = view.findViewById(R.id.notification_permission_msg);
        if (showStoragePermission) {
            storagePermissionTitle.setVisibility(View.VISIBLE);
            storagePermissionMsg.setVisibility(View.VISIBLE);
        } else {
            storagePermissionTitle.setVisibility(View.GONE);
            storagePermissionMsg.setVisibility(View.GONE);
        }
        if (showNotificationPermission) {
            notificationPermissionTitle.setVisibility(View.VISIBLE);
            notificationPermissionMsg.setVisibility(View.VISIBLE);
            // With the storage section gone, the notification title gets the
            // permissions_margin_top margin instead. The margin is written into the existing
            // params before the freshly inflated view is laid out.
            if (!showStoragePermission) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) notificationPermissionTitle.getLayoutParams();
                params.topMargin = notificationPermissionTitle.getResources().getDimensionPixelSize(R.dimen.permissions_margin_top);
            }
        } else {
            notificationPermissionTitle.setVisibility(View.GONE);
            notificationPermissionMsg.setVisibility(View.GONE);
        }

        TextView allowText = view.findViewById(R.id.text_permission_allow);
        TextView skipText = view.findViewById(R.id.text_skip);

        allowText.setClickable(true);
        allowText.setOnClickListener(widget -> {
            SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            // Storage is asked first when it is needed; notification access then follows through
            // onStoragePermissionChecked. Allow disables itself after one tap.
            if (showStoragePermission) {
                getStoragePermission(context);
            } else if (showNotificationPermission) {
                getNotificationPermission(context);
            }
            allowText.setClickable(false);
        });
        skipText.setClickable(true);
        // Skip closes the guide and records ACTION_SKIP for the event sent when the dialog is
        // dismissed.
        skipText.setOnClickListener(widget -> {
            SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            exitDialogAndStartClear(context);
            action = ACTION_SKIP;
        });
    }

    /**
     * Bottom sheet with a 0.6 dim amount. Agree does what a ticked checkbox does: it moves on and
     * marks the guide as shown. Cancel has no listener.
     */
    private void showPrivacyPolicyDialog(Context context) {
        new CommonDialog.Builder(context)
                .setTitle(R.string.guide_privacy_dialog_title)
                .setContentText(R.string.guide_privacy_dialog_msg)
                .setDisAmount(0.6f)
                .setGravity(Gravity.BOTTOM)
                .setNegativeButton(R.string.btn_cancel, null)
                .setPositiveButton(R.string.btn_agree, v -> {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    jumpAfterPrivacyPolicy(context);
                    DefaultPrefManager.sInstance.setIsFirstLaunchGuideShown();
                }).create().show();
    }

    /**
     * Dismisses only when the dialog exists and is showing, so calling it with no dialog does
     * nothing.
     */
    public void dismissDialog() {
        if (isPermissionDialogShowing()) {
            mRequestPermissionDialog.dismiss();
        }
    }

    /**
     * Falls back to the bundled asset page when no network is available; otherwise fills
     * PRIVACY_POLICY with language and region.
     */
    public String getPrivacyPolicyUrl(Context context) {
        String url = "file:///android_asset/protocol_file/privacy.html";
        if (Utilities.isNetWorkAvailable(context)) {
            url = String.format(PRIVACY_POLICY, Locale.getDefault().getLanguage(), RegionUtils.getRegion(context));
        }
        Slogger.d(TAG, "Privacy policy URL = " + url);
        return url;
    }

    /**
     * Same choice as getPrivacyPolicyUrl: the bundled asset when offline, otherwise USER_AGREEMENT
     * with language and region filled in.
     */
    public String getUserAgreementUrl(Context context) {
        String url = "file:///android_asset/protocol_file/term.html";
        if (Utilities.isNetWorkAvailable(context)) {
            url = String.format(USER_AGREEMENT, Locale.getDefault().getLanguage(), RegionUtils.getRegion(context));
        }
        Slogger.d(TAG, "User Agreement URL = " + url);
        return url;
    }

    public boolean isPermissionDialogShowing() {
        return mRequestPermissionDialog != null && mRequestPermissionDialog.isShowing();
    }

    /**
     * True only while a dialog exists, the guide is on the notification step, and more than 300 ms
     * have passed since the request. For example, a check 250 ms after the request returns false,
     * and one at 400 ms returns true.
     */
    public boolean isShowingNotificationPermission() {
        return mRequestPermissionDialog != null && this.guideState == GUIDE_STATE_NOTIFICATION_SETTING &&
                (System.currentTimeMillis() - this.notificationPermissionShowTime) > NOTIFICATION_PERMISSION_SHOW_INTERVAL;
    }

    /**
     * Notification access is the last step, so any outcome closes the guide.
     */
    public void onNotificationPermissionChecked(Context context) {
        exitDialogAndStartClear(context);
    }

    /**
     * After the storage result, moves on to notification access if it is still needed, or else
     * closes the guide.
     */
    public void onStoragePermissionChecked(Context context) {
        if (shouldShowNotificationPermissionGuide(context)) {
            getNotificationPermission(context);
        } else {
            exitDialogAndStartClear(context);
        }
    }

    /**
     * Notification result: 1 when granted, -1 when not, and 0 below Android O where it is not
     * checked. Storage result: 1 when granted, -1 when not. The action field is reported alongside
     * both.
     */
    public void reportGuideEvent(Context context) {
        if (Utilities.isAtLeastO()) {
            this.notificationPermissionResult = PermissionUtils.hasNotificationPermission(context) ? 1 : -1;
        } else {
            this.notificationPermissionResult = 0;
        }
        this.storagePermissionResult = !hasStoragePermission(context) ? -1 : 1;
        AnalyticEvent.create("First_Launch_Guide")
                .addIntProperty("notification", this.notificationPermissionResult)
                .addIntProperty("storage", this.storagePermissionResult)
                .addIntProperty("action", this.action).report();
    }

    /**
     * Does nothing once the guide is marked as shown. The MIUI default launcher skips the privacy
     * step and sets the flag at once; other launchers set it only after the user agrees.
     */
    public void showGuideDialogOnFirstLaunchIfNecessary(Context context) {
        if (isFirstLaunch()) {
            if (Utilities.isMiuiDefaultLauncher()) {
                showPermissionGuideIfNecessary(context);
                DefaultPrefManager.sInstance.setIsFirstLaunchGuideShown();
            } else {
                showGuidePrivacyPolicy(context);
            }
        }
    }
}
