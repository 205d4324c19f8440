/*
 * Carries a download status hook across a binder. asInterface gives callers either the local Stub
 * object itself or a Proxy that turns each call into a transaction, and Stub.onTransact turns that
 * transaction back into a call on the implementation. Both ends must agree on the descriptor, on
 * transaction codes 1 to 3 and on the order of values in each parcel. A DownloadInfo travels
 * behind an int flag, 1 when present and 0 for null, and each boolean travels as an int.
 */
package com.umeng.download.pro;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A task's status hook (DownloadStatusListener2) across a binder.
 */
public interface IdentityProvider extends IInterface {
    String getIdentity() throws RemoteException;
    void onIdentity(int status, DownloadInfo info, String netType, String message) throws RemoteException;
    boolean confirm(boolean isWifi) throws RemoteException;

    abstract class Stub extends Binder implements IdentityProvider {
        /**
         * Each Proxy call writes this as the interface token, and enforceInterface in onTransact
         * checks it, so both ends must use the same string.
         */
        private static final String DESCRIPTOR = "com.umeng.download.pro.IdentityProvider";

        public Stub() {
            // Registers this object under the descriptor so that queryLocalInterface in the same
            // process returns it and calls skip parceling entirely.
            attachInterface(this, DESCRIPTOR);
        }

        public static IdentityProvider asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Non-null only when the binder lives in this process; otherwise a Proxy wraps the
            // remote binder and every call becomes a transaction.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IdentityProvider) {
                return (IdentityProvider) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The framework's descriptor query is answered before the code switch and needs no
            // interface token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getIdentity();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order the Proxy wrote them: status, then the
                    // presence flag and, only if it is nonzero, the DownloadInfo, then netType and
                    // message.
                    onIdentity(data.readInt(), data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null, data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = confirm(data.readInt() != 0);
                    reply.writeNoException();
                    // The boolean goes back as 1 or 0, and the Proxy reads any nonzero value as
                    // true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                default:
                    // Codes other than 1 to 3 fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IdentityProvider {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getIdentity() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a two-way call, so it blocks until the remote side has
                    // written the reply.
                    remote.transact(1, data, reply, 0);
                    // Rethrows an exception that the remote side recorded in the reply, before any
                    // result is read.
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Both pooled parcels are recycled on every path, including when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onIdentity(int status, DownloadInfo info, String netType, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(status);
                    // The flag lets the Stub rebuild null as null; the 0 passed to writeToParcel
                    // means no extra write flags.
                    if (info != null) { data.writeInt(1); info.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeString(netType);
                    data.writeString(message);
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean confirm(boolean isWifi) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(isWifi ? 1 : 0);
                    remote.transact(3, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
