/*
 * Unchecked exception that carries a message and an underlying cause. Because it extends
 * RuntimeException, methods can throw it without declaring it, and callers are not forced to catch
 * it.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.exception;

public class GeckoException extends RuntimeException {
    /**
     * This is the only constructor, so every instance is created with both a message argument and
     * a cause argument. RuntimeException accepts null for either.
     */
    public GeckoException(String str, Throwable cause) {
        super(str, cause);
    }

    private static String decode(String str) {
        StringBuilder decodeStr = new StringBuilder();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 1:
                    decodeStr.append((char) (charArray[i] ^ 0x5838f666));
                    break;
                case 2:
                    decodeStr.append((char) (charArray[i] ^ 0xdada6077));
                    break;
                case 3:
                    decodeStr.append((char) (charArray[i] ^ -1));
                    break;
                default:
                    decodeStr.append((char) (charArray[i] ^ 0x38fe8));
                    break;
            }
        }
        return decodeStr.toString();
    }
}
