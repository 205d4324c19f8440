/*
 * Relays thirteen listener calls across an Android binder. Twelve are void calls carrying a
 * DownloadInfo, three of which also carry a DownloadException, and one, getCount, takes no
 * argument and returns an int. Stub.asInterface hands back the implementing Stub when the binder
 * lives in the caller's process, and otherwise a Proxy. Each Proxy method writes the interface
 * token and then each argument as a presence int followed by the parcelled object. It then sends a
 * numbered synchronous transaction and checks the reply for a remote exception. Stub.onTransact
 * reads the same layout back, dispatches on the code and writes a no-exception header, plus the
 * int for getCount.
 */
package com.umeng.download.pro;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A download listener (DownloadListener) across a binder; getCount gives the key of the local listener.
 */
public interface IRemoteService extends IInterface {
    void add(DownloadInfo info) throws RemoteException;
    void stop(DownloadInfo info) throws RemoteException;
    void register(DownloadInfo info) throws RemoteException;
    /**
     * stopWithOptions, startWithOptions and pauseWithOptions are the only calls with a second
     * argument. The exception travels after the info with its own null marker, so either argument
     * may be null independently.
     */
    void stopWithOptions(DownloadInfo info, DownloadException e) throws RemoteException;
    void remove(DownloadInfo info) throws RemoteException;
    void resume(DownloadInfo info) throws RemoteException;
    void cancel(DownloadInfo info) throws RemoteException;
    void update(DownloadInfo info) throws RemoteException;
    void startWithOptions(DownloadInfo info, DownloadException e) throws RemoteException;
    void pause(DownloadInfo info) throws RemoteException;
    void pauseWithOptions(DownloadInfo info, DownloadException e) throws RemoteException;
    /**
     * The only member that takes no argument and returns a value; the result crosses as a plain
     * int with no marker.
     */
    int getCount() throws RemoteException;
    void start(DownloadInfo info) throws RemoteException;

    abstract class Stub extends Binder implements IRemoteService {
        /**
         * Identifies this interface on the wire: every Proxy call writes it first, each onTransact
         * case checks it, and descriptor queries return it.
         */
        private static final String DESCRIPTOR = "com.umeng.download.pro.IRemoteService";

