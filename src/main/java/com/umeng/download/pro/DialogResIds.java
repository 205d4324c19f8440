/*
 * Supplies the layout and the confirm and cancel view ids that ReserveWifiDialog inflates and
 * binds; the dialog implements it with built-in defaults and forwards each call to a supplied
 * instance when one is given.
 */
package com.umeng.download.pro;

public interface DialogResIds {

    /**
     * The layout must contain both ids below, since listeners are set on them without null checks.
     */
    int getTextResId();

    int getConfirmId();

    int getCancelId();

    // 字符串解码
    private static String decryptString(String str) {
        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    result.append((char) (chars[i] ^ 0x414f7));
                    break;
                case 1:
                    result.append((char) (chars[i] ^ 0x586511c2));
                    break;
                case 2:
                    result.append((char) (chars[i] ^ 0x77ca35f4));
                    break;
                default:
                    result.append((char) ~chars[i]);
                    break;
            }
        }
        return result.toString();
    }
}
