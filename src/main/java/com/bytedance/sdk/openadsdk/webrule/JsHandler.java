package com.bytedance.sdk.openadsdk.webrule;

/** A bridge method that answers at once. */
public abstract class JsHandler<P, R> {

    public abstract R handle(P params, JsRequestContext context) throws Exception;
}
