// Stand-in for Firebase Remote Config: the settings the instance was given.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigInfo {

    FirebaseRemoteConfigSettings mSettings = new FirebaseRemoteConfigSettings.Builder().build();

    public FirebaseRemoteConfigSettings getConfigSettings() {
        return mSettings;
    }
}
