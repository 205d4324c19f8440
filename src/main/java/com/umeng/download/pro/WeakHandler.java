/*
 * A Handler that runs on a given Looper and passes each non-null message to a MessageCallback. The
 * callback is held only through a WeakReference, so the handler does not keep the callback's owner
 * reachable. After the callback is garbage collected, messages still arrive but are dropped
 * without any notice.
 */
package com.umeng.download.pro;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {
    /**
     * Set once in the constructor. The caller must keep its own strong reference to the callback
     * for as long as messages should be delivered.
     */
    WeakReference<MessageCallback> callbackRef;

    public WeakHandler(Looper looper, MessageCallback callback) {
        super(looper);
        callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message message) {
        // Read once into a local, so the referent cannot be cleared between the null check and the
        // call.
        MessageCallback callback = callbackRef.get();
        if (callback != null
                && message != null) {
            callback.onMessage(message);
        }
    }

    // XOR-based decoding of encoded string constants
    private static String decodeString(String s) {
        // Uses the same four-position cycle as PackageUtils.decodeString, with different XOR
        // constants.
        StringBuilder builder = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x30455));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x56da872e));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0x15b81905));
                    break;
                default:
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }

    /**
     * onMessage runs on the thread of the Looper that was passed to the handler.
     */
    public interface MessageCallback {

        // XOR-based decoding of encoded string constants
        private static String decodeString(String s) {
            // Another copy of the four-position cycle, with its own XOR constants.
            StringBuilder builder = new StringBuilder();
            char[] chars = s.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0:
                        builder.append((char) (chars[i] ^ 0x2fddc));
                        break;
                    case 1:
                        builder.append((char) (chars[i] ^ 0x56d9f91c));
                        break;
                    case 2:
                        builder.append((char) (chars[i] ^ 0x15812f01));
                        break;
                    default:
                        builder.append((char) ~chars[i]);
                        break;
                }
            }
            return builder.toString();
        }

        /**
         * Called only with a non-null message, and only while the callback is still reachable.
         */
        void onMessage(Message message);
    }
}
