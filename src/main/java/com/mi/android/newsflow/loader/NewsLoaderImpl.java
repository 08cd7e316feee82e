/*
 * Fetches news pages from the remote service with RxJava and keeps at most one request in flight.
 * refresh and loadMore each dispose the previous request and build query parameters from the app's
 * package info, stored preferences and device type. The response is mapped to items on an io
 * thread and delivered on the main thread. After each success the last item's timestamp is stored
 * and sent back as the doc time of the next request, so each page follows on from the previous
 * one. destroy disposes any pending request.
 */
package com.mi.android.newsflow.loader;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.DrataLin.moe.commonlib.util.DeviceInfoUtils;
import com.DrataLin.moe.commonlib.util.RegionUtils;
import com.mi.android.newsflow.bean.NewsFlowItem;
import com.mi.android.newsflow.env.NewsPreference;
import com.mi.android.newsflow.exceptions.NetworkError;
import com.mi.android.newsflow.exceptions.ServerError;
import com.mi.android.newsflow.network.ApiHelper;
import com.mi.android.newsflow.network.NewsClient;
import com.mi.android.newsflow.network.NewsRemoteApi;
import com.mi.android.newsflow.network.NewsRequestParams;
import com.mi.android.newsflow.network.NewsResponseBodyMapper;
import com.mi.android.newsflow.utils.NetworkHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.UUID;

public class NewsLoaderImpl implements NewsLoader{
    private Context mContext;
    /**
     * Holds the subscription of the latest request; disposing it stops that request's result from
     * reaching its listener.
     */
    private Disposable mRequestTask;
    private PackageInfo mPackageInfo;
    private int mClientType;
    private int mCount;
    private NewsResponseBodyMapper mMapper;
    private NewsRemoteApi mNewsService;
    public NewsLoaderImpl(Context context) {
        mContext = context;
        // The page size is 8 items until setNewsLoadCount changes it.
        mCount = 8;
        mMapper = new NewsResponseBodyMapper();
        mNewsService = NewsClient.getRemoteService();
        try {
            // The package info supplies the version code, version name and package name for every
            // request; a lookup failure is only logged.
            mPackageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Chosen once per loader from the device check and sent as the client type of every
        // request.
        mClientType = DeviceInfoUtils.isMiui() ?
                NewsRemoteApi.TYPE_MIUI : NewsRemoteApi.TYPE_OTHER;
    }

    private void cancelLoadTask() {
        if (mRequestTask != null && !mRequestTask.isDisposed()) {
            mRequestTask.dispose();
        }
    }

    private String getRegion() {
        return NewsRemoteApi.DEFAULT_REGION;
    }

    // action: 0 refreshes, 1 loads more
    private NewsRequestParams getRequestParams(int action) {
        // Built fresh on every call, so changes to the count, language or stored timestamp apply
        // to the next request. The trace id is 32 characters drawn from ApiHelper.DEFUALT_SEED.
        return new NewsRequestParams.Builder()
                .setVersionCode(mPackageInfo.versionCode)
                .setVersionName(mPackageInfo.versionName)
                .setPackageName(mPackageInfo.packageName)
                .setChannel(NewsRemoteApi.DEFAULT_CHANNEL)
                .setRegion(getRegion())
                .setServerCode(NewsRemoteApi.DEFAULT_SERVER_CODE)
                .setLanguage(NewsPreference.getNewsLanguage())
                .setAction(action)
                .setClientType(mClientType)
                .setCount(mCount)
                .setIsFirstRefreshed(false)
                .setTraceId(ApiHelper.getTraceId(ApiHelper.DEFUALT_SEED, 32))
                .setDocTime(NewsPreference.getLastNewsTimeStamp())
                .setTimeStamp(System.currentTimeMillis())
                .setUUID(getUUID())
                .build();
    }

    /**
     * A random UUID is created only when none is stored, then persisted so that later requests
     * reuse it.
     */
    private String getUUID() {
        String uuid = NewsPreference.getNewsUUID();
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            NewsPreference.setNewsUUID(uuid);
        }
        return uuid;
    }

    private void saveLastNewsTimeStamp(List<NewsFlowItem> newsFlowItems) {
        // Stores the timestamp of the last item in list order, and falls back to the current time
        // for a null or empty list. The request time is recorded in both cases.
        if (newsFlowItems != null && newsFlowItems.size() >= 1) {
            NewsPreference.setLastNewsTimeStamp(newsFlowItems.get(newsFlowItems.size() - 1).timestamp);
        } else {
            NewsPreference.setLastNewsTimeStamp(System.currentTimeMillis());
        }
        NewsPreference.setLastRequestTime(System.currentTimeMillis());
    }

    @Override
    public void destroy() {
        cancelLoadTask();
    }

    @Override
    public boolean hasMoreDate() {
        return NewsPreference.hasMoreData();
    }

    @Override
    public boolean isNewsEnable() {
        // Both preference flags must be on, and the device region must equal DEFAULT_REGION
        // ignoring case, so "in" matches "IN".
        return NewsPreference.isNewsEnable() && NewsPreference.isNewsFlowEnableInCloud()
                && RegionUtils.getRegion(mContext).toLowerCase().equals(NewsRemoteApi.DEFAULT_REGION.toLowerCase());
    }

    @Override
    public void loadMore(final NewsLoadListener newsLoaderListener) {
        // Disposing first means that a slower earlier refresh or page cannot deliver its result
        // after this one.
        cancelLoadTask();
        mRequestTask = mNewsService.requestNews(getRequestParams(NewsRequestParams.ACTION_SLIDE).toMap())
                .map(mMapper)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<NewsFlowItem>>() {
                    @Override
                    public void accept(List<NewsFlowItem> newsFlowItems) throws Exception {
                        saveLastNewsTimeStamp(newsFlowItems);
                        newsLoaderListener.onLoaded(newsFlowItems);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failures while the device is offline are wrapped in NetworkError. When a
                        // network is present, the original error is passed on.
                        if (!NetworkHelper.isNetworkAvailable()) {
                            newsLoaderListener.onLoadFailed(NetworkError.create(throwable));
                        } else {
                            newsLoaderListener.onLoadFailed(throwable);
                        }
                    }
                });
    }

    @Override
    public void refresh(final NewsRefreshListener newsRefreshListener) {
        cancelLoadTask();
        mRequestTask = mNewsService.requestNews(getRequestParams(NewsRequestParams.ACTION_PULL).toMap())
                .map(mMapper)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<NewsFlowItem>>() {
                    @Override
                    public void accept(List<NewsFlowItem> newsFlowItems) throws Exception {
                        // A refresh resets the has-more flag to true before anything else, even
                        // when the result turns out to be empty.
                        NewsPreference.setHasMoreNewsData(true);
                        saveLastNewsTimeStamp(newsFlowItems);
                        // The throw leaves the success consumer, and RxJava disposes the
                        // subscription and hands the ServerError to the error consumer below, so
                        // the listener sees onRefreshFailed. The timestamp was already saved, so
                        // an empty reply still moves the stored doc time to now.
                        if (newsFlowItems == null || newsFlowItems.isEmpty()) {
                            throw new ServerError("news data is empty");
                        }
                        newsRefreshListener.onRefresh(newsFlowItems);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (!NetworkHelper.isNetworkAvailable()) {
                            newsRefreshListener.onRefreshFailed(NetworkError.create(throwable));
                        } else {
                            newsRefreshListener.onRefreshFailed(throwable);
                        }
                    }
                });
    }

    @Override
    public void setNewsLoadCount(int count) {
        // Takes effect on the next request, since the parameters are built on each call.
        mCount = count;
    }

}
