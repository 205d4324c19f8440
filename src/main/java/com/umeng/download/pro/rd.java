package com.umeng.download.pro;

/**
 * The User-Agent that app downloads send when their headers name none: the platform's HTTP agent.
 */
public final class rd {
    public static final String a = System.getProperty("http.agent", "");

    private rd() {
    }
}
