/*
 * Declares a small random-access byte source: callers ask for its length, set a position with
 * seek, read into a buffer and close it. FileDataSource implements it over a RandomAccessFile, and
 * its seek uses only the first argument.
 */
package com.umeng.download.pro;

import java.io.IOException;

public interface RandomAccessReader {
    long getLength() throws IOException;

    void seek(long high, long low) throws IOException;

    /**
     * Fills buffer starting at index position with at most size bytes and returns how many were
     * placed there.
     */
    int read(byte[] buffer, int position, int size) throws IOException;

    void close() throws IOException;


    // Decodes strings obfuscated with a position-dependent XOR.
    private static String decryptText(String text) {
        StringBuilder decryptedText = new StringBuilder();
        char[] chars = text.toCharArray();
        // The index modulo 4 chooses each char's transform: three XOR constants, or the bitwise
        // complement for every fourth char.
        for (int i = 0; i < chars.length; i++) {
            int tmp = i % 4;
            switch (tmp) {
                case 0:
                    decryptedText.append((char) (chars[i] ^ 321737));
                    break;
                case 1:
                    decryptedText.append((char) (chars[i] ^ 1507777001));
                    break;
                case 2:
                    decryptedText.append((char) (chars[i] ^ -1394337691));
                    break;
                default:
                    decryptedText.append((char) (~chars[i]));
            }

        }

        return decryptedText.toString();
    }
}
