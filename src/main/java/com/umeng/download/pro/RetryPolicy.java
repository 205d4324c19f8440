package com.umeng.download.pro;

/** How long a request waits for each attempt, how often it is tried again and how the wait grows. */
public class RetryPolicy {

    private int timeoutMs;
    private int maxRetries;
    private final float backoffMultiplier;

    public RetryPolicy() {
        this(2500, 1, 1f);
    }

    public RetryPolicy(int timeoutMs, int maxRetries, float backoffMultiplier) {
        this.timeoutMs = timeoutMs;
        this.maxRetries = maxRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    public RetryPolicy setTimeout(int timeoutMs) {
        this.timeoutMs = timeoutMs;
        return this;
    }

    public RetryPolicy setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
        return this;
    }

    public int getTimeout() {
        return timeoutMs;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    /** The timeout of the attempt after {@code attempt} failed ones. */
    int timeoutFor(int attempt) {
        float timeout = timeoutMs;
        for (int i = 0; i < attempt; i++) {
            timeout += timeout * backoffMultiplier;
        }
        return (int) timeout;
    }
}
