/*
 * Sends one call across a binder: two int counters go out and a long delay comes back.
 * Stub.asInterface gives the local implementation or a Proxy. The Proxy writes both ints after the
 * interface token, and Stub.onTransact reads them back in that order before writing the long into
 * the reply.
 */
package com.umeng.download.pro;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A task's retry delay policy (DownloadSpeedProvider) across a binder.
 */
public interface IIdProvider extends IInterface {
    long getRetryDelay(int retryCount, int retriesLeft) throws RemoteException;

    abstract class Stub extends Binder implements IIdProvider {
        /**
         * Must match on both sides; onTransact rejects incoming data whose token differs.
         */
        private static final String DESCRIPTOR = "com.umeng.download.pro.IIdProvider";

        public Stub() {
            // Lets asInterface find this object through queryLocalInterface, so callers in the
            // same process skip the Parcel round trip.
            attachInterface(this, DESCRIPTOR);
        }

        public static IIdProvider asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IIdProvider) {
                return (IIdProvider) local;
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
                    // Java evaluates arguments left to right, so the first readInt becomes
                    // retryCount and the second becomes retriesLeft, matching the Proxy's write
                    // order. For example, sending 2 then 5 arrives as retryCount 2 and retriesLeft
                    // 5.
                    long result = getRetryDelay(data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IIdProvider {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public long getRetryDelay(int retryCount, int retriesLeft) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token goes first, then retryCount, then retriesLeft; the Stub reads them
                    // in exactly this sequence.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(retryCount);
                    data.writeInt(retriesLeft);
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                    // The long is read only after readException, which rethrows anything the
                    // implementation reported in place of a result.
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
