/*
 * Carries two calls over Binder IPC. Code 1 is shouldRetry, whose boolean travels back as an int.
 * Code 2 is handleFailure, which returns nothing. A DownloadInfo crosses as a marker int, 1 or 0,
 * followed by its parceled fields only when the marker is 1, so a null argument arrives as null.
 * asInterface hands same-process callers the Stub itself and wraps remote binders in a Proxy.
 */
package com.umeng.download.pro;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A task's take-over hook (DownloadCallback2) across a binder.
 */
public interface StatusCallback extends IInterface {
    boolean shouldRetry(DownloadInfo info) throws RemoteException;
    void handleFailure(DownloadInfo info) throws RemoteException;

    abstract class Stub extends Binder implements StatusCallback {
        private static final String DESCRIPTOR = "com.umeng.download.pro.StatusCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static StatusCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A match means the implementation is in this process, and calls go to it directly.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof StatusCallback) {
                return (StatusCallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the proxy's marker: zero gives null without touching the parcel
                    // further, and nonzero rebuilds the info through DownloadInfo.CREATOR.
                    boolean result = shouldRetry(data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    // Booleans travel as 1 or 0, since a plain int is written here.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    // Same marker scheme as code 1; the reply carries only the no-exception
                    // marker.
                    handleFailure(data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements StatusCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean shouldRetry(DownloadInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The marker is written before the fields, matching the order in which
                    // onTransact reads them.
                    if (info != null) { data.writeInt(1); info.writeToParcel(data, 0); } else { data.writeInt(0); }
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                    // Any nonzero int reads as true.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void handleFailure(DownloadInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (info != null) { data.writeInt(1); info.writeToParcel(data, 0); } else { data.writeInt(0); }
                    // Flags 0 makes the call wait for the reply, so an exception thrown remotely
                    // still reaches the caller through readException.
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
