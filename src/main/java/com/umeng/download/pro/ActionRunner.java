/*
 * Carries one no-argument call, run(), across a binder. The receiving side extends Stub and
 * implements run(). Callers turn a binder into an ActionRunner with Stub.asInterface, which gives
 * back the Stub itself inside its own process and a Proxy otherwise. The Proxy sends transaction
 * 1, and onTransact maps that code back to run().
 */
package com.umeng.download.pro;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A confirmation (ConfirmCallback) across a binder.
 */
public interface ActionRunner extends IInterface {
    void run() throws RemoteException;

    abstract class Stub extends Binder implements ActionRunner {
        /**
         * The Proxy writes this token and enforceInterface checks it, so the two sides only talk
         * when the strings match.
         */
        private static final String DESCRIPTOR = "com.umeng.download.pro.ActionRunner";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ActionRunner asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ActionRunner) {
                return (ActionRunner) local;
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
                    run();
                    // The Proxy's readException reads this header back and would rethrow an
                    // exception written in its place.
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ActionRunner {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void run() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make the call synchronous: it returns only after the Stub's run()
                    // has finished.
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
