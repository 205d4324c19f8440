package com.bytedance.sdk.openadsdk.preload.geckox.buffer;

import java.io.File;
import java.io.IOException;

/**
 * Bytes of a package being downloaded or read, with a position that reads and writes move on.
 */
public interface Buffer {

    int read() throws IOException;

    int read(byte[] bytes) throws IOException;

    int read(byte[] bytes, int offset, int length) throws IOException;

    long skip(long count) throws IOException;

    void seek(long position) throws IOException;

    long position() throws IOException;

    long size() throws IOException;

    void write(int b) throws IOException;

    void write(byte[] bytes) throws IOException;

    void write(byte[] bytes, int offset, int length) throws IOException;

    void flush() throws IOException;

    File getFile();

    void close();
}
