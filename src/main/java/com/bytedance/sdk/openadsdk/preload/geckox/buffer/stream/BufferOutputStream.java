/*
 * Adapts a Buffer to the OutputStream API. Each write overload passes its bytes directly to the
 * buffer, which holds the written data and its own position. Nothing is cached in this stream, so
 * flush has nothing to push, and close leaves the buffer open for later reads.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.buffer.stream;

import com.bytedance.sdk.openadsdk.preload.geckox.buffer.Buffer;

import java.io.IOException;

public class BufferOutputStream extends BufferOutputStreamBase {
    private Buffer buffer;

    public BufferOutputStream(Buffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public void write(byte[] bytes, int offset, int length) throws IOException {
        this.buffer.write(bytes, offset, length);
    }

    @Override
    public void flush() throws IOException {
    }

    @Override
    public void close() throws IOException {
        // close goes through flush, so a subclass that overrides flush still gets its final flush
        // when the stream is closed.
        flush();
    }

    @Override
    public void write(byte[] bytes) throws IOException {
        this.buffer.write(bytes);
    }

    @Override
    public void write(int b) throws IOException {
        this.buffer.write(b);
    }

    private static String decode(String str) {
        StringBuilder decodeStr = new StringBuilder();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 1:
                    decodeStr.append((char) (charArray[i] ^ 0x56c99b25));
                    break;
                case 2:
                    decodeStr.append((char) (charArray[i] ^ 0xdf0f61ed));
                    break;
                case 3:
                    decodeStr.append((char) (charArray[i] ^ -1));
                    break;
                default:
                    decodeStr.append((char) (charArray[i] ^ 0x2c312));
                    break;
            }
        }
        return decodeStr.toString();
    }
}
