/*
 * Carries a rewarded video ad's events across processes over Binder. Proxy sends each event as a
 * transaction code from 1 to 8, and the Stub's onTransact calls the matching method. Only
 * onRewardVerify, code 6, carries arguments: Proxy packs them into a separate parcel, and call
 * appends that parcel after the interface token. Stub.asInterface returns the local Stub in the
 * same process and a Proxy around any other binder.
 */
package com.bytedance.sdk.openadsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Hears, across processes, the events of a rewarded video ad. */
public interface IRewardAdInteractionListener extends IInterface {

    void onAdShow() throws RemoteException;

    void onAdVideoBarClick() throws RemoteException;

    void onAdClose() throws RemoteException;

    void onVideoComplete() throws RemoteException;

    void onVideoError() throws RemoteException;

    void onRewardVerify(boolean verified, int amount, String name, int errorCode, String errorMsg) throws RemoteException;

    void onSkippedVideo() throws RemoteException;

    void onDestroy() throws RemoteException;

    abstract class Stub extends Binder implements IRewardAdInteractionListener {
        private static final String DESCRIPTOR = "com.bytedance.sdk.openadsdk.IRewardAdInteractionListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRewardAdInteractionListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IRewardAdInteractionListener ? (IRewardAdInteractionListener) local : new Proxy(binder);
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
            // Codes outside 1 to 8 go to Binder's default handling, so the default case below only
            // ever sees code 8, onDestroy.
            if (code < 1 || code > 8) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case 1: onAdShow(); break;
                case 2: onAdVideoBarClick(); break;
                case 3: onAdClose(); break;
                case 4: onVideoComplete(); break;
                case 5: onVideoError(); break;
                // Java evaluates arguments left to right, so the reads follow the write order of
                // Proxy.onRewardVerify: int, int, string, int, string. The boolean travels as an
                // int. For example, true is written as 1, and 1 != 0 reads back as true; any
                // nonzero value counts as verified.
                case 6: onRewardVerify(data.readInt() != 0, data.readInt(), data.readString(), data.readInt(), data.readString()); break;
                case 7: onSkippedVideo(); break;
                default: onDestroy(); break;
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IRewardAdInteractionListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public void onAdShow() throws RemoteException { call(1, null); }
            public void onAdVideoBarClick() throws RemoteException { call(2, null); }
            public void onAdClose() throws RemoteException { call(3, null); }
            public void onVideoComplete() throws RemoteException { call(4, null); }
            public void onVideoError() throws RemoteException { call(5, null); }
            /**
             * Code 6 belongs to onRewardVerify, so skipping and destroying use codes 7 and 8.
             */
            public void onSkippedVideo() throws RemoteException { call(7, null); }
            public void onDestroy() throws RemoteException { call(8, null); }

            public void onRewardVerify(boolean verified, int amount, String name, int errorCode, String errorMsg) throws RemoteException {
                Parcel args = Parcel.obtain();
                try {
                    // These writes must stay in the same order as the reads in onTransact;
                    // changing one side alone would shift every later field.
                    args.writeInt(verified ? 1 : 0);
                    args.writeInt(amount);
                    args.writeString(name);
                    args.writeInt(errorCode);
                    args.writeString(errorMsg);
                    // call copies args into its own parcel, so args can be recycled in finally
                    // once call returns.
                    call(6, args);
                } finally {
                    args.recycle();
                }
            }

            private void call(int code, Parcel args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (args != null) {
                        // appendFrom copies the whole args parcel, from offset 0 through its
                        // dataSize, after the token.
                        data.appendFrom(args, 0, args.dataSize());
                    }
                    // This is a two-way call: it waits for the other side's onTransact, and
                    // readException rethrows whatever that side reported.
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
