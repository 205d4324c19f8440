package com.bytedance.sdk.openadsdk.core.data;

/** An ad's deep link: the URL that opens its app, and where to go when that fails (type 1: the fallback URL). */
public class DeepLink {
    private String openUrl;
    private String fallbackUrl;
    private int fallbackType;

    public String getOpenUrl() {
        return openUrl;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }

    public String getFallbackUrl() {
        return fallbackUrl;
    }

    public void setFallbackUrl(String fallbackUrl) {
        this.fallbackUrl = fallbackUrl;
    }

    public int getFallbackType() {
        return fallbackType;
    }

    public void setFallbackType(int fallbackType) {
        this.fallbackType = fallbackType;
    }
}
