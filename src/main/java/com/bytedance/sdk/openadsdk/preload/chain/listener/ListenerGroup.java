/*
 * Fans each stage event out to a list of callbacks, calling them one after another in the order
 * they were added, so a group can stand wherever a single StageCallback is expected. The list is
 * copy-on-write: a callback added while an event is being delivered misses that event but gets the
 * next one, and iteration never throws ConcurrentModificationException. Callbacks run on the
 * caller's thread, and an exception thrown by one stops delivery to those after it.
 */
package com.bytedance.sdk.openadsdk.preload.chain.listener;

import com.bytedance.sdk.openadsdk.preload.chain.BaseTask;
import com.bytedance.sdk.openadsdk.preload.chain.Chain;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ListenerGroup extends StageCallback {
    /**
     * Can hold null entries, because the constructor copies the varargs array as it is; every
     * dispatch loop skips them.
     */
    private List<StageCallback> listeners = new CopyOnWriteArrayList<>();
    public ListenerGroup(StageCallback ... callbacks) {
        // Only a null array reaches this return; calling with no arguments gives an empty array,
        // which adds nothing either.
        if (callbacks == null) {
            return;
        }
        listeners.addAll(Arrays.asList(callbacks));
    }

    public void addListener(StageCallback callback) {
        // Unlike the constructor, this drops null so it never enters the list.
        if (callback == null) {
            return;
        }
        this.listeners.add(callback);
    }

    @Override
    public <T> void onStart(Chain<T> chain, BaseTask task) {
        for (StageCallback callback : listeners) {
            if (callback == null) {
                continue;
            }
            callback.onStart(chain, task);
        }
    }

    @Override
    public <T> void onSuccess(Chain<T> chain, BaseTask task) {
        for (StageCallback callback : listeners) {
            if (callback == null) {
                continue;
            }
            callback.onSuccess(chain, task);
        }
    }

    @Override
    public <T> void onFinish(Chain<T> chain, BaseTask task) {
        for (StageCallback callback : listeners) {
            if (callback == null) {
                continue;
            }
            callback.onFinish(chain, task);
        }
    }

    @Override
    public <T> void onStartFailed(Chain<T> chain, BaseTask task, Throwable t) {
        // The same throwable instance is handed to every callback in turn.
        for (StageCallback callback : listeners) {
            if (callback == null) {
                continue;
            }
            callback.onStartFailed(chain, task, t);
        }
    }

    @Override
    public <T> void onSuccessFailed(Chain<T> chain, BaseTask task, Throwable t) {
        for (StageCallback callback : listeners) {
            if (callback == null) {
                continue;
            }
            callback.onSuccessFailed(chain, task, t);
        }
    }

    @Override
    public <T> void onFinishFailed(Chain<T> chain, BaseTask task, Throwable t) {
        for (StageCallback callback : listeners) {
            if (callback == null) {
                continue;
            }
            callback.onFinishFailed(chain, task, t);
        }
    }

    // XORs each char with a key chosen by its position
    private static String decodeString20(String input) {
        StringBuilder builder = new StringBuilder();
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x3f4c4));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x5857d85e));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0x44ce5fdc));
                    break;
                default:
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
