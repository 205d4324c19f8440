/*
 * Callback type for reporting a failure as an integer code plus a message; implementers supply
 * onError, and the private static string helper stays internal to the interface.
 */
package com.bytedance.sdk.openadsdk.info;

public interface ErrorCallback {
    // Decodes a string by XOR-ing each char with a key chosen by its position.
    private static String xorChars(String s) {
        final StringBuilder sb = new StringBuilder();
        char c;
        final char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            c = chars[i];
            switch (i % 4) {
                case 0:
                    sb.append((char) (c ^ 0x280ef));
                    break;
                case 1:
                    sb.append((char) (c ^ 0x56aeca03));
                    break;
                case 2:
                    sb.append((char) (c ^ 0x78e5f689));
                    break;
                default:
                    sb.append((char) (~c));
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * The only abstract method, so implementations can be written as lambdas.
     */
    void onError(int code, String message);
}
