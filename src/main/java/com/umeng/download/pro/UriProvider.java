/*
 * Binder plumbing for a single call, resolveUri. Stub is the service side: asInterface hands back
 * the local object when the binder lives in the same process, and otherwise wraps it in Proxy,
 * which marshals the call. Transaction 1 carries the authority and then the file path. Its reply
 * carries the exception status, a presence flag and, when the flag is 1, the Uri.
 */
package com.umeng.download.pro;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A task's file Uri resolver (DownloadHandler) across a binder.
 */
public interface UriProvider extends IInterface {
    Uri resolveUri(String authority, String filePath) throws RemoteException;

    abstract class Stub extends Binder implements UriProvider {
        /**
         * Written as the interface token by Proxy and checked by enforceInterface here, so both
         * sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.umeng.download.pro.UriProvider";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static UriProvider asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // In the same process the Stub is called directly, with no parcels involved.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof UriProvider) {
                return (UriProvider) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is answered with the descriptor so that callers can check
            // which interface the binder serves.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    // The read order must match Proxy's write order: authority first, then file
                    // path.
                    Uri result = resolveUri(data.readString(), data.readString());
                    reply.writeNoException();
                    // A leading 1 says a Uri follows and 0 says the result was null; Proxy reads
                    // the flag before the Uri.
                    if (result != null) { reply.writeInt(1); result.writeToParcel(reply, 0); } else { reply.writeInt(0); }
                    return true;
                }
                default:
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements UriProvider {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public Uri resolveUri(String authority, String filePath) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(authority);
                    data.writeString(filePath);
                    remote.transact(1, data, reply, 0);
                    // readException rethrows an exception reported by the remote side before the
                    // result is read.
                    reply.readException();
                    return reply.readInt() != 0 ? Uri.CREATOR.createFromParcel(reply) : null;
                } finally {
                    // Both parcels are recycled in finally, after the result has been read out of
                    // reply.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
