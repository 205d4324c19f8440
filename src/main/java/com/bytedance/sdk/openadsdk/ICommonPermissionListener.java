/*
 * Carries a permission answer across processes over Binder. A caller gets a listener through
 * Stub.asInterface. In the listener's own process that is the Stub itself; in any other process it
 * is a Proxy that writes each call into a Parcel under transaction code 1 (granted) or 2 (denied,
 * with its string). The Stub's onTransact reads those codes back and calls the host's
 * implementation, so both sides must keep the same codes and argument order.
 */
package com.bytedance.sdk.openadsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Hears, across processes, the answer to a permission request: all granted, or the denied ones. */
public interface ICommonPermissionListener extends IInterface {

    void onGranted() throws RemoteException;

    void onDenied(String deniedList) throws RemoteException;

    abstract class Stub extends Binder implements ICommonPermissionListener {
        private static final String DESCRIPTOR = "com.bytedance.sdk.openadsdk.ICommonPermissionListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICommonPermissionListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // queryLocalInterface finds the Stub when the binder lives in this process, so calls
            // go straight to it without parcels; only a binder from another process gets wrapped
            // in a Proxy.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ICommonPermissionListener ? (ICommonPermissionListener) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes other than 1 and 2 go to Binder's own handling, so the else branch below is
            // reached only for code 2.
            if (code != 1 && code != 2) {
                return super.onTransact(code, data, reply, flags);
            }
            // Checks the interface token that Proxy.call writes first, and throws for a parcel
            // without the matching descriptor.
            data.enforceInterface(DESCRIPTOR);
            if (code == 1) {
                onGranted();
            } else {
                onDenied(data.readString());
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements ICommonPermissionListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onGranted() throws RemoteException {
                call(1, null);
            }

            @Override
            public void onDenied(String deniedList) throws RemoteException {
                call(2, deniedList);
            }

            private void call(int code, String arg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only code 2 carries an argument, and onTransact reads the string only for
                    // that code.
                    if (code == 2) {
                        data.writeString(arg);
                    }
                    // Flags 0 makes a two-way call, so the caller waits until the remote
                    // onTransact has run; readException then rethrows any exception that side
                    // reported instead of writeNoException.
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
