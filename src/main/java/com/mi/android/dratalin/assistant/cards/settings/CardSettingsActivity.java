/*
 * Shows the card settings screen as two lists: cards already added, which can be dragged into a
 * new order, and cards not yet added. A third set of hidden cards appears in neither list.
 * initData loads all three lists from SettingCardManager and hands two of them to
 * SettingOrderAdapter instances. A drag swaps entries in place, and an add or delete tap moves an
 * item from one list to the other. After each change the combined order is written through
 * SettingsData and AssistHolderController is asked to refresh. Tapping an item opens that card's
 * own settings screen, except while a drag is in progress.
 */
package com.mi.android.dratalin.assistant.cards.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.DrataLin.moe.commonlib.activity.HomeWatcherActivity;
import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.cards.shortcut.ui.ShortcutSettingActivity;
import com.mi.android.dratalin.assistant.util.AssistHolderController;
import com.mi.android.dratalin.assistant.util.PALog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.widget.DynamicListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CardSettingsActivity extends HomeWatcherActivity {
    private final String TAG = CardSettingsActivity.class.getSimpleName();
    private ImageView mBackBtn;
    private TextView mTitle;
    private DynamicListView mDynamicListViewAdded;
    private DynamicListView mDynamicListViewAddedNot;
    private SettingOrderAdapter mAdapterAdded;
    private SettingOrderAdapter mAdapterAddedNot;
    private TextView mTvMore;
    /**
     * Backs mAdapterAdded. Its order is the stored order of added cards, and drag swaps write into
     * it directly.
     */
    private ArrayList<SettingItem> mEntriesAdded = new ArrayList<>();
    private ArrayList<SettingItem> mEntriesAddedNot = new ArrayList<>();
    /**
     * Loaded only so that saveDB can append these cards to the stored order and keep them.
     */
    private ArrayList<SettingItem> mHiddenEntries = new ArrayList<>();
    /**
     * Set from onDragStart until onDragEnd. Item clicks in both lists are ignored while it is
     * true, so releasing a drag does not also open a card.
     */
    private boolean mIsTouchDrag = false;
    private static final int MSG_UPDATE_CONFIG = 1;
    private static final int MSG_SYNC_FOOTBAL_CONFIG = 2;
    private static final int MSG_UPDATE_UI = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_card_settings);
        setSystemUiVisibility(this);
        // initData must run before initView, because the adapters are built around the lists it
        // fills.
        initData();
        initView();
    }

    private void initData() {
        // Clearing first makes repeated calls, such as those from updateUI, refill the lists
        // rather than append duplicates.
        mHiddenEntries.clear();
        mEntriesAdded.clear();
        mEntriesAddedNot.clear();

        mHiddenEntries.addAll(SettingCardManager.getHiddenSettingItem(this));
        mEntriesAdded.addAll(SettingCardManager.getOrderAddedSettingItem(this));
        mEntriesAddedNot.addAll(SettingCardManager.getAddedNotSettingItem(this));

        PALog.i(TAG, "initData mEntriesAdded-->"+mEntriesAdded);
        PALog.i(TAG, "initData mEntriesAddedNot-->"+mEntriesAddedNot);
    }

    private void initView() {
        setUpToolbar();
        mTvMore = (TextView) findViewById(R.id.tv_more_cards);
        mDynamicListViewAdded = (DynamicListView) findViewById(R.id.list_added);
        // Only the added list gets a rearrange listener, so only its items can be reordered by
        // dragging.
        mDynamicListViewAdded.setRearrangeListener(mAddedListener);

        mDynamicListViewAddedNot = (DynamicListView) findViewById(R.id.list_added_not);

        mAdapterAdded = new SettingOrderAdapter(this, mEntriesAdded, mDynamicListViewAdded, true);
        mAdapterAdded.setOnOpeListener(mItemOperateListener);
        mAdapterAdded.setEnableAddDeleteClicks(true);
        mDynamicListViewAdded.setAdapter(mAdapterAdded);
        mDynamicListViewAdded.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                if (!mIsTouchDrag) {
                    // position indexes mEntriesAdded directly, so this list must stay in step with
                    // the adapter's rows.
                    gotoActivity(mEntriesAdded.get(position));
                }
            }
        });

        mAdapterAddedNot = new SettingOrderAdapter(this, mEntriesAddedNot, mDynamicListViewAddedNot, false);
        mAdapterAddedNot.setOnOpeListener(mItemOperateListener);
        mAdapterAddedNot.setEnableAddDeleteClicks(true);
        mDynamicListViewAddedNot.setAdapter(mAdapterAddedNot);
        mDynamicListViewAddedNot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                if (!mIsTouchDrag) {
                    gotoActivity(mEntriesAddedNot.get(position));
                }
            }
        });
    }

    private void setUpToolbar() {
        mTitle = (TextView) findViewById(R.id.actionbar_title);
        mTitle.setText(R.string.ms_card_setting_btn);
        mBackBtn = (ImageView) findViewById(R.id.settings_back);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                onBackPressed();
            }
        });
    }

    private DynamicListView.RearrangeListener mAddedListener = new DynamicListView.RearrangeListener() {
        @Override
        public void onDragStart() {
            PALog.d(TAG, "onDragStart");
            // Add and delete taps are turned off in both lists, and the parent is told not to
            // intercept touches, so the drag keeps the gesture; onDragEnd undoes all three.
            mIsTouchDrag = true;
            mAdapterAdded.setEnableAddDeleteClicks(false);
            mAdapterAddedNot.setEnableAddDeleteClicks(false);
            resetTouchEvent(mDynamicListViewAdded, true);
        }

        @Override
        public void onDragEnd() {
            PALog.d(TAG, "onDragEnd");
            // The new order is saved and the views are refreshed before the drag flag is cleared.
            modifyOrderStatus();
            mIsTouchDrag = false;
            resetTouchEvent(mDynamicListViewAdded, false);
            mAdapterAdded.setEnableAddDeleteClicks(true);
            mAdapterAddedNot.setEnableAddDeleteClicks(true);
        }

        @Override
        public void onOrderChanged(int from, int to) {
            PALog.d(TAG, "onOrderChanged from " + from + " to " + to);

            // Swaps the two positions only when both are inside the list; for [A, B, C] with from
            // 0 and to 1, the list becomes [B, A, C].
            if (from < mEntriesAdded.size() && to < mEntriesAdded.size()) {
                SettingItem preFrom = mEntriesAdded.get(from);
                mEntriesAdded.set(from, mEntriesAdded.get(to));
                mEntriesAdded.set(to, preFrom);
            }
        }
    };

    private SettingOrderAdapter.OnSettingItemOpetateListener mItemOperateListener = new SettingOrderAdapter.OnSettingItemOpetateListener() {
        @Override
        public void onItemOpetate(SettingItem item, boolean isAdd) {
            // isAdd true moves the item to the end of the added list, and false moves it to the
            // end of the not-added list. remove finds the entry through SettingItem equality.
            if (item != null) {
                String prefKey = item.getPrefKey();
                AssistHolderController.getInstance().notifyAssistHolderView();
                if (isAdd) {
                    mEntriesAddedNot.remove(item);
                    mEntriesAdded.add(item);
                } else {
                    mEntriesAdded.remove(item);
                    mEntriesAddedNot.add(item);
                }
                // updateUI refills the lists from SettingCardManager and refreshes both adapters,
                // and saveDB then stores the combined order.
                updateUI();
                saveDB();
            }

        }
    };

    private void resetTouchEvent(DynamicListView dynamicListView, boolean isDisallow) {
        if (dynamicListView != null) {
            // Acts on the list's direct parent. Passing true keeps that parent from taking over
            // the touch stream during a drag, and false hands the stream back.
            dynamicListView.getParent().requestDisallowInterceptTouchEvent(isDisallow);
        }
    }

    private void modifyOrderStatus() {
        // Saving comes first, then the holder view and both adapters are refreshed so they show
        // the swapped order.
        saveDB();
        AssistHolderController.getInstance().notifyAssistHolderView();
        mAdapterAdded.notifyDataSetChanged();
        mAdapterAddedNot.notifyDataSetChanged();
    }

    /**
     * 保存卡片顺序：已添加、未添加、被隐藏的
     */
    private void saveDB() {
        if(mEntriesAdded != null && mEntriesAddedNot != null && mHiddenEntries != null){
            // For added [A, B], not-added [C] and hidden [D], the stored value is the toString of
            // [A, B, C, D], so list position decides card order.
            ArrayList<SettingItem> newEntries = new ArrayList<SettingItem>();
            newEntries.addAll(mEntriesAdded);
            newEntries.addAll(mEntriesAddedNot);
            newEntries.addAll(mHiddenEntries);
            SettingsData.getInstance().saveCardOrder(getApplicationContext(), newEntries.toString());
            updateAllCardView();
        }
    }

    private void updateAllCardView() {
        AssistHolderController.getInstance().notifyAssistHolderView();
    }

    private void updateUI() {
        PALog.d(TAG, "updateUI() called");
        // Reloads every time, so the lists show what SettingCardManager returns now rather than
        // earlier in-memory edits.
        initData();
        if (mEntriesAdded != null) {
            mAdapterAdded.setEntries(mEntriesAdded);
            mAdapterAdded.notifyDataSetChanged();
        }

        if (mEntriesAddedNot != null) {
            mAdapterAddedNot.setEntries(mEntriesAddedNot);
            mAdapterAddedNot.notifyDataSetChanged();
        }

        // The footer label switches to the all-added text once the not-added list is empty.
        if (mEntriesAddedNot == null || mEntriesAddedNot.isEmpty()) {
            mTvMore.setText(R.string.ms_setting_cards_all_added);
        } else {
            mTvMore.setText(R.string.ms_setting_cards_more);
        }
    }

    private void gotoActivity(SettingItem settingItem) {
        // Opens nothing for a null item, an empty pref key or a disabled card.
        if (settingItem != null && !TextUtils.isEmpty(settingItem.getPrefKey()) && !settingItem.getDisable()) {
            PALog.d(TAG, "gotoActivity settingItem.getId()=" + settingItem.getId());
            // The card whose id equals the FUNCTION ordinal opens the shortcut settings screen.
            // Every other card opens CommonSettingActivity with its pref key in the setting_type
            // extra.
            if(SettingCardManager.CARD_SOURCE_ID.FUNCTION.ordinal() == settingItem.getId()){
                Intent intent = new Intent(this, ShortcutSettingActivity.class);
                startActivity(intent);
            }else{
                Intent intent = new Intent(this, CommonSettingActivity.class);
                intent.putExtra("setting_type", settingItem.getPrefKey());
                startActivity(intent);
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PALog.d(TAG, "onResume: ");
        // Also runs right after onCreate, so the lists are loaded twice on first launch and again
        // each time this screen comes back to the front.
        updateUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PALog.d(TAG, "onDestroy: ");
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds the activity weakly so queued messages do not keep a finished activity in memory; once
     * the activity is collected, messages are dropped. MSG_UPDATE_UI is the only message it acts
     * on.
     */
    private static class UpdateHandler extends Handler {
        private WeakReference<CardSettingsActivity> weakReference;

        public UpdateHandler(CardSettingsActivity activity) {
            weakReference = new WeakReference<CardSettingsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CardSettingsActivity activity = weakReference.get();
            if (activity == null) return;
            switch (msg.what) {
                case MSG_UPDATE_UI:
                    activity.updateUI();
                    break;
                default:
                    break;
            }

        }
    }


    public static void setSystemUiVisibility(Activity activity){
        // API 26 and up also requests a light navigation bar. API 23 to 25 set only the light
        // status bar and the full-screen layout, and older versions are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity here. Returning false for every key leaves the event marked
        // as unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
