/*
 * Callback for a named event with JSON metadata; StatReporter.reportFailure gets one from
 * DownloadManager.getGlobalConfig and calls onEvent when the report setting is 1 or 3.
 */
package com.umeng.download.pro;

import org.json.JSONObject;

public interface EventListener {
    // Decodes an obfuscated string literal.
    private static String decodeText(String s) {
        // Uses the same position-keyed scheme as the other helpers, with its own three XOR
        // constants.
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (cs[i] ^ 0x1fcf5));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x5682b9be));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0xdd1f15e2));
                    break;
                default:
                    builder.append((char) ~cs[i]);
                    break;
            }
        }
        return builder.toString();
    }

    /**
     * Called inside reportFailure's catch-all try, so a throw here is printed there and also skips
     * the ReportListener dispatch that follows.
     */
    void onEvent(String event, JSONObject metadata);
}
