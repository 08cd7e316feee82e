package com.DrataLin.moe.commonlib.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells the listener when the home key is pressed, which the system reports as a close of the
 * system dialogs with the reason "homekey".
 */
public class HomeKeyWatcher implements Watcher {

  private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
  private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

  private final BroadcastReceiver mReceiver;

  public HomeKeyWatcher(HomePressListener listener) {
    mReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY))) {
          listener.onHomeKeyPressed();
        }
      }
    };
  }

  @Override
  public void register(Context context) {
    context.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
  }

  @Override
  public void unRegister(Context context) {
    context.unregisterReceiver(mReceiver);
  }

  public interface HomePressListener {
    void onHomeKeyPressed();
  }
}
