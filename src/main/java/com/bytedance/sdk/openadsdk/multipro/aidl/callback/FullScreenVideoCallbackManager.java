/*
 * Keeps one RemoteCallbackList per string key, each holding a single full-screen video listener
 * registered from another process, and relays ad events to it by event type.
 * registerFullVideoListener stores a fresh list under the key, and executeFullVideoCallback hands
 * the key and type to dispatchCallback, which picks the listener method to call. One type also
 * takes the entry out of the map and kills its list after broadcasting, so later events for that
 * key find nothing. The map and the lazily built singleton are static and shared by all callers.
 */
package com.bytedance.sdk.openadsdk.multipro.aidl.callback;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.bytedance.sdk.openadsdk.IFullScreenVideoAdInteractionListener;
import com.bytedance.sdk.openadsdk.utils.LogUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Full Screen Video 的回调管理
 */
public class FullScreenVideoCallbackManager extends RemoteCallbackStub {

    /**
     * Synchronized wrapper so puts, gets and removes coming from different binder threads do not
     * corrupt the map.
     */
    private static Map<String, RemoteCallbackList<IFullScreenVideoAdInteractionListener>> listeners = Collections.synchronizedMap(new HashMap<String, RemoteCallbackList<IFullScreenVideoAdInteractionListener>>());

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed object.
     */
    private static volatile FullScreenVideoCallbackManager instance;

    /**
     * 通知 Full Screen Video 的监听事件
     */
    private synchronized void dispatchCallback(String key, String type) {
        // The outer catch logs any failure instead of letting it travel back to the binder caller.
        try {
            if (listeners == null) {
                return;
            }

            RemoteCallbackList callbackList;
            // For the terminal event type the entry is removed while being fetched, so that event
            // is delivered once and any later lookup for the key returns null; other types leave
            // the listener registered.
            if (decodeString("").intern().equals(type)) {
                callbackList = listeners.remove(key);
            } else {
                callbackList = listeners.get(key);
            }
            // Nothing is registered under the key, or it was already removed, so the event is
            // dropped silently.
            if (callbackList == null) {
                return;
            }

            // beginBroadcast returns a snapshot count of live callbacks and must be paired with
            // finishBroadcast; the synchronized method keeps two broadcasts from overlapping.
            int size = callbackList.beginBroadcast();
            for(int i = 0; i < size; i++) {
                // Per-item catch so one failing remote listener neither stops the loop nor skips
                // finishBroadcast.
                try {
                    IFullScreenVideoAdInteractionListener value = ((IFullScreenVideoAdInteractionListener) callbackList.getBroadcastItem(i));
                    if (value != null) {
                        // Types are tested in order and the first match picks the method; a type
                        // matching none of them calls nothing.
                        if (decodeString("").intern().equals(type)) {
                            value.onAdShow();
                        } else if (decodeString("").intern().equals(type)) {
                            value.onAdClose();
                        } else if (decodeString("").intern().equals(type)) {
                            value.onVideoComplete();
                        } else if (decodeString("").intern().equals(type)) {
                            value.onSkippedVideo();
                        } else if (decodeString("").intern().equals(type)) {
                            value.onAdVideoBarClick();
                        } else if (decodeString("").intern().equals(type)) {
                            value.onDestroy();
                        }
                    }
                } catch (Throwable e) {
                    LogUtils.error(decodeString("").intern(),  decodeString("").intern() + type + decodeString("").intern(), e);
                }
            }
            // Ends the broadcast; without it the list would stay in broadcast state and its next
            // beginBroadcast would throw.
            callbackList.finishBroadcast();

            // The list is already out of the map at this point, so kill unregisters its callback
            // and the list is never reused.
            if (decodeString("").intern().equals(type)) {
                callbackList.kill();
            }
        } catch (Throwable e) {
            LogUtils.error(decodeString("").intern(), decodeString("").intern() + type + decodeString("").intern(), e);
        }
    }

    public static FullScreenVideoCallbackManager getInstance() {
        if (instance == null) {
            synchronized (FullScreenVideoCallbackManager.class) {
                if (instance == null) {
                    instance = new FullScreenVideoCallbackManager();
                }
            }
        }
        return instance;
    }

    /**
     * 添加全屏视频广告回调
     */
    @Override
    public synchronized void registerFullVideoListener(String bdAdLpType, IFullScreenVideoAdInteractionListener listener) throws RemoteException {
        // Each call builds a new list holding only this listener and replaces whatever was under
        // the key, so registering twice for one key drops the first listener rather than adding to
        // it.
        RemoteCallbackList<IFullScreenVideoAdInteractionListener> list = new RemoteCallbackList<>();
        list.register(listener);
        listeners.put(bdAdLpType, list);
    }

    /**
     * 回调广告事件
     */
    @Override
    public void executeFullVideoCallback(String bdAdLpType, String bdAdLpCacheKey) throws RemoteException{
        // The second argument is used as the event type that dispatchCallback matches on.
        dispatchCallback(bdAdLpType, bdAdLpCacheKey);
    }

    /**
     * 解码混淆字符串
     */
    private static String decodeString(String content) {
        // Each char is transformed by its position modulo 4: positions 0, 1 and 2 are XORed with
        // their own constant and position 3 is bitwise complemented; the char cast keeps only the
        // low 16 bits of each result, so only those bits of each constant take effect.
        StringBuilder builder = new StringBuilder();
        char[] chars = content.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0: builder.append((char) (chars[i] ^ 0x3b0bb)); break;
                case 1: builder.append((char) (chars[i] ^ 0x58463445)); break;
                case 2: builder.append((char) (chars[i] ^ 0xe8e28ae8)); break;
                default: builder.append((char) (~chars[i])); break;
            }
        }
        return builder.toString();
    }
}
