/*
 * Its fields are public and are set directly. The request parts headers, local, deployment and
 * custom are held as strings.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.statistic.model;

import java.util.Map;

/** A failed update check: what was asked and what the server answered. */
public class ErrorRecord {

    public String deviceId;
    public int errorCode;
    public String errorMessage;
    public String errorType;
    public String headers;
    public String local;
    public String deployment;
    public String custom;
    public String groupName;
    public String accessKey;
    public String channel;
    public String extra;

    /**
     * Writes each header as "name: value" and a newline, in the map's iteration order. For
     * example, {a=1} gives "a: 1" and a newline. A null map gives null and an empty map gives an
     * empty string.
     */
    public static String formatHeaders(Map<String, String> headers) {
        if (headers == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            text.append(header.getKey()).append(": ").append(header.getValue()).append('\n');
        }
        return text.toString();
    }
}
