/*
 * Turns Android connectivity broadcasts into a boolean callback. register attaches a receiver for
 * CONNECTIVITY_ACTION to the given context. On every broadcast the receiver asks NetworkUtils
 * whether a network is connected and passes that value to the listener, ignoring the intent's
 * contents. unRegister must use the same context and follow a register call.
 */
package com.DrataLin.moe.commonlib.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.DrataLin.moe.commonlib.util.NetworkUtils;

public class NetWorkWatcher implements Watcher {

  private NetworkConnectivityChangedReceiver receiver;

  public NetWorkWatcher(NetWorkChangeListener listener) {
    this.receiver = new NetworkConnectivityChangedReceiver(listener);
  }

  @Override
  public void register(Context context) {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    context.registerReceiver(receiver, intentFilter);
  }

  @Override
  public void unRegister(Context context) {
    // Context.unregisterReceiver throws IllegalArgumentException if the receiver is not
    // registered, for example on a second unRegister.
    context.unregisterReceiver(receiver);
  }

  private class NetworkConnectivityChangedReceiver extends BroadcastReceiver {

    private NetWorkChangeListener listener;

    private NetworkConnectivityChangedReceiver(NetWorkChangeListener listener) {
      this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      boolean netWorkConnected = NetworkUtils.isNetWorkConnected(context);
      listener.onNetWorkChanged(netWorkConnected);
    }
  }

  public interface NetWorkChangeListener {
    void onNetWorkChanged(boolean isConnected);
  }

}
