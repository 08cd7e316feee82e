package com.miui.home.launcher.data.apps;

import android.content.Context;
import android.util.SparseIntArray;

import com.miui.home.R;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.data.db.AppCategoryDao;
import com.miui.home.launcher.data.model.AppCategoryModel;
import com.miui.home.launcher.data.model.AppCategorySearchInfo;
import com.miui.home.launcher.data.model.AppCategoryUpdateInfo;
import com.miui.home.launcher.data.network.DataManager;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.Slogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * Which drawer category each package belongs to: read from apps_data.db, asked from the category
 * server for unknown packages, and refreshed from the server's per-category updates.
 */
public enum AppCategoryManager {
    sInstance;

    private static final String TAG = "AppCategoryManager";

    private final SparseIntArray mAppCategoryResourceList = new SparseIntArray();

    AppCategoryManager() {
        mAppCategoryResourceList.put(1, R.string.app_category_communication);
        mAppCategoryResourceList.put(2, R.string.app_category_social);
        mAppCategoryResourceList.put(3, R.string.app_category_entertainment);
        mAppCategoryResourceList.put(4, R.string.app_category_tools);
        mAppCategoryResourceList.put(5, R.string.app_category_games);
        mAppCategoryResourceList.put(6, R.string.app_category_shopping);
        mAppCategoryResourceList.put(7, R.string.app_category_news);
        mAppCategoryResourceList.put(8, R.string.app_category_photography);
        mAppCategoryResourceList.put(9, R.string.app_category_productivity);
        mAppCategoryResourceList.put(10, R.string.app_category_travel);
    }

    /**
     * Category id to the string resource of its title.
     */
    public SparseIntArray getAppCategoryResourceList() {
        return mAppCategoryResourceList;
    }

    private Context getContext() {
        return MainApplication.getInstance();
    }

    /**
     * The stored category of each package; 0 for a package not stored yet.
     */
    public Observable<Map<String, Integer>> getAppsCategory(List<String> packageNames) {
        return Observable.fromCallable(() -> new AppCategoryDao(getContext()).queryAppsCategory(packageNames));
    }

    /**
     * Asks the server for the packages' categories and stores the known ones, off the main thread.
     */
    public Observable<Map<String, Integer>> searchAppsCategory(List<String> packageNames) {
        return new DataManager(getContext()).searchAppsCategoryInfo(packageNames)
                .map(infos -> {
                    Map<String, Integer> result = new HashMap<>();
                    List<AppCategoryModel> models = new ArrayList<>();
                    for (AppCategorySearchInfo info : infos) {
                        result.put(info.getPackageName(), info.getCategoryId());
                        if (info.getCategoryId() != 0) {
                            models.add(new AppCategoryModel(info.getPackageName(), info.getCategoryId()));
                        }
                    }
                    new AppCategoryDao(getContext()).insertOrUpdate(models);
                    return result;
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Applies the server's changes since the stored versions: packages moved out of a category are
     * deleted, new ones stored, and the category's version kept.
     */
    public Observable<Integer> updateAppsCategory() {
        return new DataManager(getContext()).getAppCategoryUpdateInfo()
                .map(infos -> {
                    AppCategoryDao dao = new AppCategoryDao(getContext());
                    for (AppCategoryUpdateInfo info : infos) {
                        if (info.getOldPackageNames() != null && !info.getOldPackageNames().isEmpty()) {
                            dao.deleteOldPackage(info.getCategoryId(), info.getOldPackageNames());
                        }
                        if (info.getNewPackageNames() != null && !info.getNewPackageNames().isEmpty()) {
                            dao.insertNewPackages(info.getCategoryId(), info.getNewPackageNames());
                        }
                        DefaultPrefManager.sInstance.setAppCateVersion(info.getCategoryId(), Integer.parseInt(info.getVersion()));
                        Slogger.d(TAG, "category updated: " + info);
                    }
                    return infos.size();
                })
                .subscribeOn(Schedulers.io());
    }
}
