/*
 * Describes a Binder client for a remote identifier service. Stub.asInterface wraps an IBinder: it
 * returns a local IOaidService when queryLocalInterface finds one for the descriptor, and
 * otherwise a Proxy2 that forwards calls over the binder. Proxy2.requestId writes an interface
 * token and three strings into a Parcel, runs transaction 1, and reads a string reply, rethrowing
 * any exception the remote side reported. requestId is declared on Proxy2 only, not on
 * IOaidService, so callers need a Proxy2 reference to use it.
 */
package com.umeng.download.pro;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOaidService extends IInterface {

    /**
     * Holds the proxy class and the asInterface factory.
     */
    public abstract static class Stub extends Binder implements IOaidService {
        /**
         * Client-side proxy that keeps the remote binder and marshals calls to it.
         */
        static class Proxy2 implements IOaidService {
            public IBinder remote;

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public Proxy2(IBinder paramIBinder) {
                remote = paramIBinder;
            }

            /**
             * The three strings are written in argument order after the token, and the remote side
             * reads them in that order. Flag 0 makes the transaction synchronous, so the call
             * blocks until the reply arrives.
             */
            public String requestId(String paramString1, String paramString2, String paramString3) throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                String str = decodeString("").intern();
                try {
                    localParcel1.writeInterfaceToken(str);
                    localParcel1.writeString(paramString1);
                    localParcel1.writeString(paramString2);
                    localParcel1.writeString(paramString3);
                    remote.transact(1, localParcel1, localParcel2, 0);
                    // Raises any exception the remote side wrote into the reply before the result
                    // string is read.
                    localParcel2.readException();
                    String val = localParcel2.readString();
                    return val;
                } finally {
                    // Both parcels go back to the pool even when the transaction or the reply
                    // handling throws.
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            /**
             * Positional XOR and invert transform over each char, with this class's keys.
             */
            private static String decodeString(String content) {
                StringBuilder builder = new StringBuilder();
                char[] arrays = content.toCharArray();
                for (int index = 0; index < arrays.length; ++index) {
                    switch (index % 4) {
                        case 0:
                            builder.append((char) (arrays[index] ^ 0x3f331));
                            break;
                        case 1:
                            builder.append((char) (arrays[index] ^ 0x58577a82));
                            break;
                        case 2:
                            builder.append((char) (arrays[index] ^ 0x44a6d338));
                            break;
                        default:
                            builder.append((char) ~arrays[index]);
                            break;
                    }

                }
                return builder.toString();
            }
        }

        /**
         * Positional XOR and invert transform over each char, with Stub's keys.
         */
        private static String decodeString(String content) {
            StringBuilder builder = new StringBuilder();
            char[] arrays = content.toCharArray();
            for (int index = 0; index < arrays.length; ++index) {
                switch (index % 4) {
                    case 0:
                        builder.append((char) (arrays[index] ^ 0x33b64));
                        break;
                    case 1:
                        builder.append((char) (arrays[index] ^ 0x581bed47));
                        break;
                    case 2:
                        builder.append((char) (arrays[index] ^ 0x1bde8d22));
                        break;
                    default:
                        builder.append((char) ~arrays[index]);
                        break;
                }

            }
            return builder.toString();
        }

        /**
         * Returns null for a null binder. Otherwise returns an in-process implementation if one is
         * registered under the descriptor, or else a new Proxy2.
         */
        public static IOaidService asInterface(IBinder paramIBinder) {
            if (paramIBinder == null) {
                return null;
            }
            IInterface localIInterface = paramIBinder.queryLocalInterface(decodeString("").intern());
            if ((localIInterface != null) && ((localIInterface instanceof IOaidService))) {
                return (IOaidService) localIInterface;
            }
            return new Proxy2(paramIBinder);
        }
    }

    /**
     * Positional XOR and invert transform over each char, with this interface's keys.
     */
    private static String decodeString(String content) {
        StringBuilder builder = new StringBuilder();
        char[] arrays = content.toCharArray();
        for (int index = 0; index < arrays.length; ++index) {
            switch (index % 4) {
                case 0:
                    builder.append((char) (arrays[index] ^ 0x47918));
                    break;
                case 1:
                    builder.append((char) (arrays[index] ^ 0x588d7825));
                    break;
                case 2:
                    builder.append((char) (arrays[index] ^ 0xec19411a));
                    break;
                default:
                    builder.append((char) ~arrays[index]);
                    break;
            }

        }
        return builder.toString();
    }
}
