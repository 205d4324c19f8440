/*
 * Holds the identity a client presents: app key, device id, token, region and user agent. The
 * values are collected through the nested Builder, whose build() hands the builder to the
 * constructor, which copies each field. The fields of the result are public and can still be
 * reassigned after construction.
 */
package com.umeng.download.pro;

public class ClientInfo {
    /**
     * The empty default never survives construction, because the constructor overwrites it with
     * the builder's value, so userAgent is null when setUserAgent was not called.
     */
    public String userAgent = "";
    public String token;
    public String region;
    public String appKey;
    public String deviceId;

    public ClientInfo(Builder builder) {
        appKey = builder.appKey;
        userAgent = builder.userAgent;
        deviceId = builder.deviceId;
        token = builder.token;
        region = builder.region;
    }

    /**
     * Each setter stores its argument and returns the same builder for chaining, and a field left
     * unset reaches ClientInfo as null.
     */
    public static class Builder {
        private String token;
        private String region;
        private String appKey;
        private String deviceId;
        private String userAgent;

        public Builder setToken(String token) {
            this.token = token;
            return this;
        }

        public Builder setRegion(String region) {
            this.region = region;
            return this;
        }

        public Builder setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public ClientInfo build() {
            return new ClientInfo(this);
        }
    }
}
