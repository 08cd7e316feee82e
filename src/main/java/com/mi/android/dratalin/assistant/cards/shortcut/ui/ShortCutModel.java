/*
 * Process-wide store for the user's chosen shortcuts, kept as an in-memory cache that fills itself
 * from ShortcutUtil whenever it is empty. Add, remove and swap change the cache, save it as JSON
 * through ShortcutPreference and then notify the single registered observer with the matching
 * ShortCutItemEvent code. Loading filters out system shortcuts that no longer exist on the phone.
 * Other methods gather the phone's shortcuts grouped by package and merge those groups with the
 * JSON configuration. A cloud update rewrites the configuration off the main thread, then reloads
 * and notifies on the main thread.
 */
package com.mi.android.dratalin.assistant.cards.shortcut.ui;

import android.content.Context;
import android.text.TextUtils;

import com.DrataLin.moe.commonlib.interfaces.ShortcutsMode;
import com.DrataLin.moe.commonlib.util.GsonUtil;
import com.mi.android.dratalin.assistant.cards.shortcut.ShortcutPreference;
import com.mi.android.dratalin.assistant.cards.shortcut.bean.ShortCutItemEvent;
import com.mi.android.dratalin.assistant.cards.shortcut.bean.ShortCutItemObserver;
import com.mi.android.dratalin.assistant.cards.shortcut.bean.ShortcutItem;
import com.mi.android.dratalin.assistant.cards.shortcut.bean.ShortcutJsonModel;
import com.mi.android.dratalin.assistant.cards.shortcut.util.ShortcutUtil;
import com.mi.android.dratalin.assistant.util.AssistHolderController;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ShortCutModel {

    /**
     * Only one observer at a time: each registration replaces the previous one, and the weak
     * reference lets a discarded card be collected.
     */
    private WeakReference<ShortCutItemObserver> mShortcutObserReference;

    /**
     * Synchronized so single calls from the main thread and the reactive callback do not corrupt
     * the list; an empty list is the signal to reload from ShortcutUtil.
     */
    private List<ShortcutItem> mAvailableShortCutsCache = Collections.synchronizedList(new ArrayList<ShortcutItem>());

    private ShortCutModel() {

    }

    /**
     * The holder class is initialised on first use of getInstance, so the singleton is created
     * lazily, once, under class-loading guarantees.
     */
    private static class Holder {
        private static final ShortCutModel INSTANCE = new ShortCutModel();
    }

    public static ShortCutModel getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 缓存为空时重新加载
     */
    private void reloadCacheIfNeed(final Context context) {
        // A cache emptied by removing every item also counts as empty here, so the next call
        // reloads the saved data.
        if (mAvailableShortCutsCache.isEmpty()) {
            mAvailableShortCutsCache.addAll(ShortcutUtil.getLatestShortcutData(context));
        }
    }


    /**
     * 添加成功之后，将修改之后的集合进行保存
     *
     * @param context          上下文，用作持久化数据存储
     * @param appendShortCutId 要添加的集合
     */
    public void addAvailableShortCuts(Context context, ShortcutItem appendShortCutId) {

        reloadCacheIfNeed(context);

        // 可以添加
        if (!mAvailableShortCutsCache.contains(appendShortCutId)) {
            // The duplicate check uses equals, which ShortcutItem does not override, so only the
            // very same object counts as already present.
            mAvailableShortCutsCache.add(appendShortCutId);

            // 将复制的新集合，保存到映射配置 Preference 文件中
            ShortcutPreference.setShortcutUserConfig(context, GsonUtil.GsonString(mAvailableShortCutsCache));

            // get() is called twice, so the observer can be collected between the check and the
            // call.
            if (mShortcutObserReference != null && mShortcutObserReference.get() != null) {
                mShortcutObserReference.get().onDataChanged(ShortCutItemEvent.ACTION_ADD);
            }
        }
    }


    /**
     * 获取手机上所有的shortcut
     */
    public List<ShortcutJsonModel.ShortcutParent> getShortcutsFromPhone() {

        List<ShortcutJsonModel.ShortcutParent> list = new ArrayList<>();

        // Each key is a package name, and its value lists that package's shortcuts.
        HashMap<String, ShortcutsMode> map = AssistHolderController.getInstance().getPersonalBridge().getAllShortcutsMode();

        if (null != map) {
            Iterator<Map.Entry<String, ShortcutsMode>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, ShortcutsMode> next = iterator.next();
                // One group per package, with children typed as shortcuts so that
                // loadAvailableShortCuts later checks that they still exist.
                ShortcutJsonModel.ShortcutParent shortcutParent = new ShortcutJsonModel.ShortcutParent();
                shortcutParent.packageName = next.getKey();
                shortcutParent.array = new ArrayList<>();

                ShortcutsMode mode = next.getValue();
                for (ShortcutsMode.AppShortcutInfo shortcutInfo : mode.shortcutInfos) {
                    ShortcutItem child = new ShortcutItem();
                    child.setLabel(shortcutInfo.sLaber);
                    child.setShortcutId(shortcutInfo.sId);
                    child.setPackageName(shortcutParent.packageName);
                    child.setUserHandle(shortcutInfo.userHandle);
                    child.setType(ShortcutItem.TYPE_SHORTCUT);
                    shortcutParent.array.add(child);
                }
                list.add(shortcutParent);
            }
        }
        return list;
    }


    /**
     * 加载可用的ShortCut对象
     */
    public List<ShortcutItem> loadAvailableShortCuts(final Context context) {

        // Shortcuts that have vanished are removed from the cache itself, and nothing is saved, so
        // the preference file still contains them until the next add, remove or swap.
        reloadCacheIfNeed(context);

        // 检测现有的配置文件中的shortcut是否都是可用的
        if (mAvailableShortCutsCache != null) {
            Iterator<ShortcutItem> iterator = mAvailableShortCutsCache.iterator();
            while (iterator.hasNext()) {
                ShortcutItem item = iterator.next();
                if (item != null) {
                    // 删除不可用的shortcut
                    if (item.isShortcut() && !AssistHolderController.getInstance().getPersonalBridge().hasShorcutItem(item.getPackageName(), item.getShortcutId(), item.getUserHandle())) {
                        // Only TYPE_SHORTCUT items are checked; apps, widgets and invoking items
                        // stay in the list whether or not their target exists.
                        iterator.remove();
                    }
                }
            }
        }

        // Returns the live cache, not a copy; callers that add to it, as ShortCutCardView does
        // with its own list, should copy it first.
        return mAvailableShortCutsCache;
    }


    /**
     * 返回不可以快捷方式
     */
    public List<ShortcutJsonModel.ShortcutParent> loadUnAvailableShortcutParent(final Context context) {
        // Returns an empty list when no JSON configuration can be read.
        ShortcutJsonModel shortcutJsonData = ShortcutUtil.getShortcutJsonData(context);
        if (null == shortcutJsonData) {
            return new ArrayList<>();
        } else {
            return shortcutJsonData.data;
        }
    }

    /**
     * 合并两组数据，包名相同的项合并到第一组中
     */
    public List<ShortcutJsonModel.ShortcutParent> mergeTwoShortcutData(List<ShortcutJsonModel.ShortcutParent> models, List<ShortcutJsonModel.ShortcutParent> localModels) {

        // Returns the non-null list when only one of the two is null, and null when both are null.
        List<ShortcutJsonModel.ShortcutParent> result = null;

        if ((null == models && null != localModels) || (null != models && null == localModels)) {
            result = null == models ? localModels : models;
        } else if (null != models && null != localModels) {
            // 持续合并

            ArrayList<ShortcutJsonModel.ShortcutParent> modelsList = new ArrayList<>();
            // 查找差集，并合并。
            for (ShortcutJsonModel.ShortcutParent models_item : models) {
                if (null != models_item) {
                    for (Iterator<ShortcutJsonModel.ShortcutParent> iterator = localModels.iterator(); iterator.hasNext(); ) {

                        ShortcutJsonModel.ShortcutParent localModels_item = iterator.next();

                        if (null != localModels_item) {
                            // Groups are matched only by package name; two null names also count
                            // as equal.
                            if (TextUtils.equals(models_item.packageName, localModels_item.packageName)) {
                                // Changes the group inside models itself: the local group's
                                // children are appended to its array.
                                models_item.array.addAll(localModels_item.array);
                                // Removing the matched local group stops it from appearing twice
                                // in the result.
                                iterator.remove();
                            }
                        }
                    }
                }
            }
            // Matched groups from models come first, followed by local groups that matched
            // nothing. Example: models [a], local [a', b] gives [a holding a's and a''s children,
            // b], and local is left as [b].
            modelsList.addAll(models);
            modelsList.addAll(localModels);

            result = modelsList;
        }

        return result;
    }


    /**
     * 注册数据监听器
     */
    public void registerDataObserver(ShortCutItemObserver shortCutItemObserver) {
        mShortcutObserReference = new WeakReference<>(shortCutItemObserver);
    }

    /**
     * 重载数据
     */
    public void reload(final Context context) {
        // Clearing first forces reloadCacheIfNeed to read the saved data again instead of keeping
        // the old cache.
        mAvailableShortCutsCache.clear();
        reloadCacheIfNeed(context);
    }


    public void removeAvailableShortCuts(Context context, ShortcutItem removeShortCutId) {
        reloadCacheIfNeed(context);
        // 如果存在于可用的缓存队列中
        int index = mAvailableShortCutsCache.indexOf(removeShortCutId);
        // indexOf also uses identity, since ShortcutItem has no equals of its own, so the caller
        // must pass the same object that is in the cache.
        if (index >= 0) {
            mAvailableShortCutsCache.remove(removeShortCutId);

            // 将复制的新集合，保存到映射配置 Preference 文件中
            ShortcutPreference.setShortcutUserConfig(context, GsonUtil.GsonString(mAvailableShortCutsCache));

            if (mShortcutObserReference != null && mShortcutObserReference.get() != null) {
                mShortcutObserReference.get().onDataChanged(ShortCutItemEvent.ACTION_DEL);
            }
        }
    }

    /**
     * 用新的集合替换缓存并保存
     */
    public void swapAvailableShortCuts(Context context, List<ShortcutItem> newList) {
        // The cache is loaded and then replaced right away, so the saved JSON always ends up
        // matching newList.
        reloadCacheIfNeed(context);
        mAvailableShortCutsCache.clear();
        mAvailableShortCutsCache.addAll(newList);
        // 将复制的新集合，保存到映射配置 Preference 文件中
        ShortcutPreference.setShortcutUserConfig(context, GsonUtil.GsonString(mAvailableShortCutsCache));
        if (mShortcutObserReference != null && mShortcutObserReference.get() != null) {
            mShortcutObserReference.get().onDataChanged(ShortCutItemEvent.ACTION_SWAP);
        }
    }


    /**
     * 后台更新云端配置后重载数据
     */
    public void updateShortcutConfigFromCloud(final Context context, final String info) {
        // The configuration write runs on a computation thread; reload and the observer call run
        // on the main thread because the observer redraws views.
        Observable.fromCallable(() -> {
            ShortcutUtil.updateNewShortcutConfig(context, info);
            return Boolean.TRUE;
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    // Reload must come before the notification so the observer's query sees the
                    // new configuration.
                    reload(context);
                    if (mShortcutObserReference != null && mShortcutObserReference.get() != null) {
                        mShortcutObserReference.get().onDataChanged(ShortCutItemEvent.ACTION_UPDATE);
                    }
                });
    }

    /**
     * 取消观察者
     */
    public void unRegisterObserver() {
        if (mShortcutObserReference != null && mShortcutObserReference.get() != null) {
            // Clearing the reference, rather than dropping it, makes every later get() return
            // null, so changes stop notifying until the next registration.
            mShortcutObserReference.clear();
        }
    }

}
