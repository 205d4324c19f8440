/*
 * Sums duration, size and count for one key and keeps its first and last times, type, source and
 * error code. It reports averages as JSON. Callers grow the totals through addDuration, addSize
 * and addCount, and move the times through the setters. toJson divides both totals by count, so
 * count has to be raised along with them for the averages to mean anything. Nothing here is
 * synchronized.
 */
package com.bytedance.sdk.openadsdk.stats;

import org.json.JSONException;
import org.json.JSONObject;

public class StatAggregate {

    private final String key;
    private int type = 0;
    private int source = 0;
    /**
     * The constructor does not take this, so it stays 0 until setErrorCode is called.
     */
    private int errorCode;
    private long firstTime = 0;
    private long totalDuration = 0;
    private long lastTime = 0;
    private long totalSize = 0;
    private int count = 0;

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public StatAggregate(String key, int type, int source, long firstTime, long totalDuration, long lastTime, long totalSize, int count) {
        this.key = key;
        this.type = type;
        this.source = source;
        this.firstTime = firstTime;
        this.totalDuration = totalDuration;
        this.lastTime = lastTime;
        this.totalSize = totalSize;
        this.count = count;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Returning null for a count of zero or less also keeps the two averages below from
            // dividing by zero.
            if (count <= 0) {
                return null;
            }
            jsonObject.put(decodeString("").intern(), key);
            jsonObject.put(decodeString("").intern(), type);
            jsonObject.put(decodeString("").intern(), source);
            jsonObject.put(decodeString("").intern(), errorCode);
            jsonObject.put(decodeString("").intern(), firstTime);
            // Writes the mean duration, not the total, worked out in float and truncated toward
            // zero. For example, totalDuration 1000 with count 3 gives 333.33f, which becomes 333.
            jsonObject.put(decodeString("").intern(), (long) (totalDuration * 1.0f / count));
            jsonObject.put(decodeString("").intern(), lastTime);
            // Mean size, found the same way as the duration: totalSize 10 with count 4 gives 2.5f,
            // which becomes 2.
            jsonObject.put(decodeString("").intern(), (long) (totalSize * 1.0f / count));
            jsonObject.put(decodeString("").intern(), count);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Does not touch count, so each recorded sample also needs a matching addCount call.
     */
    public void addDuration(long duration) {
        this.totalDuration += duration;
    }

    public long getFirstTime() {
        return firstTime;
    }

    public void addSize(long size) {
        this.totalSize += size;
    }

    public int getCount() {
        return this.count;
    }

    public void addCount(int count) {
        this.count += count;
    }

    public String getKey() {
        return key;
    }

    public void setFirstTime(long firstTime) {
        this.firstTime = firstTime;
    }

    public long getLastTime() {
        return lastTime;
    }

    /**
     * Uses the same index-modulo-4 char mapping as the other stats classes, with its own three XOR
     * constants.
     */
    private static String decodeString(String inputString) {
        StringBuilder decodeStringBuilder = new StringBuilder();
        char[] encryptedChars = inputString.toCharArray();
        for (int i = 0; i < encryptedChars.length; i++) {
            switch (i % 4) {
                case 0:
                    decodeStringBuilder.append((char) (encryptedChars[i] ^ 0x52b16));
                    break;
                case 1:
                    decodeStringBuilder.append((char) (encryptedChars[i] ^ 0x59f01fbe));
                    break;
                case 2:
                    decodeStringBuilder.append((char) (encryptedChars[i] ^ 0xe4d1f79b));
                    break;
                default:
                    decodeStringBuilder.append((char) (~encryptedChars[i]));
                    break;
            }
        }
        return decodeStringBuilder.toString();
    }
}
