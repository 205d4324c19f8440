package com.bytedance.sdk.openadsdk.webrule;

import android.content.Context;
import android.webkit.WebView;

/** What a bridge is made over: the WebView, the name of its object in the page, and its rules. */
public class BridgeContext {

    public Context context;
    public WebView webView;
    public String jsObjectName;
    public boolean disableJsInterface;
    /** The namespace of URL rules that the page's calls are checked against. */
    public String ruleNamespace;
    public RuleConfig ruleConfig;
    /** Hosts whose pages may call every method. */
    public java.util.Set<String> trustedHosts = new java.util.HashSet<>();
}
