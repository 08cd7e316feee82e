/*
 * Shows a screen for editing the user's shortcut set: a grid of chosen shortcuts above a list of
 * all shortcut groups, drawn over the current wallpaper. onCreate builds the views first, then
 * initData loads both lists on the computation scheduler and hands each result to its adapter on
 * the main thread. Adding an item from the list saves it in ShortCutModel and then adds it to the
 * grid adapter. Removing from the grid saves the removal and rebinds the whole list, and
 * reordering saves the swapped list. Each add or remove is also reported through MSAnalytic with a
 * string built by getAppReportInfo.
 */
package com.mi.android.dratalin.assistant.cards.shortcut.ui;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.DrataLin.moe.commonlib.activity.HomeWatcherActivity;
import com.mi.android.dratalin.assistant.R;
import com.mi.android.dratalin.assistant.cards.shortcut.adapter.AllShortcutsAdapter;
import com.mi.android.dratalin.assistant.cards.shortcut.adapter.ShortcutAdapter;
import com.mi.android.dratalin.assistant.cards.shortcut.bean.ShortcutItem;
import com.mi.android.dratalin.assistant.cards.shortcut.bean.ShortcutJsonModel;
import com.mi.android.dratalin.assistant.cards.shortcut.util.ShortcutUtil;
import com.mi.android.dratalin.assistant.util.AssistHolderController;
import com.mi.android.dratalin.assistant.util.MSAnalytic;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ShortcutSettingActivity extends HomeWatcherActivity {

    private static final String TAG = "ShortcutSettingActivity";
    /**
     * Grid of chosen shortcuts in DEL_EDIT mode. The list's add condition, the list's add callback
     * and initLightMode all reach into it.
     */
    private ShortcutAdapter mEditAdapter;
    private RecyclerView mEditRecyclerView;
    private RecyclerView mAllRecyclerView;
    private AllShortcutsAdapter mAllAppsAdapter;

    private TextView mTitle;
    private ImageView mBackBtn;
    private TextView mTipText;
    /**
     * Read once in initView. When true, the screen uses the dark text colours so they contrast
     * with a light wallpaper.
     */
    private boolean mIsLightWallPaper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ms_activity_shortcut_setting);
        // Views come first, because the subscribers in initData call setData on both adapters that
        // initView creates.
        initView();
        initData();
    }

    private void initView() {
        View container = findViewById(R.id.container);
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        Drawable wallpaperDrawable = wallpaperManager.getDrawable();
        // The container shows the current wallpaper behind both lists. onDestroy later drops the
        // cached wallpaper through forgetLoadedWallpaper.
        container.setBackground(wallpaperDrawable);
        mBackBtn = (ImageView) findViewById(R.id.back);
        mBackBtn.setOnClickListener((View v) -> {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            finish();
        });
        mTitle = findViewById(R.id.title);
        mTipText = findViewById(R.id.tip_text);
        // Must be read before initLightMode, which is the only place that uses it.
        mIsLightWallPaper = AssistHolderController.getInstance().isLightWallPaper();
        // The grid adapter is built first, because initLightMode calls mEditAdapter.setLightMode
        // and the list's callbacks use mEditAdapter.
        initEditRecyclerView();
        initAllAppsRecyclerView();
        initLightMode();
    }

    private void initAllAppsRecyclerView() {
        mAllRecyclerView = (RecyclerView) findViewById(R.id.all_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mAllRecyclerView.setNestedScrollingEnabled(false);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mAllRecyclerView.setLayoutManager(linearLayoutManager);
        mAllAppsAdapter = new AllShortcutsAdapter(this);
        mAllAppsAdapter.setEditCondition(new ShortcutAdapter.EditCondition() {
            @Override
            public boolean allowedAdd() {
                // Adding is allowed only while the grid adapter exists and reports it is not full.
                // Before that, every add is refused.
                return mEditAdapter != null && !mEditAdapter.isFull();
            }
        });
        mAllAppsAdapter.setItemActionCallBack(new ShortcutAdapter.ItemActionCallBack() {
            @Override
            public void onItemAdded(int toIndex, ShortcutItem addedItem) {
                super.onItemAdded(toIndex, addedItem);
                // The model is updated before the grid adapter, and the analytics report comes
                // last.
                ShortCutModel.getInstance().addAvailableShortCuts(ShortcutSettingActivity.this, addedItem);
                mEditAdapter.addItem(addedItem);
                MSAnalytic.addItem(getAppReportInfo(addedItem));
            }
        });
        mAllRecyclerView.setAdapter(mAllAppsAdapter);
    }

    private void initLightMode() {
        mEditAdapter.setLightMode(mIsLightWallPaper);
        // A light wallpaper picks the dark colour resources and a dark wallpaper picks the light
        // ones. The title and back icon share the main colour, and the tip uses the sub colour.
        ColorStateList color = mIsLightWallPaper ? getResources().getColorStateList(R.color.ms_main_text_dark) : getResources().getColorStateList(R.color.ms_main_text_light);
        ColorStateList subTextColor = mIsLightWallPaper ? getResources().getColorStateList(R.color.ms_sub_text_dark) : getResources().getColorStateList(R.color.ms_sub_text_light);
        mTitle.setTextColor(color);
        mBackBtn.setImageTintList(color);
        mTipText.setTextColor(subTextColor);
    }

    private void initData() {
        // Loads the chosen shortcuts off the main thread and delivers them to the grid on the main
        // thread. The error handler is empty, so on failure the grid keeps whatever it had.
        addDisposable(Observable.fromCallable(() -> {
            return ShortCutModel.getInstance().loadAvailableShortCuts(AssistHolderController.getInstance().getContext());
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((List<ShortcutItem> itemInfos) -> {
                    mEditAdapter.setData(itemInfos);
                }, throwable -> {
                }));
        addDisposable(Observable.fromCallable(() -> {
            final Context context = AssistHolderController.getInstance().getContext();
            // Builds the all-shortcuts list by merging groups from loadUnAvailableShortcutParent
            // with the shortcuts read from the phone by getShortcutsFromPhone.
            final List<ShortcutJsonModel.ShortcutParent> module = ShortCutModel.getInstance().loadUnAvailableShortcutParent(context);
            final List<ShortcutJsonModel.ShortcutParent> localShortcuts = ShortCutModel.getInstance().getShortcutsFromPhone();
            List<ShortcutJsonModel.ShortcutParent> mergedShortcutData = ShortCutModel.getInstance().mergeTwoShortcutData(module, localShortcuts);
            return mergedShortcutData;
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe((List<ShortcutJsonModel.ShortcutParent> parentList) -> {
            mAllAppsAdapter.setData(parentList);
        }, throwable -> {
        }));
    }

    private void initEditRecyclerView() {
        mEditRecyclerView = (RecyclerView) findViewById(R.id.edit_recyclerview);
        // The column count comes from an integer resource, so it can change with the resource
        // configuration.
        final int columNumber = getResources().getInteger(R.integer.ms_integer_shortcut_grid_number);
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, columNumber);
        mEditRecyclerView.setLayoutManager(gridLayoutManager);
        mEditAdapter = new ShortcutAdapter(this, ShortcutAdapter.Mode.DEL_EDIT, mEditRecyclerView);
        mEditAdapter.setEditCondition(new ShortcutAdapter.EditCondition() {
            @Override
            public boolean allowedDel() {
                // Deleting is allowed only while more than one shortcut remains. With a count of 1
                // this returns false, so the grid can never be emptied.
                return mEditAdapter.getShortcutCount() > 1;
            }
        });
        mEditAdapter.setItemActionCallBack(new ShortcutAdapter.ItemActionCallBack() {
            @Override
            public void onItemRemove(int removeIndex, ShortcutItem removedItem) {
                super.onItemRemove(removeIndex, removedItem);
                ShortCutModel.getInstance().removeAvailableShortCuts(ShortcutSettingActivity.this, removedItem);
                // Rebinds every row of the all-shortcuts list so that the rows reflect the item
                // the grid no longer holds.
                mAllAppsAdapter.notifyDataSetChanged();
                MSAnalytic.removeItem(getAppReportInfo(removedItem));
            }

            @Override
            public void onItemSwap(List<ShortcutItem> swappedItems) {
                super.onItemSwap(swappedItems);
                // Saves the grid's new order in the model.
                ShortCutModel.getInstance().swapAvailableShortCuts(ShortcutSettingActivity.this, swappedItems);
            }
        });
        mEditRecyclerView.setAdapter(mEditAdapter);
    }

    /**
     * A widget is reported by its label resource name alone. Any other item is reported as the
     * package, then a dot if both parts exist, then the function name from ShortcutUtil, falling
     * back to the label resource name. For example, package "com.x" with label "scan" and no
     * function name gives "com.x.scan". A label without a package gives "scan", and neither part
     * gives "".
     */
    private String getAppReportInfo(ShortcutItem item) {
        String appInfo = "";
        if (item.isWidget()) {
            appInfo = item.getLabelResName();
        } else {
            if (!TextUtils.isEmpty(item.getPackageName())) {
                appInfo = appInfo + item.getPackageName();
            }
            if (!TextUtils.isEmpty(item.getLabelResName())) {
                if (!TextUtils.isEmpty(appInfo)) {
                    appInfo = appInfo + ".";
                }
                String functionName = ShortcutUtil.getFunctionName(this, item);
                appInfo = appInfo + (TextUtils.isEmpty(functionName) ? item.getLabelResName() : functionName);
            }
        }
        return appInfo;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WallpaperManager.getInstance(this).forgetLoadedWallpaper();
    }


    /**
     * The intent carries no extras, because the screen loads all of its data itself.
     */
    public static void start(Context context) {
        Intent i = new Intent(context, ShortcutSettingActivity.class);
        context.startActivity(i);
    }
}
