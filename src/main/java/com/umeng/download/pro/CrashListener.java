/*
 * Lets code react to a crash that the handler's filter accepted: each listener registered with the
 * event hub gets the crash type, the stack trace as text and the thread, and the caller catches
 * any exception a listener throws.
 */
package com.umeng.download.pro;

public interface CrashListener {
    /**
     * 当Crash发生时的回调接口，继承此接口并注册Listener实现灵活的後续处理。
     * @param type 埋点的类型，具体含义见EventType。
     * @param content 事件发生时附带的内容。
     * @param thread 发生crash的线程。
     */
    void onCrash(EventType type, String content, Thread thread);

    /**
     * Per-char XOR mapping keyed on index mod 4.
     */
    private static String decode(String encoded) {
        StringBuilder sb = new StringBuilder();
        char[] charArray = encoded.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (charArray[i] ^ 0x186e7));
                    break;
                case 1:
                    sb.append((char) (charArray[i] ^ 0x56586b79));
                    break;
                case 2:
                    sb.append((char) (charArray[i] ^ 0xeb1c80e3));
                    break;
                default:
                    sb.append((char) (charArray[i] ^ ~0));
                    break;
            }
        }
        return sb.toString();
    }
}
