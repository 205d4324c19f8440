/*
 * Writes download bytes into a local file through a buffered stream that wraps the descriptor of a
 * RandomAccessFile. As a result, seek and setLength on the random-access file and writes through
 * the buffer act on one open file and one shared position. Buffered bytes reach the file only when
 * flushed, so callers should flush before seeking, or pending bytes land at the new position.
 * flushAndSync then forces written data to storage, and close releases both objects.
 */
package com.umeng.download.pro;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ChunkFileWriter implements Closeable {

    private FileDescriptor fileDescriptor;
    private BufferedOutputStream outputStream;
    private RandomAccessFile randomAccessFile;

    public ChunkFileWriter(File savePath, int expectedMaxBufferLen) throws DownloadException{
        try {
            randomAccessFile = new RandomAccessFile(savePath, unscrambleText("").intern());
            fileDescriptor = randomAccessFile.getFD();
            // A non-positive hint skips the clamp and uses BufferedOutputStream's default size;
            // otherwise a hint of 4096 becomes 8192 and a hint of 200000 becomes 131072.
            if (expectedMaxBufferLen > 0) {
                // buffer size is kept between 8 KB and 128 KB
                if (expectedMaxBufferLen < 8192) {
                    expectedMaxBufferLen = 8192;
                } else if (expectedMaxBufferLen > 1024 * 128) {
                    expectedMaxBufferLen = 1024 * 128;
                }
                // The stream reuses the random-access file's descriptor rather than opening the
                // path again, which is what keeps the two sharing one position.
                outputStream = new BufferedOutputStream(new FileOutputStream(randomAccessFile.getFD()), expectedMaxBufferLen);
            } else {
                outputStream = new BufferedOutputStream(new FileOutputStream(randomAccessFile.getFD()));
            }
        } catch (IOException e) {
            // Any IOException while opening the file or taking its descriptor surfaces as
            // DownloadException code 1039 with the IOException as cause.
            throw new DownloadException(1039, e);
        }
    }

    @Override
    public void close() throws IOException {
        DownloadUtils2.closeQuietly(randomAccessFile, outputStream);
    }

    /**
     * Flush must come first: sync covers only bytes already handed to the descriptor, so syncing
     * before flushing would leave the buffer's contents out.
     */
    public void flushAndSync() throws IOException {
        if (outputStream != null) {
            outputStream.flush();
        }
        if (fileDescriptor != null) {
            fileDescriptor.sync();
        }
    }

    /**
     * Bytes go into the buffer and are on the file only after a flush, a full buffer or
     * flushAndSync.
     */
    public void write(byte[] b, int off, int len) throws IOException {
        outputStream.write(b, off, len);
    }

    public void setLength(long newLength) throws IOException {
        randomAccessFile.setLength(newLength);
    }

    public void seek(long pos) throws IOException {
        randomAccessFile.seek(pos);
    }

    /**
     * Maps each char by its index modulo 4: three positions are XORed with a constant and cast
     * back to 16 bits, and the fourth is bitwise-complemented.
     */
    private static String unscrambleText(String input) {
        StringBuilder result = new StringBuilder();
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            switch (i % 4) {
                case 0:
                    result.append((char) (c ^ 0x4de1b));
                    break;
                case 1:
                    result.append((char) (c ^ 0x59d44ab8));
                    break;
                case 2:
                    result.append((char) (c ^ 0xa0ff0934));
                    break;
                default:
                    result.append((char) (~c));
                    break;
            }
        }
        return result.toString();
    }
}
