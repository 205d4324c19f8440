package com.bytedance.sdk.openadsdk.preload.geckox;

import com.bytedance.sdk.openadsdk.preload.chain.BaseTask;
import com.bytedance.sdk.openadsdk.preload.chain.listener.ListenerGroup;
import com.bytedance.sdk.openadsdk.preload.chain.listener.StageCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * The callbacks a host app (or the statistics) hangs on the update stages, by stage class.
 */
public class ComponentRegistry {

    private final Map<Class<?>, ListenerGroup> listeners = new HashMap<>();

    public synchronized void register(Class<? extends BaseTask> stage, StageCallback callback) {
        ListenerGroup group = listeners.get(stage);
        if (group == null) {
            group = new ListenerGroup();
            listeners.put(stage, group);
        }
        group.addListener(callback);
    }

    /** The callbacks registered for a stage, or null when there are none. */
    public synchronized StageCallback getListener(Class<? extends BaseTask> stage) {
        return listeners.get(stage);
    }
}
