package com.bytedance.sdk.openadsdk.proxy;

/**
 * 任务
 */
interface RunnableTask extends Runnable {

    /**
     * 还原混淆的字符串
     */
    private static String decode(final String str) {
        StringBuilder buf = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    buf.append((char) (chars[i] ^ 0x3ba72));
                    break;
                case 1:
                    buf.append((char) (chars[i] ^ 0x58477e66));
                    break;
                case 2:
                    buf.append((char) (chars[i] ^ 0xe5cb8a8));
                    break;
                default:
                    buf.append((char) ~chars[i]);
                    break;
            }
        }
        return buf.toString();
    }
}
