/*
 * Binds the JsBridge base to an Android WebView: init records the WebView and the JavaScript
 * object name and can expose this object to page scripts, and outgoing calls become script strings
 * run in the page. dispatchJs builds a script and hands it to runScript, and so does dispatch when
 * the message carries a callback name. runScript drops work after release and runs it on the main
 * thread. getContext resolves the Context from the bridge context or its WebView.
 */
package com.bytedance.sdk.openadsdk.webrule;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class WebViewJsBridge extends JsBridge {
    private WebView webView;
    private String bridgeName;

    WebViewJsBridge() {
        super();
    }

    @Override
    protected Context getContext(BridgeContext context) {
        // An explicitly supplied Context wins; otherwise the WebView's own Context is used, and
        // with neither an IllegalStateException is thrown.
        if (context.context != null) {
            return context.context;
        }

        if (context.webView == null) {
            throw new IllegalStateException(decode("").intern());
        }
        return context.webView.getContext();
    }

    @Override
    protected String getUrl() {
        // Requires init to have stored a WebView first.
        return webView.getUrl();
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    @Override
    protected void init(BridgeContext context) {
        webView = context.webView;
        bridgeName = context.jsObjectName;
        // addJavascriptInterface is only called from API 17 on, where only methods marked
        // @JavascriptInterface are reachable from JavaScript, and not when the context disables
        // it.
        if (Build.VERSION.SDK_INT >= 17 && !context.disableJsInterface) {
            assert webView != null;
            webView.addJavascriptInterface(this, bridgeName);
        }
    }

    @Override
    @JavascriptInterface
    public void invokeMethod(String msg) {
        super.invokeMethod(msg);
    }

    @Override
    protected void dispatchJs(String methodName) {
        String script = decode("").intern()
                + bridgeName
                + decode("").intern()
                + methodName
                + decode("").intern();
        runScript(methodName, script);
    }

    @Override
    protected void dispatch(String methodName, JsMessage msg) {
        // Messages without a callback name go to the base class; otherwise the callback name is
        // placed into a format string twice, around the method name.
        if (msg == null || TextUtils.isEmpty(msg.callbackName)) {
            super.dispatch(methodName, msg);
        } else {
            String script = msg.callbackName;
            String jsCall =
                    String.format(decode("").intern(), script, methodName, script);
            runScript(methodName, jsCall);
        }
    }

    private void runScript(String method, final String script) {
        // Checked here and again inside the Runnable, since release can happen between posting and
        // running.
        if (released) {
            return;
        }
        if (TextUtils.isEmpty(script)) {
            return;
        }
        Runnable rr = new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                // evaluateJavascript exists from API 19; earlier versions run the script through
                // loadUrl.
                if (Build.VERSION.SDK_INT >= 19) {
                    BridgeLog.debug(decode("").intern() + script);
                    webView.evaluateJavascript(script, null);
                } else {
                    BridgeLog.debug(decode("").intern() + script);
                    webView.loadUrl(script);
                }
            }

            // String decoder: XOR with a per-position key, every fourth char inverted
            private static String decode(String s) {
                StringBuilder builder = new StringBuilder();
                char[] chars = s.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    switch (i % 4) {
                        case 0:
                            builder.append((char) (chars[i] ^ 0x413dc));
                            break;
                        case 1:
                            builder.append((char) (chars[i] ^ 0x586506a5));
                            break;
                        case 2:
                            builder.append((char) (chars[i] ^ 0x77c8dfc3));
                            break;
                        default:
                            builder.append((char) ~chars[i]);
                            break;
                    }
                }
                return builder.toString();
            }
        };
        // WebView must be used on the main thread, so calls from other threads are posted to
        // mainHandler and main-thread calls run at once.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            BridgeLog.debug(decode("").intern() + script);
            mainHandler.post(rr);
        } else {
            rr.run();
        }
    }

    // String decoder: XOR with a per-position key, every fourth char inverted
    private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x511f1));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x59ed537c));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0xe1830c2e));
                    break;
                default:
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
