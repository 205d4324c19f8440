package com.bytedance.sdk.openadsdk.webrule;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.Set;

/**
 * The bridge between a page's script and the app: the page calls invokeMethod with a JsMessage, the method
 * registered under its name answers, and the answer goes back to the page. When the bridge has URL rules, a page may
 * call a method only if the rules of its URL grant it.
 */
public abstract class JsBridge {

    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected volatile boolean released;

    private final HandlerRegistry registry = new HandlerRegistry();
    private UrlRuleManager rules;
    private String ruleNamespace;
    private Set<String> trustedHosts = Collections.emptySet();

    protected abstract Context getContext(BridgeContext context);

    protected abstract String getUrl();

    protected abstract void init(BridgeContext context);

    /** Sends an answer to the page's bridge object. */
    protected abstract void dispatchJs(String payload);

    /** @return a bridge over the context's WebView, ready for its page's calls */
    public static JsBridge create(BridgeContext context) {
        JsBridge bridge = new WebViewJsBridge();
        bridge.getContext(context);
        if (context.ruleConfig != null) {
            bridge.ruleNamespace = context.ruleNamespace;
            bridge.rules = new UrlRuleManager(context.ruleConfig, Collections.singleton(context.ruleNamespace));
            bridge.trustedHosts = context.trustedHosts;
        }
        bridge.init(context);
        return bridge;
    }

    public HandlerRegistry getRegistry() {
        return registry;
    }

    public void invokeMethod(String text) {
        if (released) {
            return;
        }
        final JsMessage message;
        try {
            message = JsMessage.parse(text);
        } catch (Exception e) {
            BridgeLog.error(LogUtils.wrap(text), e);
            return;
        }
        String url = getUrl();
        Object handler = registry.handlers.get(message.method);
        try {
            if (handler == null) {
                throw new BridgeException(-2, message.method);
            }
            if (!isAllowed(url, message.method)) {
                throw new BridgeException(-1, message.method);
            }
            JsRequestContext context = new JsRequestContext(url);
            if (handler instanceof JsHandler) {
                reply(message, ((JsHandler) handler).handle(message.params, context));
            } else {
                ((RequestHandler.HandlerFactory) handler).create().start(message.params, context,
                        (result, success) -> {
                            if (success) {
                                reply(message, result);
                            } else {
                                dispatch(LogUtils.describe(new BridgeException(-3, message.method)), message);
                            }
                        });
            }
        } catch (Exception e) {
            BridgeLog.error(LogUtils.describe(e), e);
            dispatch(LogUtils.describe(e), message);
        }
    }

    private boolean isAllowed(String url, String method) {
        if (rules == null) {
            return true;
        }
        try {
            UrlRuleStore.MatchResult match = rules.get(ruleNamespace).resolve(url, trustedHosts);
            return match.policy == AccessLevel.TRUSTED
                    || match.includes.contains(method) && !match.excludes.contains(method);
        } catch (RuntimeException e) {
            BridgeLog.error(LogUtils.describe(e), e);
            return false;
        }
    }

    private void reply(JsMessage message, Object result) {
        String payload = String.valueOf(result);
        BridgeLog.debug(LogUtils.wrap(payload));
        dispatch(payload, message);
    }

    /** Sends an answer to the call, or to the page's bridge object when the call named no callback. */
    protected void dispatch(String payload, JsMessage message) {
        dispatchJs(payload);
    }

    public void release() {
        released = true;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
