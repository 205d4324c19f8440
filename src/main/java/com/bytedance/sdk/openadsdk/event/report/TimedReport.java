/*
 * Adds start and end times to a BaseReport. Declaring itself as T makes inherited setters return
 * TimedReport, and toJson() appends both times after the base fields.
 */
package com.bytedance.sdk.openadsdk.event.report;

import org.json.JSONObject;

public class TimedReport extends BaseReport<TimedReport> {

    private long startTime;

    private long endTime;

    @Override
    public JSONObject toJson() {
        JSONObject obj = super.toJson();
        try {
            // Both times are written even when 0, unlike the base timestamp. If the first put
            // throws, the end time is skipped and the base JSON is returned unchanged.
            obj.put(decodeString16("").intern(), startTime);
            obj.put(decodeString16("").intern(), endTime);
        } catch (Exception ignored) {

        }
        return obj;
    }

    /**
     * Returns this directly, without self(), since this class fixes T to itself.
     */
    public TimedReport setEndTime(long endTime) {
        this.endTime = endTime;
        return this;
    }

    public TimedReport setStartTime(long startTime) {
        this.startTime = startTime;
        return this;
    }

    // Undoes the per-character XOR obfuscation of string literals
        private static String decodeString16(String encodedString) {
        StringBuilder s = new StringBuilder();
        char[] chars = encodedString.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    s.append((char) (chars[i] ^ 0x38a4c));
                    break;
                case 1:
                    s.append((char) (chars[i] ^ 0x583872a0));
                    break;
                case 2:
                    s.append((char) (chars[i] ^ 0xd9866325));
                    break;
                default:
                    s.append((char) (~chars[i]));
            }
        }
        return s.toString();
    }
}
