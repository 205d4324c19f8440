/*
 * Abstract base for the buffer output streams that adds nothing to OutputStream, so subclasses
 * such as BufferOutputStream must still implement write(int) and may override the array writes,
 * flush and close.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.buffer.stream;

import java.io.OutputStream;

public abstract class BufferOutputStreamBase extends OutputStream {
    private static String decode(String str) {
        StringBuilder decodeStr = new StringBuilder();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 1:
                    decodeStr.append((char) (charArray[i] ^ 0x587f7eeb));
                    break;
                case 2:
                    decodeStr.append((char) (charArray[i] ^ 0xb8d7149c));
                    break;
                case 3:
                    decodeStr.append((char) (charArray[i] ^ -1));
                    break;
                default:
                    decodeStr.append((char) (charArray[i] ^ 0x4553d));
                    break;
            }
        }
        return decodeStr.toString();
    }
}