        public Stub() {
            // Binding this object to DESCRIPTOR lets queryLocalInterface return it to callers in
            // the same process, so those calls reach the methods directly with no Parcel involved.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null input gives null and a local Stub is returned as is. Any other binder gets a
         * fresh Proxy, so two calls on the same remote binder yield two distinct Proxy objects
         * that share that binder.
         */
        public static IRemoteService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IRemoteService) {
                return (IRemoteService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The framework's descriptor query is answered before the switch and without
            // enforceInterface, since it carries no token to check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes run from 1 to 13 in declaration order, from add through start. The Proxy
            // hard-codes the same numbers, so inserting or reordering a method means renumbering
            // both halves together.
            switch (code) {
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    // A zero marker yields null; otherwise CREATOR consumes the DownloadInfo bytes
                    // that follow the marker.
                    add(data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null);
                    // Written even though add returns nothing, because the Proxy's readException
                    // expects this header.
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    stop(data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    register(data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read left to right, so the info marker and info come before
                    // the exception marker. For example, a stream of 0, then 1, then exception
                    // bytes gives a null info and a rebuilt DownloadException.
                    stopWithOptions(data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null, data.readInt() != 0 ? DownloadException.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    data.enforceInterface(DESCRIPTOR);
                    remove(data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                }
                case 6: {
                    data.enforceInterface(DESCRIPTOR);
                    resume(data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                }
                case 7: {
                    data.enforceInterface(DESCRIPTOR);
                    cancel(data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                }
                case 8: {
                    data.enforceInterface(DESCRIPTOR);
                    update(data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                }
                case 9: {
                    data.enforceInterface(DESCRIPTOR);
                    startWithOptions(data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null, data.readInt() != 0 ? DownloadException.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                }
                case 10: {
                    data.enforceInterface(DESCRIPTOR);
                    pause(data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                }
                case 11: {
                    data.enforceInterface(DESCRIPTOR);
                    pauseWithOptions(data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null, data.readInt() != 0 ? DownloadException.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                }
                case 12: {
                    data.enforceInterface(DESCRIPTOR);
                    // Nothing is read beyond the token; the count follows the header in the reply.
                    int result = getCount();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 13: {
                    data.enforceInterface(DESCRIPTOR);
                    start(data.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Any code outside 1 to 13, other than the descriptor query, goes to Binder's
                    // default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side, used when the implementation is in another process. It holds only the
         * remote binder and keeps no state between calls.
         */
        private static class Proxy implements IRemoteService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder rather than this Proxy, so passing it on hands
                // over the underlying connection.
                return remote;
            }

            @Override
            public void add(DownloadInfo info) throws RemoteException {
                // Each call takes fresh parcels from the pool and releases them in the finally
                // block.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 then the info, or only 0 for null, which is exactly what the Stub's
                    // marker test expects.
                    if (info != null) { data.writeInt(1); info.writeToParcel(data, 0); } else { data.writeInt(0); }
                    // Flag 0 makes even this void call synchronous: the thread blocks until the
                    // remote add has run and its reply is written.
                    remote.transact(1, data, reply, 0);
                    // Rethrows an exception reported by the remote side. With nothing to return,
                    // this check is the call's only use of the reply.
                    reply.readException();
                } finally {
                    // Recycling in finally frees both parcels even when transact or readException
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stop(DownloadInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (info != null) { data.writeInt(1); info.writeToParcel(data, 0); } else { data.writeInt(0); }
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void register(DownloadInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (info != null) { data.writeInt(1); info.writeToParcel(data, 0); } else { data.writeInt(0); }
                    remote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stopWithOptions(DownloadInfo info, DownloadException e) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (info != null) { data.writeInt(1); info.writeToParcel(data, 0); } else { data.writeInt(0); }
                    // The exception marker and body follow the info. Swapping these two writes
                    // would make the Stub parse the exception bytes as a DownloadInfo.
                    if (e != null) { data.writeInt(1); e.writeToParcel(data, 0); } else { data.writeInt(0); }
                    // On the Stub side, code 4 is stopWithOptions; startWithOptions uses 9 and
                    // pauseWithOptions uses 11.
                    remote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void remove(DownloadInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (info != null) { data.writeInt(1); info.writeToParcel(data, 0); } else { data.writeInt(0); }
                    remote.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void resume(DownloadInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (info != null) { data.writeInt(1); info.writeToParcel(data, 0); } else { data.writeInt(0); }
                    remote.transact(6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancel(DownloadInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (info != null) { data.writeInt(1); info.writeToParcel(data, 0); } else { data.writeInt(0); }
                    remote.transact(7, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void update(DownloadInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (info != null) { data.writeInt(1); info.writeToParcel(data, 0); } else { data.writeInt(0); }
                    remote.transact(8, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startWithOptions(DownloadInfo info, DownloadException e) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (info != null) { data.writeInt(1); info.writeToParcel(data, 0); } else { data.writeInt(0); }
                    // Uses the same two-marker layout as stopWithOptions, sent under code 9.
                    if (e != null) { data.writeInt(1); e.writeToParcel(data, 0); } else { data.writeInt(0); }
                    remote.transact(9, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void pause(DownloadInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (info != null) { data.writeInt(1); info.writeToParcel(data, 0); } else { data.writeInt(0); }
                    remote.transact(10, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void pauseWithOptions(DownloadInfo info, DownloadException e) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (info != null) { data.writeInt(1); info.writeToParcel(data, 0); } else { data.writeInt(0); }
                    if (e != null) { data.writeInt(1); e.writeToParcel(data, 0); } else { data.writeInt(0); }
                    remote.transact(11, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getCount() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent, matching the Stub's code 12 case, which reads
                    // nothing more.
                    remote.transact(12, data, reply, 0);
                    reply.readException();
                    // Read after readException, so a remote failure surfaces as an exception
                    // rather than as a count.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void start(DownloadInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (info != null) { data.writeInt(1); info.writeToParcel(data, 0); } else { data.writeInt(0); }
                    // start is declared last and so carries the highest code, 13, rather than a
                    // number next to startWithOptions.
                    remote.transact(13, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
