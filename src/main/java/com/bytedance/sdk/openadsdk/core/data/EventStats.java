/*
 * A mutable record of one event's identifiers and counters: name, id, type, value, and success,
 * retry and send counts. It is filled through setters and turned into JSON by toJson. The type
 * field can be read back only through its getter and is not part of the JSON.
 */
package com.bytedance.sdk.openadsdk.core.data;

import com.bytedance.sdk.openadsdk.utils.LogUtils;

import org.json.JSONObject;

public class EventStats {
    private String eventName;
    private String eventId;
    private String eventType;
    private String eventValue;
    /**
     * The three counters default to 0 and are never checked for negative values.
     */
    private int successCount;
    private int retryCount;
    private int sendCount;

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getEventType() {
        return eventType;
    }

    /**
     * Writes six entries in a fixed order (id, success count, retry count, name, value, send
     * count), reading each through its getter. A failure is logged through LogUtils.debug and the
     * object built so far is returned, so the result is never null. Because JSONObject.put with a
     * null value removes the key instead of storing null, an unset name, id or value produces no
     * entry.
     */
    public JSONObject toJson() {
        JSONObject st = new JSONObject();
        try {
            st.put(decodeKey("").intern(), getEventId());
            st.put(decodeKey("").intern(), getSuccessCount());
            st.put(decodeKey("").intern(), getRetryCount());
            st.put(decodeKey("").intern(), getEventName());
            st.put(decodeKey("").intern(), getEventValue());
            st.put(decodeKey("").intern(), getSendCount());
        } catch (Exception e) {
            LogUtils.debug(e.toString());
        }
        return st;
    }

    public String getEventValue() {
        return eventValue;
    }

    public void setEventValue(String eventValue) {
        this.eventValue = eventValue;
    }

    public int getSuccessCount() {
        return successCount;
    }

    public void setSuccessCount(int successCount) {
        this.successCount = successCount;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getSendCount() {
        return sendCount;
    }

    public void setSendCount(int sendCount) {
        this.sendCount = sendCount;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    // Reverses the per-position XOR masking applied to obfuscated strings.
    private static String decodeKey(String src) {
        // Transforms by index modulo 4 with this class's own three XOR constants, each cut to 16
        // bits by the char cast, and a complement at index 3.
        StringBuilder builder = new StringBuilder();
        char[] chars = src.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x55182));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x59fe3020));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0x1829f26e));
                    break;
                default:
                    builder.append((char) (~ chars[i]));
                    break;
            }
        }
        return builder.toString();
    }
}
