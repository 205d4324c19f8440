/*
 * Base class for stage listeners: each of six events (start, success and finish, plus a failed
 * form of each that also carries a Throwable) has an empty overridable hook, so a subclass
 * overrides only the events it needs. The final notify methods forward to the matching hook and
 * cannot be overridden; they take a raw Chain, so a caller holding an untyped chain can still call
 * them.
 */
package com.bytedance.sdk.openadsdk.preload.chain.listener;

import com.bytedance.sdk.openadsdk.preload.chain.BaseTask;
import com.bytedance.sdk.openadsdk.preload.chain.Chain;

public abstract class StageCallback {

    /**
     * Empty by default, so an event without an override is ignored.
     */
    public <T> void onStart(Chain<T> chain, BaseTask task) {

    }

    public final void notifyStart(Chain chain, BaseTask task) {
        onStart(chain, task);
    }

    public <T> void onSuccess(Chain<T> chain, BaseTask task) {

    }

    public final void notifySuccess(Chain chain, BaseTask task) {
        onSuccess(chain, task);
    }

    public <T> void onFinish(Chain<T> chain, BaseTask task) {

    }

    public final void notifyFinish(Chain chain, BaseTask task) {
        onFinish(chain, task);
    }

    public <T> void onStartFailed(Chain<T> chain, BaseTask task, Throwable t) {

    }

    public final void notifyStartFailed(Chain chain, BaseTask task, Throwable t) {
        onStartFailed(chain, task, t);
    }

    public <T> void onSuccessFailed(Chain<T> chain, BaseTask task, Throwable t) {

    }

    public final void notifySuccessFailed(Chain chain, BaseTask task, Throwable t) {
        onSuccessFailed(chain, task, t);
    }

    public <T> void onFinishFailed(Chain<T> chain, BaseTask task, Throwable t) {

    }

    public final void notifyFinishFailed(Chain chain, BaseTask task, Throwable t) {
        onFinishFailed(chain, task, t);
    }

    // XORs each char with a key chosen by its position
    private static String decodeString(String input) {
        StringBuilder builder = new StringBuilder();
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x47170));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x588c8fe3));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0xebc4c757));
                    break;
                default:
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
