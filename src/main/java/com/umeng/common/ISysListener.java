/*
 * Callback contract for app resume and pause events; the interface itself does not fix who calls
 * these methods or in what order.
 */
package com.umeng.common;

/**
 * @ClassName: ISysListener
 * @Description: android 系统的监听
 */
public interface ISysListener {

    public void onAppResume();

    public void onAppPause();

    /**
     * A private static method in an interface needs Java 9 or later; implementers can neither see
     * nor call it.
     */
    private static String decodeXorString(String str) {
        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    result.append((char) (chars[i] ^ 0x2dd43));
                    break;
                case 1:
                    result.append((char) (chars[i] ^ 0x56cc6fab));
                    break;
                case 2:
                    result.append((char) (chars[i] ^ 0xe25f3c89));
                    break;
                default:
                    result.append((char) ~chars[i]);
                    break;
            }
        }
        return result.toString();
    }
}
