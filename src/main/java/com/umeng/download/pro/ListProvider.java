/*
 * Carries a permission check's string list across a binder in a Stub and Proxy pair. asInterface
 * returns the local object when the binder lives in this process and a Proxy otherwise. setItems
 * is transaction 1 and sends the list; hasItems is transaction 2 and returns a boolean sent as an
 * int. The codes and the descriptor must match on both ends.
 */
package com.umeng.download.pro;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.List;

/**
 * The result of a permission check (ListResultCallback) across a binder.
 */
public interface ListProvider extends IInterface {
    void setItems(List<String> items) throws RemoteException;
    boolean hasItems() throws RemoteException;

    abstract class Stub extends Binder implements ListProvider {
        /**
         * Each Proxy call writes this token, and onTransact checks it with enforceInterface before
         * reading any argument.
         */
        private static final String DESCRIPTOR = "com.umeng.download.pro.ListProvider";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ListProvider asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Non-null only for a binder in this process, so local calls skip parceling.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ListProvider) {
                return (ListProvider) local;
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
                    // createStringArrayList mirrors writeStringList, so a null list sent by the
                    // Proxy arrives as null rather than empty.
                    setItems(data.createStringArrayList());
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = hasItems();
                    reply.writeNoException();
                    // true travels as 1 and false as 0; the Proxy reads any nonzero value as true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ListProvider {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void setItems(List<String> items) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringList(items);
                    // Flags 0 make this a blocking two-way call; readException then rethrows
                    // anything the remote side recorded.
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both pooled parcels are recycled in finally, so they go back to the pool
                    // even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean hasItems() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(2, data, reply, 0);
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
