/*
 * Card that shows the user's chosen shortcuts in a grid and rebuilds that grid whenever
 * ShortCutModel reports a change. initView sets up the RecyclerView and adapter, onCreate
 * registers an observer with the model, and onEnter loads data; queryItemData asks the model for
 * the available shortcuts and may append an edit entry, and refreshView hands the result to the
 * adapter. The menu button opens the shortcut settings screen.
 */
package com.mi.android.dratalin.assistant.cards.shortcut.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.cards.shortcut.adapter.ShortcutAdapter;
import com.mi.android.dratalin.assistant.cards.shortcut.bean.ShortCutItemObserver;
import com.mi.android.dratalin.assistant.cards.shortcut.bean.ShortcutItem;
import com.mi.android.dratalin.assistant.util.PALog;
import com.mi.android.dratalin.assistant.view.BaseView;

import java.util.ArrayList;
import java.util.List;

public class ShortCutCardView extends BaseView<List<ShortcutItem>> {
    private static final String TAG = "ShortCutCardView";
    private int mLineNum;
    private ShortCutItemObserver shortCutItemObserver;
    private RecyclerView mShortcutRecyclerView;
    private ShortcutAdapter mShortcutAdapter;

    /**
     * Reused list that queryItemData clears and refills each time, so every caller gets the same
     * instance back.
     */
    private List<ShortcutItem> mData = new ArrayList<>();

    public ShortCutCardView(Context context) {
        super(context);
    }

    public ShortCutCardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public View getContentView() {
        return null;
    }

    @Override
    public boolean hideContent() {
        return false;
    }

    @Override
    protected void initView() {
        super.initView();
        mShortcutRecyclerView = findViewById(R.id.shortcut_recyclerview);
        // Column count of the grid, read from resources; queryItemData also uses it to decide
        // whether the edit entry fits.
        mLineNum = getResources().getInteger(R.integer.ms_integer_shortcut_grid_number);
        GridLayoutManager shortcutRecyclerLayoutManager = new GridLayoutManager(getContext(), mLineNum);
        mShortcutRecyclerView.setLayoutManager(shortcutRecyclerLayoutManager);
        mShortcutAdapter = new ShortcutAdapter(getContext());
        mShortcutRecyclerView.setAdapter(mShortcutAdapter);
    }


    @Override
    public void onCreate() {
        // The action code is ignored: every kind of change leads to a full re-query and redraw.
        shortCutItemObserver = action -> {
            refreshView(queryItemData());
        };
        // The model keeps only a weak reference, so this field is what keeps the lambda alive for
        // as long as the card exists.
        ShortCutModel.getInstance().registerDataObserver(shortCutItemObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the model's weak reference so later changes no longer reach this card.
        ShortCutModel.getInstance().unRegisterObserver();
    }

    @Override
    public void onEnter() {
        super.onEnter();
        PALog.d(TAG, "onEnter: ");
        loadCardData();
    }

    @Override
    public void onExit() {
        super.onExit();
        PALog.d(TAG, "onExit: ");
    }

    @Override
    protected void onMenuClick() {
        super.onMenuClick();
        ShortcutSettingActivity.start(getContext());
    }

    @Override
    public List<ShortcutItem> queryItemData() {
        PALog.d(TAG, "queryItemData() called");
        // Clearing first stops the list from growing with duplicates across repeated queries.
        mData.clear();
        mData.addAll(ShortCutModel.getInstance().loadAvailableShortCuts(getContext()));

        // 补充最后一个编辑按钮
        if (mData.size() > 0 && mData.size() != mLineNum && mData.size() != mLineNum * 2) {
            // The edit entry is an item with only a label resource name set; it is skipped when
            // the list is empty or exactly fills one or two rows. With 4 columns: 3 items become
            // 4, 4 items stay 4, 5 items become 6, and 8 items stay 8.
            ShortcutItem item = new ShortcutItem();
            item.setLabelResName("shortcut_item_edit");
            mData.add(item);
        }

        return mData;
    }


    /**
     * 更新视图
     */
    @Override
    public void refreshView(List<ShortcutItem> data) {
        super.refreshView(data);
        // The adapter receives the same list object that queryItemData filled.
        mShortcutAdapter.setData(data);
    }
}
