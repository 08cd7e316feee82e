/*
 * Shows the settings page for one assistant card, picked by the card key in the SETTING_TPYE
 * extra, and lets the user add the card, remove it or open its own settings page. onCreate looks
 * the key up through SettingCardManager, copies the item's texts and image ids into fields and
 * binds the views; if no item matches, it logs and finishes. onResume redraws the header and the
 * add/remove controls from the stored card status, so changes made on other pages show up when the
 * user returns. Clicks go through onClick to setCardStatus, which saves the status, rewrites the
 * saved card order through updateDb and then asks every card view to refresh.
 */
package com.mi.android.dratalin.assistant.cards.settings;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.cards.calendar.ui.AgendaSettingActivity;
import com.mi.android.dratalin.assistant.cards.ola.activity.CabSettingActivity;
import com.mi.android.dratalin.assistant.stock.data.StockPrefs;
import com.mi.android.dratalin.assistant.stock.home.HomeActivity;
import com.mi.android.dratalin.assistant.util.AssistHolderController;
import com.mi.android.dratalin.assistant.util.CardStatusUtils;
import com.mi.android.dratalin.assistant.util.PALog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class CommonSettingActivity extends BaseSettingActivity implements View.OnClickListener {

    private static final String TAG = "CommonSettingActivity";
    /**
     * Intent extra key whose value must be a prefKey registered in SettingCardManager, such as
     * "key_stock", or onCreate finishes the page; gotoSettingDetail also passes it on to the cab
     * settings page.
     */
    public static final String SETTING_TPYE = "setting_type";

    /**
     * Values of mBtnState that onClick switches on: ADD marks the card as added, DEFAULT opens the
     * detail page, and ADDED does nothing.
     */
    private static final int STATE_BTN_ADD = 0;
    private static final int STATE_BTN_DEFAULT = 1;
    private static final int STATE_BTN_ADDED = 2;

    /**
     * Static, so every instance of this activity shares one button state. It is only written in
     * updateUI: STATE_BTN_DEFAULT when the card is added and has a detail page, STATE_BTN_ADD when
     * it is not added.
     */
    private static int mBtnState = STATE_BTN_ADD;

    private String mCardKey;
    private String mTitleBarStr;
    private String mIconUrl;
    private String mManageDesc;

    private boolean mHasDetailPage;
    /**
     * Drawable ids; -1 hides the matching view in updateSetingUI, and for the stock card both are
     * switched to the red or green set that matches the color scheme.
     */
    private int mBriefImgId;
    private int mIconId;

    private ImageView mIvIcon;
    private Button mBtnManage;
    private TextView mTvManageName;
    private TextView mTvManageDesc;
    private TextView mTvRemove;

    private ImageView mBriefIv;
    private ImageView mBackIcon;
    private LinearLayout mTitleBar;
    private TextView mTitleBarTitle;
    private LinearLayout mHeaderBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_common_setting);
        setSystemUiVisibility(this);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        Intent intent = getIntent();
        // initData throws when the key has no registered item, and any exception from view binding
        // lands here too, so the page closes instead of showing empty fields.
        try {
            initData(intent.getStringExtra(SETTING_TPYE));
            initView();
        } catch (Exception e) {
            PALog.e(TAG, e.getMessage());
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PALog.d(TAG, "onResume: ");
        // updateUI must run after initView, because it uses mTvRemove and mBtnManage, which are
        // only looked up in updateSetingUI.
        updateUI();
        updateSetingUI();
    }

    private void gotoSettingDetail() {
        PALog.d(TAG, "gotoSettingDetail: ");
        // Only the stock, cab and agenda cards open a detail page; any other key leaves this
        // method without doing anything.
        if (TextUtils.equals(mCardKey, "key_stock")) {
            startActivity(new Intent(this, HomeActivity.class));
        } else if (TextUtils.equals(mCardKey, "key_ola_trip")) {
            Intent intent = new Intent(this, CabSettingActivity.class);
            intent.putExtra(SETTING_TPYE, mCardKey);
            startActivity(intent);
        } else if (TextUtils.equals(mCardKey, "key_agenda_assistant")) {
            startActivity(new Intent(this, AgendaSettingActivity.class));
        }
    }

    /**
     * The parameter is the card key from the SETTING_TPYE extra.
     */
    private void initData(String cardKey) throws Exception {
        PALog.d(TAG, "initData: ");
        // The lookup matches on prefKey; a null or unknown key gives null, which becomes an
        // exception so that onCreate finishes the page.
        SettingItem item = SettingCardManager.getSettingItemByKey(cardKey);
        if (null == item) {
            throw new Exception("item null");
        }
        mTitleBarStr = getString(item.getTitleId());
        mIconUrl = item.getIconUrl();
        mManageDesc = getString(item.getResContentDetailId());
        // Because the lookup matched on prefKey, this is the same key the extra carried.
        mCardKey = item.getPrefKey();
        mBriefImgId = item.getDetailBriefImage();
        mIconId = item.getResIconId();
        mHasDetailPage = item.hasSettingDetailPage();
    }

    private void initView() {
        PALog.d(TAG, "initView: ");
        mBriefIv = (ImageView) findViewById(R.id.iv_setting_brief_icon);
        mTitleBar = (LinearLayout) findViewById(R.id.ll_title_bar_container);
        mTitleBarTitle = (TextView) findViewById(R.id.title);
        mBackIcon = (ImageView) findViewById(R.id.back);
        mTitleBarTitle.setText(mTitleBarStr);
        mBackIcon.setOnClickListener(this);
        // The page background is the current system wallpaper drawable; updateSetingUI then
        // switches to a dark back icon and a black title when that wallpaper is light.
        findViewById(R.id.ll_setting_root).setBackground(WallpaperManager.getInstance(this).getDrawable());

        // Besides the images and texts, this call finds and binds the manage button and the remove
        // text, which updateUI relies on.
        updateSetingUI();
        mHeaderBg = (LinearLayout) findViewById(R.id.ll_setting_brief);
    }

    private void setCardStatus(String prefKey, boolean add) {
        PALog.d(TAG, "setCardStatus: ");
        // An empty key stores nothing and skips the list rewrite and the refresh.
        if (!TextUtils.isEmpty(prefKey)) {
            CardStatusUtils.setCardStatus(this, prefKey, add);

            // update db
            updateDb();
            updateUI();
        }
    }

    // Lay the content out behind the status bar
    private void setSystemUiVisibility(Activity activity) {
        // API 26 and above also asks for a light navigation bar, API 23 to 25 only lays the
        // content out full screen, and below 23 nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    private void updateAllCardView() {
        AssistHolderController.getInstance().notifyAssistHolderView();
    }


    private void updateSetingUI() {
        PALog.d(TAG, "updateSetingUI: ");
        // Only the dark variants are set here; on a dark wallpaper the layout's own defaults stay.
        if (AssistHolderController.getInstance().isLightWallPaper()) {
            mBackIcon.setBackgroundResource(R.drawable.ms_light_theme_actionbar_back);
            mTitleBarTitle.setTextColor(getResources().getColor(R.color.black));
        }

        if (TextUtils.equals(mCardKey, "key_stock")) {
            // The registered stock item starts with the red ids, so with the red scheme nothing
            // changes; with the green scheme both ids switch to the green set, and a later switch
            // back to red restores red on the next onResume.
            if (StockPrefs.getColorSchema(this) == StockPrefs.COLOR_SCHEMA_RED_GROW && mIconId != R.drawable.ms_l_stock_red) {
                mIconId = R.drawable.ms_l_stock_red;
                mBriefImgId = R.drawable.ms_iv_setting_card_brief_stock_red;
            } else if (StockPrefs.getColorSchema(this) == StockPrefs.COLOR_SCHEMA_GREEN_GROW && mIconId != R.drawable.ms_l_stock_green) {
                mIconId = R.drawable.ms_l_stock_green;
                mBriefImgId = R.drawable.ms_iv_setting_card_brief_stock_green;
            }
        }

        // An id of 0, which the shortcuts item registers as its brief image, is not -1, so the
        // view is still made visible.
        if (mBriefImgId != -1) {
            mBriefIv.setImageResource(mBriefImgId);
            mBriefIv.setVisibility(View.VISIBLE);
        } else {
            mBriefIv.setVisibility(View.GONE);
        }

        mIvIcon = (ImageView) findViewById(R.id.iv_setting_manage_icon);
        if (mIconId != -1) {
            mIvIcon.setImageResource(mIconId);
            mIvIcon.setVisibility(View.VISIBLE);
        } else {
            mIvIcon.setVisibility(View.GONE);
        }

        mTvManageName = (TextView) findViewById(R.id.tv_setting_name);
        if (!TextUtils.isEmpty(mTitleBarStr)) {
            mTvManageName.setText(mTitleBarStr);
            mTvManageName.setVisibility(View.VISIBLE);
        } else {
            mTvManageName.setVisibility(View.GONE);
        }

        mTvManageDesc = (TextView) findViewById(R.id.tv_setting_desc);
        if (!TextUtils.isEmpty(mManageDesc)) {
            mTvManageDesc.setVisibility(View.VISIBLE);
            mTvManageDesc.setText(mManageDesc);
        } else {
            mTvManageDesc.setVisibility(View.GONE);
        }

        // These two views are fetched through findView and get their listener again on every call,
        // which happens in initView and on each onResume.
        mBtnManage = (Button) findView(R.id.btn_setting_manage);
        mBtnManage.setOnClickListener(this);

        mTvRemove = (TextView) findView(R.id.tv_setting_rm);
        mTvRemove.setOnClickListener(this);
    }


    private void updateUI() {
        PALog.d(TAG, "updateUI: ");
        // Example: an added stock card, which has a detail page, shows the remove text and an
        // enabled "setting" button with state DEFAULT; an added note card, which has none, gets a
        // disabled "added" button; a card that is not added hides the remove text with INVISIBLE,
        // so it keeps its space, and shows "add".
        boolean isAdded = CardStatusUtils.getCardStatus(this, mCardKey);
        mTvRemove.setVisibility(isAdded ? View.VISIBLE : View.INVISIBLE);

        if (isAdded) {
            if (mHasDetailPage) {
                mBtnManage.setEnabled(true);
                mBtnManage.setText(R.string.ms_setting_btn_setting);
                mBtnState = STATE_BTN_DEFAULT;
            } else {
                mBtnManage.setText(R.string.ms_setting_btn_added);
                mBtnManage.setEnabled(false);
            }
        } else {
            mBtnManage.setEnabled(true);
            mBtnManage.setText(R.string.ms_setting_btn_add);
            mBtnState = STATE_BTN_ADD;
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The click is reported to Sensors Data tracking before it is handled.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        PALog.d(TAG, "onClick: ");
        int id = v.getId();
        if (id == R.id.tv_setting_rm) {
            setCardStatus(mCardKey, false);
        } else if (id == R.id.btn_setting_manage) {
            // The static mBtnState last set by updateUI decides what the manage button does.
            switch (mBtnState) {
                case STATE_BTN_ADD:
                    setCardStatus(mCardKey, true);
                    break;
                case STATE_BTN_DEFAULT:
                    gotoSettingDetail();
                    break;
                case STATE_BTN_ADDED:
                default:
                    break;
            }
        } else if (id == R.id.back) {
            finish();
        }
    }

    public void updateDb() {
        PALog.d(TAG, "updateDb: ");
        // The saved order puts the ordered added items first, then enabled items that are not
        // added, then cloud-disabled items.
        ArrayList<SettingItem> hiddenAppList = SettingCardManager.getHiddenSettingItem(this);
        ArrayList<SettingItem> addedAppList = SettingCardManager.getOrderAddedSettingItem(this);
        ArrayList<SettingItem> addedAppUninstalledList = SettingCardManager.getAddedNotSettingItem(this);

        ArrayList<SettingItem> tmpList = new ArrayList<>();
        tmpList.addAll(addedAppList);
        tmpList.addAll(addedAppUninstalledList);
        tmpList.addAll(hiddenAppList);
        // The list text comes from SettingItem.toString, for example [{"prefKey":"key_note"},
        // {"prefKey":"key_stock"}].
        SettingsData.getInstance().saveCardOrder(this, tmpList.toString());

        // update all views
        updateAllCardView();
    }


}
