/*
 * Carries a full-screen video ad's events across processes over Binder. Each event is a call with
 * no arguments. Proxy sends it as a transaction code from 1 to 6, in the order onAdShow,
 * onAdVideoBarClick, onAdClose, onVideoComplete, onSkippedVideo, onDestroy, and the Stub's
 * onTransact maps the code back to the same method. Stub.asInterface returns the local Stub when
 * the binder is in the same process and a Proxy otherwise.
 */
package com.bytedance.sdk.openadsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Hears, across processes, the events of a full-screen video ad. */
public interface IFullScreenVideoAdInteractionListener extends IInterface {

    void onAdShow() throws RemoteException;

    void onAdVideoBarClick() throws RemoteException;

    void onAdClose() throws RemoteException;

    void onVideoComplete() throws RemoteException;

    void onSkippedVideo() throws RemoteException;

    void onDestroy() throws RemoteException;

    abstract class Stub extends Binder implements IFullScreenVideoAdInteractionListener {
        private static final String DESCRIPTOR = "com.bytedance.sdk.openadsdk.IFullScreenVideoAdInteractionListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IFullScreenVideoAdInteractionListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // In the same process the Stub is called directly; a Proxy is made only for a binder
            // from another process.
            return local instanceof IFullScreenVideoAdInteractionListener
                    ? (IFullScreenVideoAdInteractionListener) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Only codes 1 to 6 belong to this interface, and anything else goes to Binder's
            // default handling. Adding an event means raising this bound and giving the event both
            // a case and a Proxy method with the same code.
            if (code < 1 || code > 6) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case 1: onAdShow(); break;
                case 2: onAdVideoBarClick(); break;
                case 3: onAdClose(); break;
                case 4: onVideoComplete(); break;
                case 5: onSkippedVideo(); break;
                // The range check above leaves only code 6 here, so the default case is onDestroy.
                default: onDestroy(); break;
            }
            // Tells the Proxy's readException that the call ended without an exception.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IFullScreenVideoAdInteractionListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public void onAdShow() throws RemoteException { call(1); }
            public void onAdVideoBarClick() throws RemoteException { call(2); }
            public void onAdClose() throws RemoteException { call(3); }
            public void onVideoComplete() throws RemoteException { call(4); }
            public void onSkippedVideo() throws RemoteException { call(5); }
            public void onDestroy() throws RemoteException { call(6); }

            private void call(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token goes first so that enforceInterface on the other side accepts the
                    // parcel; these events carry nothing after it.
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels return to the pool in finally, even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
