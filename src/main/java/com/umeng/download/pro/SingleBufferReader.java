/*
 * Each read fills the same ReadBuffer again.
 */
package com.umeng.download.pro;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the stream on the caller's thread into one reused buffer.
 */
public class SingleBufferReader implements BufferReader {
    private final InputStream in;
    private final ReadBuffer buffer;

    public SingleBufferReader(InputStream in, int bufferSize) {
        this.in = in;
        this.buffer = new ReadBuffer(bufferSize);
    }

    @Override
    public ReadBuffer read() throws IOException {
        // At end of stream InputStream.read gives -1, so length becomes -1. Each call overwrites
        // the previous data, so a caller must finish with one buffer before reading again.
        buffer.length = in.read(buffer.data);
        return buffer;
    }

    @Override
    public void recycle(ReadBuffer used) {
    }

    @Override
    public void close() {
        DownloadUtils2.closeQuietly(in);
    }
}
