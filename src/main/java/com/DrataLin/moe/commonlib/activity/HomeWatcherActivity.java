/*
 * Base activity that finishes itself through a HomeKeyWatcher callback and releases the
 * subscriptions that subclasses add. The watcher is registered in onCreate and unregistered in
 * onDestroy, so the two calls stay paired over the activity's life.
 */
package com.DrataLin.moe.commonlib.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.DrataLin.moe.commonlib.broadcast.HomeKeyWatcher;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class HomeWatcherActivity extends AppCompatActivity {

  private HomeKeyWatcher mHomeKeyWatcher;

  private CompositeDisposable mDisposables = new CompositeDisposable();

  /**
   * Once onDestroy has disposed the container, any disposable added here is disposed at once
   * instead of kept.
   */
  protected void addDisposable(@NonNull Disposable disposable) {
    mDisposables.add(disposable);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mHomeKeyWatcher = new HomeKeyWatcher(this::safelyFinish);
    mHomeKeyWatcher.register(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    mHomeKeyWatcher.unRegister(this);
    mDisposables.dispose();
  }

  private void safelyFinish() {
    // Checking isFinishing stops repeated callbacks from calling finish twice.
    if (!isFinishing()) {
      finish();
    }
  }
}
