/*
 * Reads a stream as 32-bit little-endian words, one byte at a time, for AxmlParser.
 */
package com.umeng.download.pro;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the little-endian 32-bit words of a binary XML file.
 */
public class BinaryReader {
    private final InputStream in;

    public BinaryReader(InputStream in) {
        this.in = in;
    }

    public int readInt() throws IOException {
        int value = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int b = in.read();
            // A stream that ends mid-word throws EOFException, and the bytes already read are
            // lost.
            if (b < 0) {
                throw new EOFException();
            }
            // The first byte lands lowest, so the bytes 03 00 08 00 give 0x00080003, the XML file
            // chunk type.
            value |= b << shift;
        }
        return value;
    }

    public int[] readIntArray(int count) throws IOException {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = readInt();
        }
        return values;
    }

    public void skipInts(int count) throws IOException {
        for (int i = 0; i < count; i++) {
            readInt();
        }
    }

    public void close() throws IOException {
        in.close();
    }
}
