/*
 * Contract between the crash handler and whatever acts on a crash: the handler asks shouldReport
 * first and calls onCrash, with the wall-clock time of the crash, only when it returns true.
 */
package com.umeng.download.pro;

public interface CrashCallback {

    // Called directly from the crash handler.
    void onCrash(long timestamp, Thread thread, Throwable ex);

    // return should report
    boolean shouldReport(Throwable ex);

    /**
     * Same per-char XOR mapping as the other helpers, with its own constants for index mod 4 of 0,
     * 1 and 2.
     */
    private static String decode(String encoded) {
        StringBuilder sb = new StringBuilder();
        char[] charArray = encoded.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (charArray[i] ^ 0x3cdf4));
                    break;
                case 1:
                    sb.append((char) (charArray[i] ^ 0x5849c43b));
                    break;
                case 2:
                    sb.append((char) (charArray[i] ^ 0x1175f110));
                    break;
                default:
                    sb.append((char) (charArray[i] ^ ~0));
                    break;
            }
        }
        return sb.toString();
    }
}
