/*
 * Carries one yes-or-no question, isActive, between processes over an Android binder. A FlagStub
 * subclass in the serving process implements isActive, and its onTransact answers transaction code
 * 1 by calling it and writing the boolean as 1 or 0. A client turns an IBinder into a FlagService
 * with asInterface. That returns the local object when the binder lives in this process, and
 * otherwise a Proxy that sends code 1 and reads the int back.
 */
package com.umeng.download.pro;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A task's network check (NetworkStatus) across a binder.
 */
public interface FlagService extends IInterface {
    boolean isActive() throws RemoteException;

    abstract class FlagStub extends Binder implements FlagService {
        private static final String DESCRIPTOR = "com.umeng.download.pro.FlagService";

        public FlagStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder; a same-process binder registered under the descriptor is
         * cast directly, so calls skip parceling.
         */
        public static FlagService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof FlagService) {
                return (FlagService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the framework's descriptor query, answered here with the
            // descriptor string.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isActive();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements FlagService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * readException rethrows a failure the stub reported before the int is read; nonzero
             * means true.
             */
            @Override
            public boolean isActive() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(1, data, reply, 0);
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
