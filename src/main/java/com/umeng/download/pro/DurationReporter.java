/*
 * Reports a timing event when the feature is switched on for a session's source type and the
 * measured span exceeds a threshold. A lazily created shared instance reads both values from
 * SettingsProvider for that source type, builds a JSON payload and hands it to
 * DownloadEventReporter.
 */
package com.umeng.download.pro;

import org.json.JSONException;
import org.json.JSONObject;

public class DurationReporter {
    private static volatile DurationReporter instance;

    /**
     * Double-checked locking on a volatile field. The lock is taken on InstalledAppMatcher.class,
     * so it is shared with any code that locks that class.
     */
    public static DurationReporter getInstance() {
        if (instance == null) {
            synchronized (InstalledAppMatcher.class) {
                if (instance == null) {
                    instance = new DurationReporter();
                }
            }
        }
        return instance;
    }

    private DurationReporter() {
    }

    /**
     * The span is start minus min. It is reported only when the per-source switch is nonzero, min
     * is positive and the span is greater than the threshold, which defaults to 500. Example: min
     * 1000 and start 1700 give 700, which is reported; min 0 is never reported.
     */
    public void reportDuration(int min, int start, SessionInfo2 info) {
        if (info == null) {
            return;
        }
        SettingsProvider sp = SettingsProvider.get(info.getSourceType());
        int isEnabled = sp.getInt(decode("").intern(), 0);
        if (isEnabled == 0) {
            return;
        }
        int duration = start - min;
        if (min > 0 && duration > sp.getInt(decode("").intern(), 500)) {
            JSONObject eventObject = new JSONObject();
            // A JSONException leaves a partly filled object, and that object is still reported.
            try {
                eventObject.put(decode("").intern(), duration);
                eventObject.put(decode("").intern(), start);
                eventObject.put(decode("").intern(), 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            DownloadEventReporter.getInstance().reportDefaultTagEvent(decode("").intern(), eventObject, info);
        }
    }

    // Decodes an encoded string literal.
    private static String decode(String str) {
        // Each char is transformed according to its position modulo 4: XOR with a constant
        // truncated to 16 bits for the first three positions, and complement for the fourth.
        StringBuilder sb = new StringBuilder();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (charArray[i] ^ 0x50df1));
                    break;
                case 1:
                    sb.append((char) (charArray[i] ^ 0x59ecdec6));
                    break;
                case 2:
                    sb.append((char) (charArray[i] ^ 0xe030dc2c));
                    break;
                default:
                    sb.append((char) ~charArray[i]);
                    break;
            }
        }
        return sb.toString();
    }
}
