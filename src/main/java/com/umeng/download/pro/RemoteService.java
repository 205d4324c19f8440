/*
 * Exposes one download request to another process through fifteen getters, thirteen of which
 * return further binder interfaces rather than values. Stub.onTransact maps each transaction code
 * 1 to 15 to one getter and writes its answer; the Proxy sends the same code and wraps the
 * returned binder with that interface's own asInterface. getConfig alone sends a Parcelable
 * DownloadInfo by value, getItemAt, getItem and queryCount take int arguments, and queryCount
 * returns a plain int. The codes and the order of reads and writes in Stub and Proxy must stay in
 * step for every method.
 */
package com.umeng.download.pro;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A download request (DownloadRequest2) across a binder: its record, its listeners by mode and its hooks.
 */
public interface RemoteService extends IInterface {
    IRemoteService getItemAt(int mode, int position) throws RemoteException;
    DownloadInfo getConfig() throws RemoteException;
    ICallbackService getProfile() throws RemoteException;
    SizeProvider getStore() throws RemoteException;
    FlagService getCursor() throws RemoteException;
    RangeCallback getSettings() throws RemoteException;
    PermissionCallback getIndex() throws RemoteException;
    IdentityProvider getChannel() throws RemoteException;
    UriProvider getRecords() throws RemoteException;
    EventCallback getSession() throws RemoteException;
    StatusCallback getStats() throws RemoteException;
    IIdProvider getMetrics() throws RemoteException;
    IRemoteService getItem(int mode) throws RemoteException;
    int queryCount(int mode) throws RemoteException;
    PageService getStatus() throws RemoteException;

    abstract class Stub extends Binder implements RemoteService {
        /**
         * Written as the token by every Proxy call and checked by enforceInterface in each case
         * below; a caller built with another descriptor string is refused.
         */
        private static final String DESCRIPTOR = "com.umeng.download.pro.RemoteService";

        public Stub() {
            // Registering under the descriptor lets asInterface in this process find this object
            // and skip parceling.
            attachInterface(this, DESCRIPTOR);
        }

