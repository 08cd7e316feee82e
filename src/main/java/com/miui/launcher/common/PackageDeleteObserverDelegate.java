/*
 * Wraps a binder package-delete observer. The stub returned by getDeleteObserver forwards each
 * packageDeleted callback to onPackageDeleted, which does nothing unless a subclass overrides it.
 */
package com.miui.launcher.common;

import android.content.pm.IPackageDeleteObserver;
import android.os.RemoteException;

public class PackageDeleteObserverDelegate {
    private IPackageDeleteObserver.Stub mDeleteObserver = new IPackageDeleteObserver.Stub() {
        public void packageDeleted(String packageName, int returnCode) throws RemoteException {
            PackageDeleteObserverDelegate.this.onPackageDeleted(packageName, returnCode);
        }
    };

    public IPackageDeleteObserver getDeleteObserver() {
        return this.mDeleteObserver;
    }

    public void onPackageDeleted(String packageName, int returnCode) {
    }
}
