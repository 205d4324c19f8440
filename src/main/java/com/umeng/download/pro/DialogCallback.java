/*
 * Receives the outcome of ReserveWifiDialog: each call to its dismiss invokes onConfirmed when the
 * confirm view was clicked and onCancelled otherwise.
 */
package com.umeng.download.pro;

/**
 * 预约下载提示框回调
 */
public interface DialogCallback {

    void onConfirmed();

    void onCancelled();

    // 字符串解码
    private static String decryptString(String str) {
        // Maps each char by position modulo 4, with an XOR constant for three positions and a
        // bitwise NOT for the fourth.
        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    result.append((char) (chars[i] ^ 0x41bd8));
                    break;
                case 1:
                    result.append((char) (chars[i] ^ 0x5865eff8));
                    break;
                case 2:
                    result.append((char) (chars[i] ^ 0x781d61e4));
                    break;
                default:
                    result.append((char) ~chars[i]);
                    break;
            }
        }
        return result.toString();
    }
}
