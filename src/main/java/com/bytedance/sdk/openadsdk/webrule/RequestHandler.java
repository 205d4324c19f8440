package com.bytedance.sdk.openadsdk.webrule;

/** A bridge method that answers later, with sendResult or fail; the factory makes one for each call. */
public abstract class RequestHandler<P, R> {

    /** Makes the handler of one call. */
    public interface HandlerFactory {
        RequestHandler create();
    }

    interface Reply {
        void send(Object result, boolean success);
    }

    private Reply reply;

    protected abstract void handle(P params, JsRequestContext context) throws Exception;

    final void start(P params, JsRequestContext context, Reply reply) throws Exception {
        this.reply = reply;
        handle(params, context);
    }

    protected final void sendResult(R result) {
        reply.send(result, true);
    }

    protected final void fail() {
        reply.send(null, false);
    }
}
