package com.umeng.download.pro;

import java.io.IOException;

/**
 * Reads a response stream buffer by buffer: read() gives the next buffer, recycle(ReadBuffer) hands a used one
 * back, close() closes.
 */
public interface BufferReader {
    ReadBuffer read() throws IOException, InterruptedException;

    void recycle(ReadBuffer buffer);

    void close();
}
