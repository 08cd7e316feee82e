/*
 * Defines the binder contract for backing up and restoring the home screen, with a Stub for the
 * service side and a Proxy for callers. The Proxy writes the interface token and arguments into a
 * Parcel and transacts. Stub.onTransact checks the token, reads the arguments in the same order,
 * calls the implementation and writes back the result. Both sides must agree on the descriptor,
 * the transaction codes and the argument order.
 */
package com.miui.home.launcher.cloudbackup;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IBackupRestoreHome extends IInterface {
    List<Bundle> backupHome() throws RemoteException;

    boolean restoreHome(List<Uri> uriList, List<Uri> externalUriList) throws RemoteException;

    abstract class Stub extends Binder implements IBackupRestoreHome {
        /**
         * Proxy sends this as the interface token, enforceInterface checks it, and it also keys
         * queryLocalInterface.
         */
        private static final String DESCRIPTOR = "com.miui.home.launcher.cloudbackup.IBackupRestoreHome";
        /**
         * Codes start at FIRST_CALL_TRANSACTION, with backupHome first and restoreHome second.
         * Proxy and onTransact must use the same values.
         */
        static final int TRANSACTION_backupHome = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_restoreHome = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registers this object under DESCRIPTOR so that asInterface, called in the same
            // process, finds it locally.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local object when it lives in this process.
         * Otherwise it returns a Proxy that marshals each call.
         */
        public static IBackupRestoreHome asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IBackupRestoreHome) {
                return (IBackupRestoreHome)iInterface;
            }
            return new Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the framework's descriptor query.
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_backupHome:
                    data.enforceInterface(DESCRIPTOR);
                    List<Bundle> bundles = backupHome();
                    // writeNoException comes before the result so that Proxy's readException reads
                    // the status first. A null list is written as absent and read back as null.
                    reply.writeNoException();
                    reply.writeTypedList(bundles);
                    break;

                case TRANSACTION_restoreHome:
                    data.enforceInterface(DESCRIPTOR);
                    // Both lists are read in the order Proxy wrote them.
                    List<Uri> uriList = data.createTypedArrayList(Uri.CREATOR);
                    List<Uri> externalUriList = data.createTypedArrayList(Uri.CREATOR);
                    boolean result = restoreHome(uriList, externalUriList);
                    reply.writeNoException();
                    // The boolean crosses as an int, 1 for true, and Proxy treats any non-zero
                    // value as true.
                    reply.writeInt(result ? 1 : 0);
                    break;

                default:
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
            return true;
        }

        /**
         * Client-side implementation that marshals calls to the remote binder it holds.
         */
        private static class Proxy implements IBackupRestoreHome {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public List<Bundle> backupHome() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_backupHome, data, reply, 0);
                    // Rethrows any exception the service reported before the result list is read.
                    reply.readException();
                    return reply.createTypedArrayList(Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean restoreHome(List<Uri> uriList, List<Uri> externalUriList) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    boolean success;
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedList(uriList);
                    data.writeTypedList(externalUriList);
                    mRemote.transact(TRANSACTION_restoreHome, data, reply, 0);
                    reply.readException();
                    success = reply.readInt() != 0;
                    return success;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
