package com.umeng.download.pro;

/**
 * The User-Agent that app downloads send when their headers name none: the platform's HTTP agent.
 */
public final class DefaultUserAgent {
    public static final String VALUE = System.getProperty("http.agent", "");

    private DefaultUserAgent() {
    }
}
