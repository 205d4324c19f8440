package com.umeng.download.pro;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Reads the stream ahead on its own thread into a pool of capacity buffers, so that reading and writing overlap.
 */
public class vw implements vy {
    private final InputStream in;
    private final BlockingQueue<vx> free;
    private final BlockingQueue<vx> filled;
    private final Thread reader;
    private volatile IOException error;
    private volatile boolean closed;

    public vw(InputStream in, int bufferSize, int capacity) {
        this.in = in;
        free = new ArrayBlockingQueue<>(capacity);
        filled = new ArrayBlockingQueue<>(capacity);
        for (int i = 0; i < capacity; i++) {
            free.add(new vx(bufferSize));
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
                vx buffer = free.take();
                try {
                    buffer.b = in.read(buffer.a);
                } catch (IOException e) {
                    error = e;
                    buffer.b = -1;
                }
                filled.put(buffer);
                if (buffer.b == -1) {
                    return;
                }
            }
        } catch (InterruptedException ignored) {
        }
    }

    @Override
    public vx a() throws IOException, InterruptedException {
        vx buffer = filled.take();
        if (buffer.b == -1 && error != null) {
            throw error;
        }
        return buffer;
    }

    @Override
    public void a(vx used) {
        free.offer(used);
    }

    @Override
    public void b() {
        closed = true;
        reader.interrupt();
        DownloadUtils2.closeQuietly(in);
    }
}
