/*
 * Maps each method name to an immediate JsHandler or a RequestHandler factory. JsBridge picks how
 * to call by the value's type.
 */
package com.bytedance.sdk.openadsdk.webrule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The bridge's methods by name. */
public class HandlerRegistry {

    /**
     * A later registration under the same name replaces the earlier one.
     */
    final Map<String, Object> handlers = new ConcurrentHashMap<>();

    public void register(String name, JsHandler<?, ?> handler) {
        handlers.put(name, handler);
    }

    public void register(String name, RequestHandler.HandlerFactory factory) {
        handlers.put(name, factory);
    }
}
