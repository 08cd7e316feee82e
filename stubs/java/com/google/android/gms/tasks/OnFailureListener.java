// Stand-in for Google Play services' task callbacks, used by the Remote Config stand-in.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
