/*
 * Declares one stage of a chain and makes a fresh task object from it for each run through create.
 * create sets the run key, then the routes if any, then calls init with the arguments. Builder
 * collects the fields and refuses to build a node that has no stage class.
 */
package com.bytedance.sdk.openadsdk.preload.chain;

import com.bytedance.sdk.openadsdk.preload.chain.listener.StageCallback;

/**
 * A stage of a chain as it is declared: the stage's class, the arguments its init gets, its routes and the
 * callback that hears of it.
 */
public final class StageNode {

    /**
     * create instantiates this class through its no-argument constructor, so the class must have
     * one that can be called from here, or create throws.
     */
    final Class<? extends BaseTask> stageClass;
    final Object[] args;
    final Object[] routes;
    final StageCallback callback;

    private StageNode(Builder builder) {
        stageClass = builder.stageClass;
        args = builder.args;
        routes = builder.routes;
        callback = builder.callback;
    }

    BaseTask create(long key) throws Exception {
        BaseTask task = stageClass.getDeclaredConstructor().newInstance();
        // The key and routes are set before init, so init can already read getKey and use the
        // routes.
        task.setKey(key);
        // Without routes, setRoutes is never called, and the task's routes stay null.
        if (routes != null) {
            task.setRoutes(routes);
        }
        // init never gets null: when no arguments were given, it gets an empty array.
        task.init(args == null ? new Object[0] : args);
        return task;
    }

    public static final class Builder {
        private Class<? extends BaseTask> stageClass;
        private Object[] args;
        private Object[] routes;
        private StageCallback callback;

        public static Builder newBuilder() {
            return new Builder();
        }

        public Builder stage(Class<? extends BaseTask> stageClass) {
            this.stageClass = stageClass;
            return this;
        }

        public Builder args(Object... args) {
            this.args = args;
            return this;
        }

        public Builder setRoutes(Object... routes) {
            this.routes = routes;
            return this;
        }

        public Builder listener(StageCallback callback) {
            this.callback = callback;
            return this;
        }

        public StageNode build() {
            // Only the stage class is required; args, routes and callback may stay null.
            if (stageClass == null) {
                throw new IllegalArgumentException("stage class missing");
            }
            return new StageNode(this);
        }
    }
}
