/*
 * Adapts a RandomAccessFile to the RandomAccessReader interface so that callers can ask for the
 * length, set a position, read bytes and close a local file. The constructor opens the file with
 * an access mode built at run time. Each interface method then forwards to that single
 * RandomAccessFile, which this object holds until close is called.
 */
package com.umeng.download.pro;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileDataSource implements RandomAccessReader {

    private final RandomAccessFile file;

    /**
     * Opening happens here rather than on the first read, so a missing file shows up as
     * FileNotFoundException from the constructor.
     */
    public FileDataSource(final File file) throws FileNotFoundException {
        this.file = new RandomAccessFile(file, decryptText2("").intern());
    }

    @Override
    public long getLength() throws IOException {
        return this.file.length();
    }

    @Override
    public int read(final byte[] destination, final int start, final int len) throws IOException {
        // Returns the number of bytes actually read, which can be less than len, or -1 at end of
        // file, just as RandomAccessFile.read does.
        return this.file.read(destination, start, len);
    }

    @Override
    public void close() throws IOException {
        this.file.close();
    }

    @Override
    public void seek(long high, long low) throws IOException {
        // Only high is used, as the absolute byte offset from the start of the file; low has no
        // effect here.
        this.file.seek(high);
    }

    // Decodes strings obfuscated with a position-dependent XOR.
    private static String decryptText2(String text) {
        StringBuilder decryptedText = new StringBuilder();
        char[] chars = text.toCharArray();
        // The index modulo 4 picks the transform for each char: index 5 uses the case-1 XOR and
        // index 7 the bitwise complement. The char cast keeps only the low 16 bits of each int
        // result.
        for (int i = 0; i < chars.length; i++) {
            int tmp = i % 4;
            switch (tmp) {
                case 0:
                    decryptedText.append((char) (chars[i] ^ 352480));
                    break;
                case 1:
                    decryptedText.append((char) (chars[i] ^ 1510574620));
                    break;
                case 2:
                    decryptedText.append((char) (chars[i] ^ -1626427675));
                    break;
                default:
                    decryptedText.append((char) (~chars[i]));
            }

        }

        return decryptedText.toString();
    }
}
