/*
 * Declares the single call used to hand a finished statistic event, made of a name and a JSON
 * body, to an outside reporter. With one abstract method it can be implemented by a lambda. The
 * private static helper needs Java 9 or later, since interfaces allow private methods only from
 * that version on.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.statistic;

import org.json.JSONObject;

/**
 * Method interface for real statistic report.
 */
public interface StatisticReporter {
    /**
     * Gets the event name and a JSON payload; the interface does not say how or where the event is
     * delivered.
     */
    void reportEvent(String eventName, JSONObject jsonData);

    // Undoes a per-position character mask.
    private static String decodeText(String str) {
        StringBuilder sb = new StringBuilder();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (charArray[i] ^ 0x3eed1));
                    break;
                case 1:
                    sb.append((char) (charArray[i] ^ 0x58570224));
                    break;
                case 2:
                    sb.append((char) (charArray[i] ^ 0x43542f80));
                    break;
                default:
                    sb.append((char) (~charArray[i]));
                    break;
            }
        }
        return sb.toString();
    }
}
