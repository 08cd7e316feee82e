/*
 * Shows the news feed over the device wallpaper and lets the user add a home-screen shortcut back
 * to it. onCreate reads where the launch came from, builds the action bar with a language button
 * and an add-shortcut button, wires the language popup to reload the feed, and starts the
 * NewsFlowView. The add-shortcut dialog calls createWidget, which uses the pinned-shortcut API on
 * Android O and later and the launcher install broadcast before that; both shortcuts open this
 * activity marked as launched from the widget. Network changes are passed straight to the feed
 * view.
 */
package com.mi.android.newsflow.activity;

import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.mi.android.newsflow.Constants;
import com.mi.android.newsflow.R;
import com.mi.android.newsflow.env.NewsApplication;
import com.mi.android.newsflow.env.NewsPreference;
import com.mi.android.newsflow.pop.IPopWindow;
import com.mi.android.newsflow.pop.LanguagePopWindow;
import com.mi.android.newsflow.report.NewsFlowTrace;
import com.mi.android.newsflow.view.NewsFlowView;
import com.mi.android.newsflow.widgeet.ActionBar;
import com.widget.CommonDialog;

public class NewsFlowActivity extends NewsBaseActivity {

    /**
     * Intent extra that records the launch origin; when it is absent, onCreate treats the launch
     * as FROM_CARD.
     */
    public static final String KEY_FROM = "key_news_from";

    public static final int FROM_WIDGET = 1;
    private static final int FROM_CARD = 0;

    private int mFrom;
    private NewsFlowView mNewsFlowView;
    private LanguagePopWindow mLanguagePopWindow;

    /**
     * Rebuilt on every tap of the add-shortcut button; the negative button clears it, the positive
     * button does not.
     */
    private CommonDialog mWidgetCreateDialog;
    private View mBackgroundMask;

    /**
     * Lazily resolved mask color; 0 means not yet resolved, so a resolved color of 0 would be
     * looked up again on each call.
     */
    private int mMaskViewColor;

