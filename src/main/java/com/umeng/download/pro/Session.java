/*
 * Mutable holder for a user id, session key and device id, which can be set through the
 * three-argument constructor or through setters. A name, a timestamp and a long value are filled
 * only by setters. Only the user id can be read back, through getUserId().
 */
package com.umeng.download.pro;

public class Session {
    private String sessionKey;
    private long timestamp;
    private long extValue;
    private String userId;
    private String name;
    private String deviceId;

    public Session(String userId, String sessionKey, String deviceId) {
        this.userId = userId;
        this.sessionKey = sessionKey;
        this.deviceId = deviceId;
    }

    /**
     * Leaves every field null or 0 until the setters run.
     */
    public Session() {

    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getUserId() {
        return userId;
    }


    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /** Keeps the ad's value with its deep link, as the model holds it. */
    public void setExtValue(long extValue) {
        this.extValue = extValue;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setName(String name) {
        this.name = name;
    }
}
