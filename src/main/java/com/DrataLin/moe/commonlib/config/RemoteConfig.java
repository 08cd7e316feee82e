/*
 * Wraps Firebase Remote Config in an enum singleton with an on/off switch. init must run first: it
 * creates the Firebase instance once, turns developer mode off and loads in-app defaults from an
 * XML resource. fetchRemoteConfig does nothing until both init and enable have been called,
 * because disabled starts true. While no instance exists, the typed getters return false, 0 or an
 * empty string.
 */
package com.DrataLin.moe.commonlib.config;

import com.DrataLin.moe.commonlib.CommonLogger;
import com.DrataLin.moe.commonlib.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigInfo;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public enum RemoteConfig {

  mInstance;

  private FirebaseRemoteConfig mFirebaseRemoteConfig;
  private boolean disabled = true;

  public void disable() {
    disabled = true;
  }

  public void enable() {
    disabled = false;
  }

  public void fetchRemoteConfig() {
    if (!this.isInitialized() || disabled) {
      return;
    }

    CommonLogger.d("fetch remote config");

    // With developer mode off, a fetch inside this window may be answered from the cache; 3600
    // seconds is one hour.
    long cacheExpiration = 3600; // 1 hour in seconds.
    // If remote config developer mode enable.
    // Will not be cached and will fetch configs from the Remote Config server every time.
    FirebaseRemoteConfig remoteConfig = mFirebaseRemoteConfig;
    FirebaseRemoteConfigInfo info = remoteConfig.getInfo();
    FirebaseRemoteConfigSettings settings = info.getConfigSettings();
    if (settings.isDeveloperModeEnabled()) {
      cacheExpiration = 0;
    }

    remoteConfig.fetch(cacheExpiration)
            .addOnSuccessListener(
                    taskSnapshot -> {
                      CommonLogger.d("fetch remote config successful");
                      // Fetched values replace the active ones only after activateFetched, so the
                      // getters return the earlier values until this callback has run.
                      mFirebaseRemoteConfig.activateFetched();
                    })
            .addOnFailureListener(
                    error -> CommonLogger.d("fetch remote config failed: " + error.getMessage()));
  }

  public final Boolean getBoolean(String key) {
    // Autoboxed from a primitive expression, so the returned Boolean is never null.
    return this.mFirebaseRemoteConfig != null &&
            this.mFirebaseRemoteConfig.getBoolean(key);
  }

  public final long getLong(String key) {
    return this.mFirebaseRemoteConfig != null ? this.mFirebaseRemoteConfig.getLong(key) : 0;
  }

  public final String getString(String key) {
    return this.mFirebaseRemoteConfig != null ? this.mFirebaseRemoteConfig.getString(key) : "";
  }

  public RemoteConfig init() {
    // Later calls reuse the first instance and skip setup.
    if (mFirebaseRemoteConfig == null) {
      mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
      // If applying the settings or defaults throws, the instance is still kept, so isInitialized
      // reports true even though the defaults may not have loaded.
      try {
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig
                .setDefaults(R.xml.remote_config_defaults);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return this;
  }

  public boolean isInitialized() {
    return mFirebaseRemoteConfig != null;
  }

}
