package com.umeng.download.pro;

/**
 * A buffer read from a response stream: data holds the bytes, length how many are valid (-1 at the end of the stream).
 */
public class ReadBuffer {
    public final byte[] data;
    public int length;

    public ReadBuffer(int size) {
        data = new byte[size];
    }
}
