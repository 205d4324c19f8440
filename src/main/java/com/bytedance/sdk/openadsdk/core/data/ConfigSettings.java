/*
 * A mutable set of integer settings whose defaults come from the field initializers. Each field
 * has a plain setter and getter, and nothing checks ranges, so any int written through a setter is
 * returned unchanged. Flags are stored as ints rather than booleans, so callers compare them with
 * numbers such as 1.
 */
package com.bytedance.sdk.openadsdk.core.data;

public class ConfigSettings {
    /**
     * Starts at 1, so a new object reports 1 until setEnabled changes it.
     */
    private int enabled = 1;
    /**
     * Defaults to -1 until setMaxCount is called; this class gives negative values no special
     * handling.
     */
    private int maxCount = -1;
    /**
     * Defaults to 300; this class fixes no unit for it.
     */
    private int requestTimeout = 300;
    private int skipTime = 0;
    private int cacheEnabled = 1;
    private int maxRetry = 1;
    private int loadTimeout = 1;
    private int downloadMode = 1;

    /**
     * These three modes default to 0 while downloadMode defaults to 1, so an object whose setters
     * were never called is not all zeros.
     */
    private int playMode = 0;
    private int splashMode = 0;
    private int showMode = 0;

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public int getEnabled() {
        return enabled;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setRequestTimeout(int requestTimeout) {
        this.requestTimeout = requestTimeout;
    }

    public int getRequestTimeout() {
        return requestTimeout;
    }

    public void setMaxRetry(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    public int getMaxRetry() {
        return maxRetry;
    }

    public void setSkipTime(int skipTime) {
        this.skipTime = skipTime;
    }

    public int getSkipTime() {
        return skipTime;
    }

    public void setLoadTimeout(int loadTimeout) {
        this.loadTimeout = loadTimeout;
    }

    public int getLoadTimeout() {
        return loadTimeout;
    }

    public void setDownloadMode(int downloadMode) {
        this.downloadMode = downloadMode;
    }

    public int getDownloadMode() {
        return downloadMode;
    }

    public void setCacheEnabled(int cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public int getCacheEnabled() {
        return cacheEnabled;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public int getPlayMode() {
        return playMode;
    }

    public void setSplashMode(int splashMode) {
        this.splashMode = splashMode;
    }

    public int getSplashMode() {
        return splashMode;
    }

    public void setShowMode(int showMode) {
        this.showMode = showMode;
    }

    public int getShowMode() {
        return showMode;
    }

    // Reverses the per-position XOR masking applied to obfuscated strings.
    private static String decodeKey(String src) {
        // Uses the same four-step cycle by index modulo 4 as the other helpers, but with this
        // class's own three XOR constants; the char cast drops all but the low 16 bits.
        StringBuilder builder = new StringBuilder();
        char[] chars = src.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x44dc3));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x587ee8a0));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0xb89f8cd4));
                    break;
                default:
                    builder.append((char) (~ chars[i]));
                    break;
            }
        }
        return builder.toString();
    }
}
