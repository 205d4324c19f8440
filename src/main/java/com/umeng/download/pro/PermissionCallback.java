/*
 * Carries one yes-or-no call, check, across process bounds, with a ListProvider passed as a
 * binder. Stub.asInterface gives the local Stub in the same process or a Proxy otherwise. The
 * Proxy writes the token and the ListProvider's binder, transacts with code 1 and reads an int
 * back; Stub.onTransact wraps the binder into a ListProvider again, calls check and writes 1 for
 * true or 0 for false.
 */
package com.umeng.download.pro;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A task's permission check (PermissionChecker) across a binder.
 */
public interface PermissionCallback extends IInterface {
    boolean check(ListProvider list) throws RemoteException;

    abstract class Stub extends Binder implements PermissionCallback {
        private static final String DESCRIPTOR = "com.umeng.download.pro.PermissionCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static PermissionCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof PermissionCallback) {
                return (PermissionCallback) local;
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
                    // The binder read here is wrapped by ListProvider.Stub.asInterface, so check
                    // gets a ListProvider whose calls go back to the process that sent it.
                    boolean result = check(ListProvider.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    // A boolean crosses as an int; the Proxy reads any non-zero value as true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements PermissionCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean check(ListProvider list) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null list is sent as a null binder instead of calling asBinder on it.
                    data.writeStrongBinder(list != null ? list.asBinder() : null);
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                    // The stub writes 1 or 0, so this gives true only for the 1 of a passed check.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
