package com.bytedance.sdk.openadsdk.preload.chain;

/**
 * One stage of a task chain: it takes the stage's input and hands its output on with
 * {@link Chain#proceed}. Stages are created fresh for each run of the chain.
 */
public abstract class BaseTask<IN, OUT> {

    private Object[] routes;
    private long key;

    protected void init(Object... args) {
    }

    protected void setRoutes(Object... route) {
        this.routes = route;
    }

    public abstract Object intercept(Chain<OUT> chain, IN input) throws Throwable;

    /** The key of the chain run this stage belongs to. */
    public long getKey() {
        return key;
    }

    void setKey(long key) {
        this.key = key;
    }
}
