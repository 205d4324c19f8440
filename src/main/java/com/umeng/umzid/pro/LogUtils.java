/*
 * Forwards debug and verbose messages, each with an optional JSON payload, to whatever
 * DownloadLogger AdConfig currently holds, and does nothing when none is set.
 */
package com.umeng.umzid.pro;

import android.util.Log;

import com.umeng.download.pro.AdConfig;

import org.json.JSONObject;

public class LogUtils {
    public static void logDebug(String tag, String message, JSONObject jsonObject) {
        // The logger is fetched on every call, so a logger that is set or cleared later takes
        // effect from the next message on.
        DownloadLogger logger = AdConfig.getLogger();
        if (logger != null){
            logger.log(Log.DEBUG, tag, message, jsonObject);
        }
    }

    public static void logVerbose(String tag, String message, JSONObject jsonObject) {
        DownloadLogger logger = AdConfig.getLogger();
        if (logger != null){
            logger.log(Log.VERBOSE, tag, message, jsonObject);
        }
    }

    /**
     * Decodes an obfuscated string constant.
     */
    private static String decode(String s) {
        // Maps each character by index modulo 4, XORing indexes 0 to 2 with this method's own
        // constants and inverting index 3; the char cast truncates each result to 16 bits.
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    {
                        builder.append((char) (cs[i] ^ 0x47b5a));
                        break;
                    }
                case 1:
                    {
                        builder.append((char) (cs[i] ^ 0x588d8e6b));
                        break;
                    }
                case 2:
                    {
                        builder.append((char) (cs[i] ^ 0xec257bde));
                        break;
                    }
                default:
                    {
                        builder.append((char) ~cs[i]);
                        break;
                    }
            }
        }
        return builder.toString();
    }
}
