/*
 * Unpacks incoming binder transactions by hand. Codes 1 to 6 are read argument by argument and
 * routed to six overridable methods whose base bodies are empty. Each case must read its values in
 * exactly the order the caller wrote them into the parcel, or every later value shifts.
 */
package com.bytedance.sdk.openadsdk.multipro.aidl.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.bytedance.sdk.openadsdk.ICommonPermissionListener;
import com.bytedance.sdk.openadsdk.IFullScreenVideoAdInteractionListener;
import com.bytedance.sdk.openadsdk.IRewardAdInteractionListener;

/**
 * The binder of the listener managers: another process registers its listeners under a key and has the events for
 * that key executed. Each manager serves its own two calls; the others do nothing.
 */
public abstract class RemoteCallbackStub extends Binder implements IInterface {
    /**
     * The same token is attached to this binder, returned on an interface query and checked on
     * each call.
     */
    private static final String DESCRIPTOR = "com.bytedance.sdk.openadsdk.multipro.aidl.callback.RemoteCallbackStub";

    protected RemoteCallbackStub() {
        // Attaching the interface lets a caller in the same process get this object itself from
        // queryLocalInterface.
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    public void registerRewardVideoListener(String cacheKey, IRewardAdInteractionListener listener) throws RemoteException {
    }

    public void executeRewardVideoCallback(String cacheKey, String type, boolean verified, int amount, String name,
            int errorCode, String errorMsg) throws RemoteException {
    }

    public void registerFullVideoListener(String cacheKey, IFullScreenVideoAdInteractionListener listener) throws RemoteException {
    }

    public void executeFullVideoCallback(String cacheKey, String type) throws RemoteException {
    }

    public void registerPermissionListener(String key, ICommonPermissionListener listener) throws RemoteException {
    }

    public void broadcastPermissionListener(String key, String deniedList) throws RemoteException {
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // An interface query is answered with the descriptor before any token check.
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        // Codes outside 1 to 6 skip the token check and go to Binder's own handling.
        if (code < 1 || code > 6) {
            return super.onTransact(code, data, reply, flags);
        }
        // A parcel whose token differs from DESCRIPTOR makes this throw instead of reaching a
        // method.
        data.enforceInterface(DESCRIPTOR);
        switch (code) {
            case 1:
                // The listener arrives as a binder, and Stub.asInterface wraps it as the listener
                // type.
                registerRewardVideoListener(data.readString(), IRewardAdInteractionListener.Stub.asInterface(data.readStrongBinder()));
                break;
            case 2:
                // This reads seven values: key, type, a verified flag (sent as an int where
                // nonzero means true), amount, name, error code and error message.
                executeRewardVideoCallback(data.readString(), data.readString(), data.readInt() != 0, data.readInt(),
                        data.readString(), data.readInt(), data.readString());
                break;
            case 3:
                registerFullVideoListener(data.readString(), IFullScreenVideoAdInteractionListener.Stub.asInterface(data.readStrongBinder()));
                break;
            case 4:
                executeFullVideoCallback(data.readString(), data.readString());
                break;
            case 5:
                registerPermissionListener(data.readString(), ICommonPermissionListener.Stub.asInterface(data.readStrongBinder()));
                break;
            // After the range check, only code 6 reaches here, and it reads the key and the denied
            // list.
            default:
                broadcastPermissionListener(data.readString(), data.readString());
                break;
        }
        // This is written only when the method returned, so the caller sees success.
        reply.writeNoException();
        return true;
    }
}
