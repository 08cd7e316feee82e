/*
 * Base activity that requests runtime permissions on creation and listens for the home key and
 * network changes until it is destroyed. A home key press finishes the activity, and network
 * changes go to onNetworkConnected, which does nothing unless a subclass overrides it.
 */
package com.mi.android.dratalin.assistant.activity;

import android.app.Activity;
import android.os.Bundle;

import com.DrataLin.moe.commonlib.broadcast.HomeKeyWatcher;
import com.DrataLin.moe.commonlib.broadcast.NetWorkWatcher;
import com.DrataLin.moe.commonlib.util.RuntimePermissionsUtil;

public abstract class BaseActivity extends Activity implements HomeKeyWatcher.HomePressListener, NetWorkWatcher.NetWorkChangeListener {
    private HomeKeyWatcher mHomeWatcher;
    private NetWorkWatcher mNetWorkWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RuntimePermissionsUtil.requestAllPermissions(BaseActivity.this);
        mHomeWatcher = new HomeKeyWatcher(this);
        mHomeWatcher.register(this);
        mNetWorkWatcher = new NetWorkWatcher(this);
        mNetWorkWatcher.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the two register calls in onCreate.
        mHomeWatcher.unRegister(this);
        mNetWorkWatcher.unRegister(this);
    }

    @Override
    public void onHomeKeyPressed() {
        // Skips finish when the activity is already closing.
        if (!BaseActivity.this.isFinishing()){
            finish();
        }
    }

    @Override
    public void onNetWorkChanged(boolean connect) {
        onNetworkConnected(connect);
    }

    protected void onNetworkConnected(boolean connect){

    }
}
