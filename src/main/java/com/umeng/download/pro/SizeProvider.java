/*
 * Carries getSegmentCount over Binder IPC. Stub is the receiving side: a subclass implements
 * getSegmentCount, and onTransact unpacks calls into it. asInterface gives callers either that
 * local object or a Proxy that packs each call into transaction code 1, a long length in and an
 * int out.
 */
package com.umeng.download.pro;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A task's segment count policy (ProgressCalculator) across a binder.
 */
public interface SizeProvider extends IInterface {
    int getSegmentCount(long length) throws RemoteException;

    abstract class Stub extends Binder implements SizeProvider {
        private static final String DESCRIPTOR = "com.umeng.download.pro.SizeProvider";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static SizeProvider asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Non-null only when the binder lives in this process, so same-process calls skip
            // parceling.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof SizeProvider) {
                return (SizeProvider) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's descriptor query before any method code is checked.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case 1: {
                    // Checks the token the proxy wrote with writeInterfaceToken; a mismatch throws
                    // instead of reading the wrong data.
                    data.enforceInterface(DESCRIPTOR);
                    int result = getSegmentCount(data.readLong());
                    // The no-exception marker must come before the int, because the proxy's
                    // readException reads it first.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements SizeProvider {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int getSegmentCount(long length) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(length);
                    remote.transact(1, data, reply, 0);
                    // Rethrows an exception sent back by the remote side before the result is
                    // read.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
