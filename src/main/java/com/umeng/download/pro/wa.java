package com.umeng.download.pro;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the stream on the caller's thread into one reused buffer.
 */
public class wa implements vy {
    private final InputStream in;
    private final vx buffer;

    public wa(InputStream in, int bufferSize) {
        this.in = in;
        this.buffer = new vx(bufferSize);
    }

    @Override
    public vx a() throws IOException {
        buffer.b = in.read(buffer.a);
        return buffer;
    }

    @Override
    public void a(vx used) {
    }

    @Override
    public void b() {
        DownloadUtils2.closeQuietly(in);
    }
}
