/*
 * Unchecked exception with the same shape as GeckoException. Neither class extends the other, so a
 * catch clause for one does not catch the other, and a handler meant for both must name both.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.exception;

public class GeckoRuntimeException extends RuntimeException {
    /**
     * This is the only constructor, so a message and a cause are always passed. RuntimeException
     * accepts null for either, and getCause returns whatever was given here.
     */
    public GeckoRuntimeException(String str, Throwable cause) {
        super(str, cause);
    }

    private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] c = s.toCharArray();
        for (int i = 0; i < c.length; ++i) {
            switch (i % 4) {
                case 0:
                    //noinspection MagicNumber
                    builder.append((char) (c[i] ^ 0x3a5c7));
                    break;
                case 1:
                    //noinspection MagicNumber
                    builder.append((char) (c[i] ^ 0x583ba19b));
                    break;
                case 2:
                    //noinspection MagicNumber
                    builder.append((char) (c[i] ^ 0xde259918));
                    break;
                default:
                    builder.append((char) ~c[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
