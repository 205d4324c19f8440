package com.umeng.download.pro;

import java.io.IOException;

/**
 * Reads a response stream buffer by buffer: a() gives the next buffer, a(vx) hands a used one back, b() closes.
 */
public interface vy {
    vx a() throws IOException, InterruptedException;

    void a(vx buffer);

    void b();
}
