/*
 * Callback that gets the DownloadInfo along with an event name and JSON metadata; reportFailure
 * calls it through DownloadManager.getEventInterceptor when the report setting is 2 or 3.
 */
package com.umeng.download.pro;

import org.json.JSONObject;

public interface ReportListener {
    // Decodes an obfuscated string literal.
    private static String decodeText(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (cs[i] ^ 0x2acf7));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x56bd60e0));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0xad920663));
                    break;
                default:
                    builder.append((char) ~cs[i]);
                    break;
            }
        }
        return builder.toString();
    }

    /**
     * When both listeners fire, this gets the same JSONObject instance that onEvent got just
     * before, so changes made by the EventListener show up here.
     */
    void onReport(DownloadInfo info, String event, JSONObject metadata);
}
