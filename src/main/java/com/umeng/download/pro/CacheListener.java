/*
 * Sends two maps, task records and chunk lists keyed by id, to a listener across a binder. The
 * receiver extends Callback and implements onResult. asInterface gives back the Callback itself
 * inside its own process and a Proxy otherwise. Transaction 1 is the only call.
 */
package com.umeng.download.pro;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.Map;

/**
 * Hears the records that the store restored, keyed by id: the tasks and their chunk lists.
 */
public interface CacheListener extends IInterface {
    void onResult(Map infos, Map chunks) throws RemoteException;

    abstract class Callback extends Binder implements CacheListener {
        private static final String DESCRIPTOR = "com.umeng.download.pro.CacheListener";

        public Callback() {
            attachInterface(this, DESCRIPTOR);
        }

        public static CacheListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof CacheListener) {
                return (CacheListener) local;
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
                    // Reads the two maps in the order the Proxy wrote them, infos first. The
                    // interface's class loader lets values of this package's Parcelable classes be
                    // rebuilt, and each map arrives as a new HashMap, not the sender's object.
                    onResult(data.readHashMap(CacheListener.class.getClassLoader()), data.readHashMap(CacheListener.class.getClassLoader()));
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements CacheListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onResult(Map infos, Map chunks) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Order matters: onTransact reads the first map as infos, so swapping these
                    // two writes would swap the arguments.
                    data.writeMap(infos);
                    data.writeMap(chunks);
                    // Flags 0 wait for the reply, so the caller blocks until the listener's
                    // onResult has returned.
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
