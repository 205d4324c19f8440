/*
 * Keeps one RemoteCallbackList per cache key, each holding a single reward video listener
 * registered from another process, and relays ad events to it by event type.
 * registerRewardVideoListener stores a fresh list under the key, and executeRewardVideoCallback
 * passes the key, type and reward details to dispatchCallback, which picks the listener method.
 * Only the reward-verify branch uses the reward and error arguments; every other branch ignores
 * them. One type removes the entry and kills its list after broadcasting, so later events for that
 * key are dropped.
 */
package com.bytedance.sdk.openadsdk.multipro.aidl.callback;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.bytedance.sdk.openadsdk.IRewardAdInteractionListener;
import com.bytedance.sdk.openadsdk.utils.LogUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Reward Video 的回调管理
 */
public class RewardVideoCallbackManager extends RemoteCallbackStub {

    /**
     * Synchronized wrapper because registration and dispatch can arrive on different binder
     * threads.
     */
    private static Map<String, RemoteCallbackList<IRewardAdInteractionListener>> listeners = Collections.synchronizedMap(new HashMap<String, RemoteCallbackList<IRewardAdInteractionListener>>());

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile RewardVideoCallbackManager instance;

    /**
     * 通知 Reward Video 的监听事件
     */
    private synchronized void dispatchCallback(String key, String type, boolean hasPlayCompelete, int lpRewardAmount, String lpRewardName, int errorCode, String errorMisg) {
        // The outer catch logs any failure rather than passing it back across the binder.
        try {
            if (listeners == null) return;

            RemoteCallbackList callbackList;
            // The terminal type removes the entry as it fetches it, so it is delivered once; other
            // types keep the listener registered for later events.
            if (decodeString("").intern().equals(type)) {
                callbackList = listeners.remove(key);
            } else {
                callbackList = listeners.get(key);
            }
            // No listener for the key, or it was already removed, so the event is silently
            // dropped.
            if (callbackList == null) {
                return;
            }

            // Snapshot of live callbacks; it must be closed by finishBroadcast, and the
            // synchronized method keeps two broadcasts from overlapping.
            int size = callbackList.beginBroadcast();
            for(int i = 0; i < size; i++) {
                // Per-item catch so a dead or throwing listener neither stops the loop nor skips
                // finishBroadcast.
                try {
                    IRewardAdInteractionListener value = (IRewardAdInteractionListener)callbackList.getBroadcastItem(i);
                    if (value != null) {
                        // Types are tested in order and the first match wins; an unmatched type
                        // invokes nothing.
                        if (decodeString("").intern().equals(type)) {
                            value.onAdShow();
                        } else if (decodeString("").intern().equals(type)) {
                            value.onAdClose();
                        } else if (decodeString("").intern().equals(type)) {
                            value.onVideoComplete();
                        } else if (decodeString("").intern().equals(type)) {
                            value.onVideoError();
                        } else if (decodeString("").intern().equals(type)) {
                            value.onAdVideoBarClick();
                        } else if (decodeString("").intern().equals(type)) {
                            // Reward flag, amount, name, error code and message are forwarded
                            // exactly as received.
                            value.onRewardVerify(hasPlayCompelete, lpRewardAmount, lpRewardName, errorCode, errorMisg);
                        } else if (decodeString("").intern().equals(type)) {
                            value.onSkippedVideo();
                        } else if (decodeString("").intern().equals(type)) {
                            value.onDestroy();
                        }
                    }
                } catch (Throwable e) {
                    LogUtils.error(decodeString("").intern(), decodeString("").intern() + type + decodeString("").intern(), e);
                }
            }
            // Must run before any later beginBroadcast on this list, which would otherwise throw.
            callbackList.finishBroadcast();

            // The list is already out of the map here, so kill unregisters its callback for good.
            if (decodeString("").intern().equals(type)) {
                callbackList.kill();
            }
        } catch (Throwable e) {
            LogUtils.error(decodeString("").intern(), decodeString("").intern() + type + decodeString("").intern(), e);
        }
    }

    public static RewardVideoCallbackManager getInstance() {
        if (instance == null) {
            synchronized (RewardVideoCallbackManager.class) {
                if (instance == null) {
                    instance = new RewardVideoCallbackManager();
                }
            }
        }
        return instance;
    }

    /**
     * 添加激励视频广告回调
     */
    @Override
    public synchronized void registerRewardVideoListener(String cacheKey, IRewardAdInteractionListener listener) throws RemoteException {
        // Each call builds a new list holding only this listener and replaces any earlier one
        // under the same key, so registering twice drops the first listener.
        RemoteCallbackList<IRewardAdInteractionListener> list = new RemoteCallbackList<>();
        list.register(listener);
        listeners.put(cacheKey, list);
    }

    /**
     * 回调广告事件
     */
    @Override
    public void executeRewardVideoCallback(String cacheKey, String type, boolean hasPlayCompelete, int lpRewardAmount, String lpRewardName, int errorCode, String errorMisg) throws RemoteException{
        // The reward arguments are passed through untouched; dispatchCallback decides by type
        // whether they are used.
        dispatchCallback(cacheKey, type, hasPlayCompelete, lpRewardAmount, lpRewardName, errorCode, errorMisg);
    }

    /**
     * 解码混淆字符串
     */
    private static String decodeString(String content) {
        // Each char is transformed by its position modulo 4: XOR with a per-position constant for
        // positions 0 to 2 and bitwise complement for position 3; the char cast keeps only the low
        // 16 bits of each result.
        StringBuilder builder = new StringBuilder();
        char[] chars = content.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0: builder.append((char) (chars[i] ^ 0x5112b)); break;
                case 1: builder.append((char) (chars[i] ^ 0x59ed4bfc)); break;
                case 2: builder.append((char) (chars[i] ^ 0xe18226f3)); break;
                default: builder.append((char) (~chars[i])); break;
            }
        }
        return builder.toString();
    }
}
