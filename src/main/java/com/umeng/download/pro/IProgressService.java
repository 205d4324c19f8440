/*
 * Defines a one-method Binder interface that carries two ints across processes, with the usual
 * Stub and proxy pair. asInterface hands back the local object when the binder lives in the same
 * process, and otherwise wraps it in Proxy2. Proxy2 writes the interface token and both ints into
 * a Parcel and calls transact with code 1. Stub.onTransact on the receiving side checks the token,
 * reads the ints in the same order and calls updateProgress. The descriptor from decode9 and
 * decode10 must match in attachInterface, queryLocalInterface, writeInterfaceToken and
 * enforceInterface, because enforceInterface rejects a parcel whose token differs.
 */
package com.umeng.download.pro;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IProgressService extends IInterface {
    /**
     * Receives the two ints in the order Proxy2 wrote them; for a remote call a Stub
     * implementation runs on a binder thread, not the caller's.
     */
    void updateProgress(int i, int i2) throws RemoteException;

    // Reverses the per-position XOR applied to obfuscated strings.
    private static String decode(String str) {
        StringBuilder stringBuilder = new StringBuilder();
        char[] toCharArray = str.toCharArray();
        for (int i = 0; i < toCharArray.length; i++) {
            switch (i % 4) {
                case 0:
                    stringBuilder.append((char) (toCharArray[i] ^ 313664));
                    break;
                case 1:
                    stringBuilder.append((char) (toCharArray[i] ^ 1506912191));
                    break;
                case 2:
                    stringBuilder.append((char) (toCharArray[i] ^ 2064695385));
                    break;
                default:
                    stringBuilder.append((char) (toCharArray[i] ^ -1));
                    break;
            }
        }
        return stringBuilder.toString();
    }

    public static abstract class Stub extends Binder implements IProgressService {
        // Reverses the per-position XOR applied to obfuscated strings.
        private static String decode9(String str) {
            StringBuilder stringBuilder = new StringBuilder();
            char[] toCharArray = str.toCharArray();
            for (int i = 0; i < toCharArray.length; i++) {
                // Picks one of four masks by index modulo 4; the cast to char keeps only the low
                // 16 bits of each XOR, so output length equals input length.
                switch (i % 4) {
                    case 0:
                        stringBuilder.append((char) (toCharArray[i] ^ 237591));
                        break;
                    case 1:
                        stringBuilder.append((char) (toCharArray[i] ^ 1480248375));
                        break;
                    case 2:
                        stringBuilder.append((char) (toCharArray[i] ^ -592744330));
                        break;
                    default:
                        stringBuilder.append((char) (toCharArray[i] ^ -1));
                        break;
                }
            }
            return stringBuilder.toString();
        }

        /**
         * A null binder gives null. If queryLocalInterface finds an IProgressService attached in
         * this process, calls go straight to it with no parceling; anything else is wrapped in a
         * Proxy2.
         */
        public static IProgressService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(decode9("").intern());
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IProgressService)) {
                return new Proxy2(iBinder);
            }
            return (IProgressService) queryLocalInterface;
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // Code 1 is the only custom transaction; the two readInt calls must match the order of
            // Proxy2's writeInt calls, or the values arrive swapped.
            switch (i) {
                case 1:
                    parcel.enforceInterface(decode9("").intern());
                    updateProgress(parcel.readInt(), parcel.readInt());
                    // Writing the no-exception header lets the proxy's readException return
                    // normally.
                    parcel2.writeNoException();
                    return true;
                // Binder's interface descriptor query.
                case 1598968902:
                    parcel2.writeString(decode9("").intern());
                    return true;
                default:
                    // Any other code, including unknown ones, falls back to Binder's default
                    // handling.
                    return super.onTransact(i, parcel, parcel2, i2);
            }
        }

        public Stub() {
            // Registers this object under the descriptor so asInterface in the same process
            // returns it directly instead of a proxy.
            attachInterface(this, decode9("").intern());
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy2 implements IProgressService {
            /**
             * The binder every call is sent through; asBinder returns it so the proxy maps back to
             * the same remote object.
             */
            private IBinder remote;

            // Reverses the per-position XOR applied to obfuscated strings.
            private static String decode10(String str) {
                StringBuilder stringBuilder = new StringBuilder();
                char[] toCharArray = str.toCharArray();
                for (int i = 0; i < toCharArray.length; i++) {
                    switch (i % 4) {
                        case 0:
                            stringBuilder.append((char) (toCharArray[i] ^ 180709));
                            break;
                        case 1:
                            stringBuilder.append((char) (toCharArray[i] ^ 1456029943));
                            break;
                        case 2:
                            stringBuilder.append((char) (toCharArray[i] ^ -555223131));
                            break;
                        default:
                            stringBuilder.append((char) (toCharArray[i] ^ -1));
                            break;
                    }
                }
                return stringBuilder.toString();
            }

            Proxy2(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void updateProgress(int i, int i2) throws RemoteException {
                // Both parcels come from the pool and are recycled in the finally block even when
                // transact or readException throws.
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(decode10("").intern());
                    obtain.writeInt(i);
                    obtain.writeInt(i2);
                    // Flag 0 makes the call synchronous, so this blocks until the remote
                    // onTransact returns.
                    this.remote.transact(1, obtain, obtain2, 0);
                    // Rethrows any exception the remote side wrote into the reply.
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }
}
