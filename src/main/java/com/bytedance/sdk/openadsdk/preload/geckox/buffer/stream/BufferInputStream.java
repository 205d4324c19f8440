/*
 * Adapts a Buffer to the InputStream API so that byte-stream consumers can read from it. Every
 * read and skip goes straight to the buffer, which keeps its own position, so the only read state
 * this stream holds is the saved mark. Mark records the buffer's position and reset seeks back to
 * it. Available reports the bytes between that position and the buffer's size. Closing does
 * nothing, so the buffer stays usable afterwards.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.buffer.stream;

import com.bytedance.sdk.openadsdk.preload.geckox.buffer.Buffer;

import java.io.IOException;
import java.io.InputStream;

public class BufferInputStream extends InputStream {
    private Buffer buffer;
    /**
     * Position saved by mark; it stays 0 until mark is first called.
     */
    private long markPosition;

    public BufferInputStream(Buffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public synchronized void mark(int readLimit) {
        // The current position is what reset seeks to; the buffer keeps every byte, so the read
        // limit doesn't matter. Before any mark, reset seeks to 0.
        try {
            this.markPosition = this.buffer.position();
        } catch (IOException e) {
            // mark cannot throw a checked exception, so a failure reading the position is rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
    }

    @Override
    public int available() throws IOException {
        long remain = this.buffer.size() - this.buffer.position();
        // Clamp because available returns an int: 3,000,000,000 remaining bytes are reported as
        // 2147483647 rather than wrapping to a negative count.
        if (remain > 2147483647L) {
            return Integer.MAX_VALUE;
        }
        return (int) remain;
    }

    @Override
    public synchronized void reset() throws IOException {
        this.buffer.seek(this.markPosition);
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    @Override
    public int read(byte[] bytes, int offset, int length) throws IOException {
        // The count and any end-of-stream result come from the buffer unchanged, so the buffer's
        // read contract is this stream's contract.
        return this.buffer.read(bytes, offset, length);
    }

    @Override
    public int read(byte[] b) throws IOException {
        return this.buffer.read(b);
    }

    @Override
    public int read() throws IOException {
        return this.buffer.read();
    }

    @Override
    public long skip(long count) throws IOException {
        // How far the skip gets and the count it returns are left entirely to the buffer.
        return this.buffer.skip(count);
    }

    @Override
    public void close() throws IOException {
    }

    private static String decode(String str) {
        StringBuilder decodeStr = new StringBuilder();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 1:
                    decodeStr.append((char) (charArray[i] ^ 0x56dae59d));
                    break;
                case 2:
                    decodeStr.append((char) (charArray[i] ^ 0x15d620ad));
                    break;
                case 3:
                    decodeStr.append((char) (charArray[i] ^ -1));
                    break;
                default:
                    decodeStr.append((char) (charArray[i] ^ 0x30612));
                    break;
            }
        }
        return decodeStr.toString();
    }
}
