// Stand-in for Firebase Remote Config's settings (developer mode only).
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    private final boolean mDeveloperModeEnabled;

    private FirebaseRemoteConfigSettings(boolean developerModeEnabled) {
        mDeveloperModeEnabled = developerModeEnabled;
    }

    public boolean isDeveloperModeEnabled() {
        return mDeveloperModeEnabled;
    }

    public static class Builder {
        private boolean mDeveloperModeEnabled;

        public Builder setDeveloperModeEnabled(boolean enabled) {
            mDeveloperModeEnabled = enabled;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(mDeveloperModeEnabled);
        }
    }
}
