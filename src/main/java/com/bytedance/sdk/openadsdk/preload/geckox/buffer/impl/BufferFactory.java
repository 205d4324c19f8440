/*
 * Makes file-backed Buffers. create first ensures that the file's parent directories exist, then
 * wraps the file in a RandomAccessFile opened read-write. All reads, writes, skips and seeks share
 * that file's single pointer. The context and expectedSize are accepted but not used.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.buffer.impl;

import android.content.Context;

import com.bytedance.sdk.openadsdk.preload.geckox.buffer.Buffer;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class BufferFactory {

    private BufferFactory() {
    }

    /** A buffer kept in the given file, which is created with its parent directories. */
    public static Buffer create(Context context, File file, long expectedSize) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            // The result of mkdirs is ignored; if the directory cannot be made, the
            // RandomAccessFile constructor throws FileNotFoundException instead.
            parent.mkdirs();
        }
        return new FileBuffer(file);
    }

    private static final class FileBuffer implements Buffer {
        private final File file;
        private final RandomAccessFile access;

        FileBuffer(File file) throws IOException {
            this.file = file;
            // Mode "rw" creates the file when it is missing and keeps any bytes already in it, so
            // writing less than the old length leaves the old tail in place.
            this.access = new RandomAccessFile(file, "rw");
        }

        @Override
        public int read() throws IOException {
            return access.read();
        }

        @Override
        public int read(byte[] bytes) throws IOException {
            return access.read(bytes);
        }

        @Override
        public int read(byte[] bytes, int offset, int length) throws IOException {
            return access.read(bytes, offset, length);
        }

        @Override
        public long skip(long count) throws IOException {
            // A negative count is treated as 0, and the target never passes the end of the file.
            // For example, with length 100 and the pointer at 90, skip(20) moves to 100 and
            // returns 10, while skip(-5) returns 0.
            long target = Math.min(access.length(), access.getFilePointer() + Math.max(0, count));
            long skipped = target - access.getFilePointer();
            access.seek(target);
            return skipped;
        }

        @Override
        public void seek(long position) throws IOException {
            access.seek(position);
        }

        @Override
        public long position() throws IOException {
            return access.getFilePointer();
        }

        @Override
        public long size() throws IOException {
            return access.length();
        }

        @Override
        public void write(int b) throws IOException {
            access.write(b);
        }

        @Override
        public void write(byte[] bytes) throws IOException {
            access.write(bytes);
        }

        @Override
        public void write(byte[] bytes, int offset, int length) throws IOException {
            access.write(bytes, offset, length);
        }

        @Override
        public void flush() throws IOException {
            // RandomAccessFile keeps no buffer of its own, so flushing means syncing the
            // descriptor, which forces the written bytes out to the storage device.
            access.getFD().sync();
        }

        @Override
        public File getFile() {
            return file;
        }

        @Override
        public void close() {
            // Errors while closing are swallowed by closeQuietly.
            IoUtils.closeQuietly(access);
        }
    }
}
