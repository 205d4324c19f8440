/*
 * Carries three calls across process bounds: a JSON string sent in, a string read back and an int
 * array read back. A caller gets a PageService from PageStub.asInterface, which gives the local
 * object when the binder lives in the same process and a Proxy otherwise. The Proxy writes the
 * interface token and arguments into a Parcel and transacts with codes 1 to 3; PageStub.onTransact
 * reads them in the same order, calls the implementation and writes the exception status before
 * the result.
 */
package com.umeng.download.pro;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A task's statistics listener (FileCheckListener) across a binder; results cross as JSON text.
 */
public interface PageService extends IInterface {
    void setTitle(String json) throws RemoteException;
    String getTitle() throws RemoteException;
    int[] getPageIds() throws RemoteException;

    abstract class PageStub extends Binder implements PageService {
        /**
         * Written as the token by every Proxy call and checked by enforceInterface in each case,
         * so both sides must use the same string or the check throws.
         */
        private static final String DESCRIPTOR = "com.umeng.download.pro.PageService";

        public PageStub() {
            // Registers this object under the descriptor so that queryLocalInterface in the same
            // process finds it and no Parcel is used.
            attachInterface(this, DESCRIPTOR);
        }

        public static PageService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A non-null local interface means caller and implementation share a process, so calls
            // go straight to the object.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof PageService) {
                return (PageService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION asks which interface this binder serves; the answer is the
            // descriptor.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Each code here must match the number the Proxy method transacts with; a call read
            // under another code would read the Parcel in the wrong layout.
            switch (code) {
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    setTitle(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getTitle();
                    // The no-exception mark goes before the result because the Proxy calls
                    // readException before it reads the value.
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    int[] result = getPageIds();
                    reply.writeNoException();
                    reply.writeIntArray(result);
                    return true;
                }
                default:
                    // Codes outside 1 to 3 go to Binder, which handles the system transactions and
                    // returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements PageService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void setTitle(String json) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(json);
                    remote.transact(1, data, reply, 0);
                    // readException throws if the reply holds an exception status instead of the
                    // no-exception mark.
                    reply.readException();
                } finally {
                    // Both Parcels come from the pool by obtain and go back in finally, also when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getTitle() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int[] getPageIds() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(3, data, reply, 0);
                    reply.readException();
                    // createIntArray reads the length that writeIntArray put first, and gives null
                    // when a null array was written.
                    return reply.createIntArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
