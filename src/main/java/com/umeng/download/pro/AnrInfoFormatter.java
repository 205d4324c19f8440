/*
 * Builds one text report from an Android ActivityManager.ProcessErrorStateInfo record by joining
 * its condition, process name, pid, uid, tag, short message and long message in that fixed order.
 * Each field sits between a leading and a trailing label string that the private decoder produces
 * at run time, and a prefix and an end string from the same decoder frame the whole report.
 */
package com.umeng.download.pro;

import android.app.ActivityManager;

public class AnrInfoFormatter {
    /**
     * Precondition: e must be non-null, because every field access dereferences it. Java string
     * concatenation appends a null tag, shortMsg or longMsg as the text "null", and appends pid
     * and uid in decimal.
     */
    static String describeError(ActivityManager.ProcessErrorStateInfo e) {
        String prefix = xorDecodeInfo("").intern();

        String contentCond = xorDecodeInfo("").intern() + e.condition + xorDecodeInfo("").intern();
        String contentProc = xorDecodeInfo("").intern() + e.processName + xorDecodeInfo("").intern();
        String contentPid = xorDecodeInfo("").intern() + e.pid + xorDecodeInfo("").intern();
        String contentUid = xorDecodeInfo("").intern() + e.uid + xorDecodeInfo("").intern();
        String contentTag = xorDecodeInfo("").intern() + e.tag + xorDecodeInfo("").intern();
        String contentShortMsg = xorDecodeInfo("").intern() + e.shortMsg + xorDecodeInfo("").intern();
        String contentLongMsg = xorDecodeInfo("").intern() + e.longMsg + xorDecodeInfo("").intern();

        String endfix = xorDecodeInfo("").intern();

        return prefix +
                contentCond + contentProc + contentPid + contentUid + contentTag + contentShortMsg + contentLongMsg
                + endfix;
    }

    // Decodes an obfuscated string literal.
    private static String xorDecodeInfo(String content) {
        final int intKey = 0x2d2d6;
        final int intValue = 0x56cb6d04;
        final int intK = 0xe0dffd83;
        int mode = 0;
        StringBuilder builder = new StringBuilder();
        char[] in = content.toCharArray();
        int len = in.length;
        // Positions cycle through 0, 1, 2 and 3. The first three XOR the character with a fixed
        // int and the cast keeps only the low 16 bits. The fourth takes the bitwise complement. An
        // input of length 5 uses position classes 0, 1, 2, 3, 0, so the output is as long as the
        // input.
        for (int i = 0; i < len; i++) {
            mode = i % 4;
            switch (mode) {
                case 0: {
                    builder.append((char) (in[i] ^ intKey));
                    break;
                }
                case 1: {
                    builder.append((char) (in[i] ^ intValue));
                    break;
                }
                case 2: {
                    builder.append((char) (in[i] ^ intK));
                    break;
                }
                default: {
                    builder.append((char) ~in[i]);
                    break;
                }
            }
        }
        return builder.toString();
    }
}
