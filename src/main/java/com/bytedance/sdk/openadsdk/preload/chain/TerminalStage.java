package com.bytedance.sdk.openadsdk.preload.chain;

/**
 * Ends a route: it hands its input back instead of going on.
 */
public final class TerminalStage extends BaseTask<Object, Object> {

    @Override
    public Object intercept(Chain<Object> chain, Object input) {
        return input;
    }
}
