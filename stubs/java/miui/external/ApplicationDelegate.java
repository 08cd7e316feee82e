// Stand-in for the vendor ROM's miui.external.ApplicationDelegate: an Application's work moved into
// a ContextWrapper. The host Application calls attach(this) from its attachBaseContext and forwards
// its callbacks (onCreate, onTerminate, onLowMemory, onTrimMemory, onConfigurationChanged).
package miui.external;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

public class ApplicationDelegate extends ContextWrapper implements ComponentCallbacks2 {
    private Application mApplication;

    public ApplicationDelegate() {
        super(null);
    }

    /**
     * Binds this delegate to its host; the host is the base context from then on.
     */
    public void attach(Application application) {
        mApplication = application;
        attachBaseContext(application);
    }

    public Application getApplication() {
        return mApplication;
    }

    public void onCreate() {
    }

    public void onTerminate() {
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onTrimMemory(int level) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        mApplication.registerActivityLifecycleCallbacks(callback);
    }

    public void unregisterActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        mApplication.unregisterActivityLifecycleCallbacks(callback);
    }
}