        public static RemoteService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Same-process callers get this object itself, so the getters run on the caller's
            // thread and getConfig returns what the implementation returns, without the copy that
            // parceling makes.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof RemoteService) {
                return (RemoteService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The interface query is answered with the descriptor before the switch; codes 1 to 15
            // stay clear of INTERFACE_TRANSACTION.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Each case enforces the token, calls one getter, writes the no-exception mark and
            // then the answer; the Proxy reads them in the same order.
            switch (code) {
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order Java evaluates them, mode then position,
                    // matching the two writeInt calls in the Proxy's getItemAt; getItemAt(2, 5)
                    // sends 2 then 5.
                    IRemoteService result = getItemAt(data.readInt(), data.readInt());
                    reply.writeNoException();
                    // A null answer crosses as a null binder, which readStrongBinder on the other
                    // side gives back as null.
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    DownloadInfo result = getConfig();
                    reply.writeNoException();
                    // DownloadInfo is sent by value behind an int flag: 1 then the parcelled
                    // fields, or 0 alone for null, so the Proxy knows whether CREATOR has data to
                    // read.
                    if (result != null) { reply.writeInt(1); result.writeToParcel(reply, 0); } else { reply.writeInt(0); }
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    ICallbackService result = getProfile();
                    reply.writeNoException();
                    // Passing the binder, not a copy, keeps the object in this process; calls the
                    // other process makes on what it receives come back here through the binder.
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case 4: {
                    data.enforceInterface(DESCRIPTOR);
                    SizeProvider result = getStore();
                    reply.writeNoException();
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case 5: {
                    data.enforceInterface(DESCRIPTOR);
                    FlagService result = getCursor();
                    reply.writeNoException();
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case 6: {
                    data.enforceInterface(DESCRIPTOR);
                    // Codes 4 to 12 take no argument and return a binder the same way code 3 does;
                    // only the getter differs.
                    RangeCallback result = getSettings();
                    reply.writeNoException();
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case 7: {
                    data.enforceInterface(DESCRIPTOR);
                    PermissionCallback result = getIndex();
                    reply.writeNoException();
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case 8: {
                    data.enforceInterface(DESCRIPTOR);
                    IdentityProvider result = getChannel();
                    reply.writeNoException();
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case 9: {
                    data.enforceInterface(DESCRIPTOR);
                    UriProvider result = getRecords();
                    reply.writeNoException();
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case 10: {
                    data.enforceInterface(DESCRIPTOR);
                    EventCallback result = getSession();
                    reply.writeNoException();
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case 11: {
                    data.enforceInterface(DESCRIPTOR);
                    StatusCallback result = getStats();
                    reply.writeNoException();
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case 12: {
                    data.enforceInterface(DESCRIPTOR);
                    IIdProvider result = getMetrics();
                    reply.writeNoException();
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case 13: {
                    data.enforceInterface(DESCRIPTOR);
                    // Code 13 reads a single int, the one-argument form next to getItemAt's two.
                    IRemoteService result = getItem(data.readInt());
                    reply.writeNoException();
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case 14: {
                    data.enforceInterface(DESCRIPTOR);
                    // queryCount is the only call whose answer is a plain int, written right after
                    // the no-exception mark.
                    int result = queryCount(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 15: {
                    data.enforceInterface(DESCRIPTOR);
                    PageService result = getStatus();
                    reply.writeNoException();
                    // Code 15 answers with a PageService binder, whose own stub is
                    // PageService.PageStub rather than a nested Stub.
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                default:
                    // Codes outside 1 to 15 fall back to Binder, which returns false for any it
                    // does not handle.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Lives in the calling process and turns each method into one blocking transact, since
         * flags 0 makes the call wait for the reply.
         */
        private static class Proxy implements RemoteService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, so passing this proxy on in another binder call hands
                // over the original object's binder and not a wrapper.
                return remote;
            }

            @Override
            public IRemoteService getItemAt(int mode, int position) throws RemoteException {
                // Each call takes two Parcels from the pool: data for the token and arguments,
                // reply for what the stub writes.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(mode);
                    data.writeInt(position);
                    // Code 1 is the one the stub maps to getItemAt; changing a number on one side
                    // only sends the call to another getter.
                    remote.transact(1, data, reply, 0);
                    // readException throws if the reply holds an exception status, before any
                    // result is read from it.
                    reply.readException();
                    // The binder is wrapped back into an IRemoteService by that interface's own
                    // stub.
                    return IRemoteService.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    // Recycling in finally returns both Parcels to the pool also when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public DownloadInfo getConfig() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                    // Reads the flag the stub wrote before the DownloadInfo; 0 means null, and any
                    // other value means CREATOR builds a new DownloadInfo from the bytes that
                    // follow.
                    return reply.readInt() != 0 ? DownloadInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ICallbackService getProfile() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(3, data, reply, 0);
                    reply.readException();
                    // The caller gets an interface wrapped around the remote binder, so its calls
                    // cross back to the stub's process.
                    return ICallbackService.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public SizeProvider getStore() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(4, data, reply, 0);
                    reply.readException();
                    return SizeProvider.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public FlagService getCursor() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(5, data, reply, 0);
                    reply.readException();
                    // FlagService's stub is named FlagStub, so this call differs from the
                    // Stub.asInterface the other getters use.
                    return FlagService.FlagStub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public RangeCallback getSettings() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(6, data, reply, 0);
                    reply.readException();
                    // RangeCallback.Stub.asInterface gives null for a null binder and a Proxy for
                    // a remote one, so a request without a free space check reads as null here.
                    return RangeCallback.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public PermissionCallback getIndex() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(7, data, reply, 0);
                    reply.readException();
                    // Same wrapping for the permission check: a PermissionCallback whose check
                    // runs in the process that returned it.
                    return PermissionCallback.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IdentityProvider getChannel() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(8, data, reply, 0);
                    reply.readException();
                    // Codes 8 to 12 differ only in the number sent and the interface whose stub
                    // wraps the reply.
                    return IdentityProvider.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public UriProvider getRecords() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(9, data, reply, 0);
                    reply.readException();
                    return UriProvider.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public EventCallback getSession() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(10, data, reply, 0);
                    reply.readException();
                    return EventCallback.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public StatusCallback getStats() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(11, data, reply, 0);
                    reply.readException();
                    return StatusCallback.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IIdProvider getMetrics() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(12, data, reply, 0);
                    reply.readException();
                    return IIdProvider.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IRemoteService getItem(int mode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The single mode int is the only argument; the stub reads it back for getItem
                    // under code 13.
                    data.writeInt(mode);
                    remote.transact(13, data, reply, 0);
                    reply.readException();
                    return IRemoteService.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int queryCount(int mode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(mode);
                    remote.transact(14, data, reply, 0);
                    reply.readException();
                    // The int is read straight after readException, matching the stub's writeInt
                    // of queryCount's answer.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public PageService getStatus() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(15, data, reply, 0);
                    reply.readException();
                    // PageService.PageStub.asInterface gives null for a null binder, the local
                    // object in the same process, or a Proxy otherwise.
                    return PageService.PageStub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