    /**
     * Both branches build a shortcut intent carrying KEY_FROM = FROM_WIDGET, so opening the feed
     * from the shortcut hides the back button in onCreate.
     */
    private void createWidget() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = (ShortcutManager) getSystemService(Context.SHORTCUT_SERVICE);
            // When the service is missing or the launcher cannot pin shortcuts, nothing happens
            // and no toast or trace is shown.
            if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()) {
                Intent intent = new Intent(this, NewsFlowActivity.class);
                intent.setAction(Intent.ACTION_VIEW);
                intent.putExtra(KEY_FROM, FROM_WIDGET);
                ShortcutInfo info = new ShortcutInfo.Builder(this, Constants.IDS.NF_SHORTCUT)
                        .setIcon(Icon.createWithResource(this, R.drawable.ic_poco_news_yellow))
                        .setShortLabel(getResources().getString(R.string.nf_news_title)).setIntent(intent).build();
                // Android sends this broadcast only after the launcher confirms the pin, so the
                // success handling for this path belongs to NewsFlowShortcutReceiver rather than
                // to this method.
                PendingIntent shortcutCallbackIntent = PendingIntent
                        .getBroadcast(this, 0, new Intent(this, NewsFlowShortcutReceiver.class),
                                PendingIntent.FLAG_UPDATE_CURRENT);
                shortcutManager.requestPinShortcut(info, shortcutCallbackIntent.getIntentSender());
            }
        } else {
            // Before Android O, the shortcut is requested through the launcher's install
            // broadcast, which gives no reply.
            Intent addShortCutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            addShortCutIntent
                    .putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.nf_news_title));
            addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_poco_news_yellow));

            Intent gotoShortCutIntent = new Intent(getApplicationContext(), NewsFlowActivity.class);
            gotoShortCutIntent.putExtra(KEY_FROM, FROM_WIDGET);
            addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, gotoShortCutIntent);
            sendBroadcast(addShortCutIntent);

            // Because the broadcast has no result, the success toast and trace are shown as soon
            // as it is sent.
            Toast.makeText(this, getResources().getString(R.string.nf_news_widget_add_success),
                    Toast.LENGTH_SHORT).show();
            NewsFlowTrace.traceAddNewsWidgetSuccess(true);
        }
    }

    /**
     * Picks the mask color once from whether the wallpaper is light, then returns the cached
     * value. onCreate uses it both for the navigation bar and for the mask view.
     */
    private int getBackGroundColor() {
        if (mMaskViewColor == 0) {
            mMaskViewColor = NewsApplication.getInstance().getNewsEnvFactory().isLightWallPaper() ?
                    getResources().getColor(R.color.nf_flow_view_mask) :
                    getResources().getColor(R.color.nf_flow_view_old_mask);
        }
        return mMaskViewColor;
    }

    /**
     * Splitting the color into channels and joining them with Color.argb gives back the same ARGB
     * value, so the mask gets the cached color unchanged, alpha included.
     */
    private void setBackGroundAlpha(){
        int color = getBackGroundColor();
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        mBackgroundMask.setBackgroundColor(Color.argb(alpha, red, green, blue));
    }

    /**
     * Only FROM_CARD launches go through here; widget launches come from the shortcut intents
     * built in createWidget.
     */
    private static void start(Context context, int from) {
        Intent intent = new Intent(context, NewsFlowActivity.class);
        intent.putExtra(KEY_FROM, from);
        context.startActivity(intent);
    }

    public static void startFromCard(Context context) {
        start(context, FROM_CARD);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launch with no KEY_FROM extra counts as a card launch.
        mFrom = getIntent().getIntExtra(KEY_FROM, FROM_CARD);
        Window window = getWindow();
        // Set before setContentView so the navigation bar already matches the mask color when the
        // layout first draws.
        window.setNavigationBarColor(getBackGroundColor());
        setContentView(R.layout.nf_news_flow_activity);

        View contentView= findViewById(R.id.container);
        mBackgroundMask = findViewById(R.id.background_mask);
        mNewsFlowView = findViewById(R.id.news_flow_view);
        // The container's background is the wallpaper drawable, with the mask view drawn over it;
        // onDestroy releases this loaded wallpaper.
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        Drawable wallpaperDrawable = wallpaperManager.getDrawable();
        contentView.setBackground(wallpaperDrawable);

        ActionBar actionBar = findViewById(R.id.action_bar);
        actionBar.setTitle(R.string.nf_news_title);
        actionBar.setTitleColor(R.color.white);
        actionBar.setBackIconColor(R.color.white);
        // Inflated with no parent because addActionLayout attaches it to the action bar further
        // down.
        View actionBarRightLayout = LayoutInflater.from(this)
                .inflate(R.layout.nf_layout_header_actions, null, false);
        // mLanguagePopWindow is assigned later in onCreate, but a click can only arrive after
        // onCreate returns, so the field is set by then.
        actionBarRightLayout.findViewById(R.id.btn_lan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLanguagePopWindow.showPopView(v);
            }
        });
        actionBarRightLayout.findViewById(R.id.btn_add_widget).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mWidgetCreateDialog = new CommonDialog.Builder(NewsFlowActivity.this)
                        .setDisAmount(0.2f)
                        .setTitle(R.string.nf_news_widget_create_tip)
                        .setContentText(R.string.nf_tip_create_widget)
                        .setPositiveButton(R.string.nf_add, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                createWidget();
                            }
                        })
                        .setNegativeButton(R.string.nf_no_thanks, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Dropping the reference here does not dismiss the dialog;
                                        // that is left to CommonDialog.
                                        mWidgetCreateDialog = null;
                                    }
                                }
                        )
                        .create();
                mWidgetCreateDialog.show();
            }
        });

        actionBar.addActionLayout(actionBarRightLayout);
        // A shortcut launch has no screen to return to, so the back button is hidden.
        if (mFrom == FROM_WIDGET) {
            actionBar.hideBackBtn();
        }

        actionBar.setOnBackPressListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLanguagePopWindow = new LanguagePopWindow(this);
        mLanguagePopWindow.setOnItemClickListener(new IPopWindow.PopItemClickListener<String>() {
            @Override
            public void onDisMiss(IPopWindow<String> window) {
                mLanguagePopWindow.closePopView();
            }

            @Override
            public void onItemClicked(IPopWindow<String> window, int position, String tag) {
                // The chosen language is saved first so that showNewsView reloads the feed in that
                // language.
                NewsPreference.setNewsLanguage(tag);
                mNewsFlowView.showNewsView();
            }
        });
        View refreshView = findViewById(R.id.btn_scroll_top);
        // Paired with onHide and onDestroy in onDestroy.
        mNewsFlowView.onShow();
        mNewsFlowView.setRefreshView(refreshView);
        // Runs after findViewById has set mBackgroundMask, which it writes to.
        setBackGroundAlpha();
        // Reports true for card launches and false for widget launches.
        NewsFlowTrace.traceEnteredNewsFlow(mFrom == FROM_CARD);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mNewsFlowView.onHide();
        mNewsFlowView.onDestroy();
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        // Drops the wallpaper bitmap that WallpaperManager cached when getDrawable ran in
        // onCreate.
        wallpaperManager.forgetLoadedWallpaper();
    }


    @Override
    public void onNetWorkChanged(boolean isConnected) {
        mNewsFlowView.onNetWorkChanged(isConnected);
    }
}
