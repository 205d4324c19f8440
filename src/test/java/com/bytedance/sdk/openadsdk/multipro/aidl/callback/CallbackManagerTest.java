/*
 * Checks that PermissionCallbackManager delivers a permission answer only to the listener
 * registered under the answer's key. One answer arrives as a raw binder transaction from the other
 * process and the other as a direct broadcast. Both end up in the shared heard list, in the order
 * they were delivered.
 */
package com.bytedance.sdk.openadsdk.multipro.aidl.callback;

import android.os.Parcel;

import com.bytedance.sdk.openadsdk.ICommonPermissionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Listeners registered with a callback manager hear the events for their key, once. */
@RunWith(RobolectricTestRunner.class)
public class CallbackManagerTest {
    /**
     * Collects what every listener hears, as "name granted" or "name denied list", so a single
     * assertion checks both the routing and the order.
     */
    private final List<String> heard = new ArrayList<>();

    private ICommonPermissionListener listener(String name) {
        return new ICommonPermissionListener.Stub() {
            public void onGranted() {
                heard.add(name + " granted");
            }

            public void onDenied(String deniedList) {
                heard.add(name + " denied " + deniedList);
            }
        };
    }

    @Test
    public void permissionAnswerReachesTheListenerOfItsKeyThroughTheBinder() throws Exception {
        PermissionCallbackManager manager = PermissionCallbackManager.getInstance();
        manager.registerPermissionListener("a", listener("a"));
        manager.registerPermissionListener("b", listener("b"));
        // the other process calls the manager's binder: broadcast (code 6) of key "a" with its denied list
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The token is the stub's descriptor, followed by the key and then the denied list. The
        // assertion shows that these two strings reach the listener of "a" as its key and its
        // list.
        data.writeInterfaceToken("com.bytedance.sdk.openadsdk.multipro.aidl.callback.RemoteCallbackStub");
        data.writeString("a");
        data.writeString("android.permission.CAMERA");
        manager.transact(6, data, reply, 0);
        // After the transaction, this broadcast for "a" adds nothing, since the expected list
        // holds one entry for "a". For "b", the null list is heard as granted.
        manager.broadcastPermissionListener("a", null);
        manager.broadcastPermissionListener("b", null);
        assertEquals(List.of("a denied android.permission.CAMERA", "b granted"), heard);
    }
}
