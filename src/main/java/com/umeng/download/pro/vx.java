package com.umeng.download.pro;

/**
 * A buffer read from a response stream: a holds the bytes, b how many are valid (-1 at the end of the stream).
 */
public class vx {
    public final byte[] a;
    public int b;

    public vx(int size) {
        a = new byte[size];
    }
}
