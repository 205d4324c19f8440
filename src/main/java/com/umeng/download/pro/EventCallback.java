/*
 * Carries an interceptor's onEvent call across a binder: Stub receives transaction 1 and unpacks
 * it into onEvent, and Proxy packs the same arguments on the calling side. asInterface returns the
 * local object when the binder is in this process and otherwise wraps it in a Proxy. Both sides
 * must keep the same descriptor and the argument order of info, exception, then status.
 */
package com.umeng.download.pro;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A task's status interceptor (ExtraProvider) across a binder.
 */
public interface EventCallback extends IInterface {
    void onEvent(DownloadInfo info, DownloadException e, int status) throws RemoteException;

    abstract class Stub extends Binder implements EventCallback {
        /**
         * Written as the interface token by Proxy and checked by enforceInterface here, so both
         * sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.umeng.download.pro.EventCallback";

        public Stub() {
            // Registering this object lets queryLocalInterface find it, so same-process callers
            // skip parceling.
            attachInterface(this, DESCRIPTOR);
        }

        public static EventCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof EventCallback) {
                return (EventCallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers with the descriptor so a caller can check which interface the binder serves.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    // Each parcelable is preceded by an int flag, where nonzero means an object
                    // follows and zero means null; reads must match Proxy's write order.
                    onEvent(data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null, data.readInt() != 0 ? DownloadException.CREATOR.createFromParcel(data) : null, data.readInt());
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements EventCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onEvent(DownloadInfo info, DownloadException e, int status) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (info != null) { data.writeInt(1); info.writeToParcel(data, 0); } else { data.writeInt(0); }
                    if (e != null) { data.writeInt(1); e.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeInt(status);
                    // A flags value of 0 makes this a blocking call; readException then rethrows
                    // any exception the stub side reported.
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
