/*
 * Carries three boolean-returning calls across an Android binder, each taking one DownloadInfo
 * that may be null. Stub.asInterface yields the implementing Stub when the binder is in the
 * caller's process, and otherwise a Proxy that writes the call into a Parcel and sends it under a
 * numbered transaction. Stub.onTransact reads the Parcel back in the same order, runs the concrete
 * method and writes the boolean back as an int. Both halves must agree on the descriptor, the
 * codes and the null-marker layout.
 */
package com.umeng.download.pro;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A task's file verifier (Verifier) across a binder.
 */
public interface ICallbackService extends IInterface {
    boolean register(DownloadInfo info) throws RemoteException;
    boolean verify(DownloadInfo info) throws RemoteException;
    boolean unregister(DownloadInfo info) throws RemoteException;

    abstract class Stub extends Binder implements ICallbackService {
        /**
         * Interface token that every Proxy call writes first and that onTransact checks; it is
         * also the answer to INTERFACE_TRANSACTION queries, so both sides must hold the identical
         * string.
         */
        private static final String DESCRIPTOR = "com.umeng.download.pro.ICallbackService";

        public Stub() {
            // Binding this object to DESCRIPTOR is what lets queryLocalInterface in asInterface
            // find it, so calls in the same process skip parceling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the object itself when the binder is local; any other
         * binder is wrapped in a new Proxy on each call.
         */
        public static ICallbackService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ICallbackService) {
                return (ICallbackService) local;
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
                // Codes 1, 2 and 3 map to register, verify and unregister; Proxy uses the same
                // numbers, so changing one side alone routes calls to the wrong method.
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int of 0 means the caller passed null; any other value means a
                    // DownloadInfo follows, which CREATOR reads from the rest of the Parcel.
                    boolean result = register(data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null);
                    // The no-exception header must come before the result, because the Proxy's
                    // readException consumes it before reading the int.
                    reply.writeNoException();
                    // Booleans travel as 1 or 0, and the Proxy treats any nonzero int as true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = verify(data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = unregister(data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                default:
                    // Codes not handled here go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ICallbackService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean register(DownloadInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Mirrors the Stub's read: a 1 marker followed by the parcelled info, or just
                    // 0 for null. For example, register(null) sends only the token and a 0.
                    if (info != null) { data.writeInt(1); info.writeToParcel(data, 0); } else { data.writeInt(0); }
                    // Flags of 0 make this a blocking call that returns only after the other side
                    // has filled reply.
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean verify(DownloadInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (info != null) { data.writeInt(1); info.writeToParcel(data, 0); } else { data.writeInt(0); }
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean unregister(DownloadInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (info != null) { data.writeInt(1); info.writeToParcel(data, 0); } else { data.writeInt(0); }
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
