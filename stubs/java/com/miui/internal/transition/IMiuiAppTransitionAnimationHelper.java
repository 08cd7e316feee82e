// Stand-in for the vendor ROM's binder interface
// com.miui.internal.transition.IMiuiAppTransitionAnimationHelper, which the ROM's window manager
// calls for the launch animation of an app. A stock system never calls it.
package com.miui.internal.transition;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMiuiAppTransitionAnimationHelper extends IInterface {
    MiuiAppTransitionAnimationSpec getSpec(String packageName, int userId) throws RemoteException;

    void notifyMiuiAnimationStart() throws RemoteException;

    void notifyMiuiAnimationEnd() throws RemoteException;

    abstract class Stub extends Binder implements IMiuiAppTransitionAnimationHelper {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
