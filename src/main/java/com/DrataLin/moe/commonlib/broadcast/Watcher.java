/*
 * Pairs a register step with an unRegister step, each taking the Context to attach to or detach
 * from.
 */
package com.DrataLin.moe.commonlib.broadcast;

import android.content.Context;

public interface Watcher {

  void register(Context context);

  void unRegister(Context context);
}
