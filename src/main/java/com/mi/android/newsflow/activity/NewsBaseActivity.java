/*
 * Base activity that registers a NetWorkWatcher with itself as listener in onCreate and
 * unregisters it in onDestroy, leaving subclasses an empty onNetWorkChanged hook to override.
 */
package com.mi.android.newsflow.activity;

import android.os.Bundle;

import com.DrataLin.moe.commonlib.activity.HomeWatcherActivity;
import com.DrataLin.moe.commonlib.broadcast.NetWorkWatcher;

public abstract class NewsBaseActivity extends HomeWatcherActivity implements NetWorkWatcher.NetWorkChangeListener {

    NetWorkWatcher netWorkWatcher = new NetWorkWatcher(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        netWorkWatcher.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        netWorkWatcher.unRegister(this);
    }

    @Override
    public void onNetWorkChanged(boolean isConnected) {

    }
}
