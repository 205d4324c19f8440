/*
 * A background thread takes an empty buffer from free, fills it from the stream and puts it on
 * filled; read hands filled buffers out in order and recycle puts them back on free. With capacity
 * buffers the thread runs at most that many ahead of the consumer and blocks when free is empty. A
 * read error or end of stream ends the thread after one last buffer with length -1.
 */
package com.umeng.download.pro;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Reads the stream ahead on its own thread into a pool of capacity buffers, so that reading and writing overlap.
 */
public class ReadAheadBufferReader implements BufferReader {
    private final InputStream in;
    private final BlockingQueue<ReadBuffer> free;
    private final BlockingQueue<ReadBuffer> filled;
    private final Thread reader;
    private volatile IOException error;
    private volatile boolean closed;

    public ReadAheadBufferReader(InputStream in, int bufferSize, int capacity) {
        this.in = in;
        free = new ArrayBlockingQueue<>(capacity);
        filled = new ArrayBlockingQueue<>(capacity);
        for (int i = 0; i < capacity; i++) {
            free.add(new ReadBuffer(bufferSize));
        }
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                readAhead();
            }
        }, "chunk-reader");
        reader.start();
    }

    private void readAhead() {
        try {
            while (!closed) {
                ReadBuffer buffer = free.take();
                try {
                    // in.read returns -1 at the end of the stream, so the buffer carrying that
                    // mark also ends the loop below.
                    buffer.length = in.read(buffer.data);
                } catch (IOException e) {
                    error = e;
                    buffer.length = -1;
                }
                filled.put(buffer);
                if (buffer.length == -1) {
                    return;
                }
            }
        } catch (InterruptedException ignored) {
        }
    }

    @Override
    public ReadBuffer read() throws IOException, InterruptedException {
        ReadBuffer buffer = filled.take();
        // At a plain end of stream error is null and the -1 buffer is returned for the caller to
        // see; only a failed read throws.
        if (buffer.length == -1 && error != null) {
            throw error;
        }
        return buffer;
    }

    @Override
    public void recycle(ReadBuffer used) {
        free.offer(used);
    }

    @Override
    public void close() {
        closed = true;
        // Interrupting wakes the thread if it waits in take or put; closed stops it before it
        // takes another buffer.
        reader.interrupt();
        DownloadUtils2.closeQuietly(in);
    }
}
