/*
 * Keeps one RemoteCallbackList per key, each holding a single permission listener registered from
 * another process, and delivers one granted-or-denied result to it. registerPermissionListener
 * stores a new list under the key; broadcastPermissionListener removes that entry, calls onGranted
 * when the denied list is null and onDenied otherwise, then kills the list. Each registration
 * therefore receives at most one result.
 */
package com.bytedance.sdk.openadsdk.multipro.aidl.callback;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.bytedance.sdk.openadsdk.ICommonPermissionListener;
import com.bytedance.sdk.openadsdk.utils.LogUtils;

import java.util.HashMap;

public class PermissionCallbackManager extends RemoteCallbackStub {

    /**
     * 权限回调
     */
    private static HashMap<String, RemoteCallbackList<ICommonPermissionListener>> listeners = new HashMap<>();

    private static volatile PermissionCallbackManager instance;

    /**
     * 添加权限回调
     */
    @Override
    public void registerPermissionListener(String key, ICommonPermissionListener listener) throws RemoteException {
        // A null listener is ignored, which leaves any entry already under the key in place.
        if (listener == null) {
            return;
        }

        LogUtils.debug(decodeString("").intern(), decodeString("")
                .intern());

        RemoteCallbackList<ICommonPermissionListener> list = new RemoteCallbackList<>();
        list.register(listener);
        // Replaces any list already stored under the key; the listener it held will then never get
        // a result.
        listeners.put(key, list);
    }

    /**
     * 获取实例
     */
    public static PermissionCallbackManager getInstance() {
        if (instance == null) {
            synchronized (PermissionCallbackManager.class) {
                if (instance == null) {
                    instance = new PermissionCallbackManager();
                }
            }
        }
        return instance;
    }

    /**
     * 回调权限结果
     */
    @Override
    public void broadcastPermissionListener(String key, String deniedList) throws RemoteException {
        LogUtils.debug(decodeString("").intern(), decodeString("").intern() + key + decodeString("").intern() + deniedList);
        // Removing before broadcasting makes the result one-shot: a repeated call for the same key
        // finds nothing and returns.
        RemoteCallbackList<ICommonPermissionListener> list = listeners.remove(key);
        if (list == null) {
            return;
        }

        int size = list.beginBroadcast();
        for (int i = 0; i < size; i++) {
            ICommonPermissionListener value = list.getBroadcastItem(i);
            if (value != null) {
                LogUtils.debug(decodeString("").intern(), decodeString("").intern() + key + decodeString("").intern() + deniedList);
                // A null denied list means granted; any non-null string goes to onDenied
                // unchanged.
                if (deniedList == null) {
                    value.onGranted();
                }else{
                    value.onDenied(deniedList);
                }
            }
        }
        list.finishBroadcast();

        // Runs after finishBroadcast, as the list requires; the list is already out of the map, so
        // it is not used again.
        list.kill();// 释放资源
    }

    /**
     * 解码混淆字符串
     */
    private static String decodeString(String content) {
        // Same positional transform as the other managers, with its own constants: XOR for
        // positions 0 to 2 modulo 4, complement for position 3, keeping the low 16 bits.
        StringBuilder builder = new StringBuilder();
        char[] chars = content.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0: builder.append((char) (chars[i] ^ 0x354b6)); break;
                case 1: builder.append((char) (chars[i] ^ 0x581f0654)); break;
                case 2: builder.append((char) (chars[i] ^ 0x1f499bbc)); break;
                default: builder.append((char) (~chars[i])); break;
            }
        }
        return builder.toString();
    }
}
