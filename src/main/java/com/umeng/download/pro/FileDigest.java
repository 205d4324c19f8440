/*
 * Computes and checks a digest of a file's content. The file is read either whole or as sampled
 * chunks: a first chunk, evenly spaced middle chunks and a last chunk. digestFile opens the file
 * through a FileDataSource, and computeDigest feeds each chunk through updateDigest. When chunks
 * are sampled, computeDigest prefixes the hex result with a header that formatHeader builds from
 * the chunk count and size. verifyFile reads a source string with parseHeader, recomputes the
 * destination digest with the same chunk parameters, and compares either whole strings or the
 * parsed parts. Failures become an empty string or a numeric status instead of an exception.
 */
package com.umeng.download.pro;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;

public class FileDigest {

    /**
     * Highest header version this code understands. parseHeader stops early above it, and
     * verifyFile then returns 3.
     */
    private static final int VERSION_1 = 1;

    public static String digestFile(File f) {
        // Defaults to 9 chunks of 8192 bytes. Since 9*8192 = 73728 must not exceed length*8/10,
        // files shorter than 92160 bytes are hashed whole.
        return digestFile(f, 9, 8192);
    }

    private static String digestStream(File f, int maxIterations, long requiredBytes) throws Exception {
        // The reader is closed by computeDigest's finally block, so it is not closed here.
        RandomAccessReader r = new FileDataSource(f);
        return computeDigest(r, maxIterations, requiredBytes);
    }

    /**
     * Returns "" for a null or missing file, and for any Throwable thrown while hashing, after
     * printing its stack trace.
     */
    public static String digestFile(File f, int maxIterations, long requiredBytes) {
        try {
            if (f == null || !f.exists()) {
                return "";
            }
            return digestStream(f, maxIterations, requiredBytes);
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    // Returns 0 when the file matches the given digest info, 1 when it does not, other values on errors.
    public static int verifyFile(String srcInfo, File destFile) {
        // Status 2 means no source digest was given.
        if (srcInfo == null || srcInfo.length() == 0) {
            return 2;
        }
        if (destFile == null) {
            // Status 5 covers a null or missing destination file.
            return 5;
        }

        // These -1 defaults stay when srcInfo has no header. They make computeDigest fall back to
        // hashing the whole file.
        int method = -1;
        long bytes = -1;
        DigestInfo digestInfo = null;
        String srcDigest = srcInfo;
        try {
            if (!destFile.exists()) {
                return 5;
            }

            try {
                digestInfo = parseHeader(srcInfo);
            } catch (Throwable e) {
                // Status 4 means the source header could not be parsed, for example through
                // missing fields or bad numbers.
                return 4;
            }
            if (digestInfo != null) {
                if (digestInfo.version > VERSION_1) {
                    // Status 3 means the header has a newer version than VERSION_1.
                    return 3;
                } else {
                    method = digestInfo.chunkCount;
                    bytes = digestInfo.chunkSize;
                }
            }

            String targetDigest = null;
            try {
                targetDigest = digestStream(destFile, method, bytes);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (targetDigest == null || targetDigest.length() == 0) {
                // Status 6 means the destination could not be hashed.
                return 6;
            }

            // Without a header, or in version 1 mode 1, the freshly computed string (header
            // included) must equal srcInfo exactly.
            if (digestInfo == null || (digestInfo.version == VERSION_1 && digestInfo.mode == 1)) {
                if (targetDigest.equals(srcDigest)) {
                    return 0;
                }
                return 1;
            }

            if (digestInfo != null && digestInfo.digest != null) {
                DigestInfo destDigestInfo = null;
                try {
                    // targetDigest may be a plain whole-file hash, for example when the
                    // destination is too short to sample. parseHeader then returns null or throws,
                    // and the result is 1.
                    destDigestInfo = parseHeader(targetDigest);
                } catch (Throwable e) {
                    destDigestInfo = null;
                }
                // Chunk count, chunk size and digest part must all match. The mode field is not
                // compared.
                if (destDigestInfo != null
                        && digestInfo.chunkCount == destDigestInfo.chunkCount
                        && digestInfo.chunkSize == destDigestInfo.chunkSize
                        && digestInfo.digest.equals(destDigestInfo.digest)) {
                    return 0;
                }
            }
            return 1;
        } catch (Throwable e) {
            // Status 99 covers any other unexpected failure.
            return 99;
        }
    }

    /**
     * Fields read back from a digest header by parseHeader. mode and the chunk fields stay 0 when
     * the version is above VERSION_1.
     */
    private static class DigestInfo {
        private int version;
        private int mode;
        private int chunkCount;
        private long chunkSize;
        private String digest;

        /**
         * Same positional XOR and invert scheme as the other helpers, with its own keys.
         */
        private static String decodeString(String content) {
            StringBuilder builder = new StringBuilder();
            char[] arrays = content.toCharArray();
            for (int index = 0; index < arrays.length; ++index) {
                switch (index % 4) {
                    case 0:
                        builder.append((char) (arrays[index] ^ 0x27c3c));
                        break;
                    case 1:
                        builder.append((char) (arrays[index] ^ 0x56adff4a));
                        break;
                    case 2:
                        builder.append((char) (arrays[index] ^ 0x789e9c0a));
                        break;
                    default:
                        builder.append((char) ~arrays[index]);
                        break;
                }

            }
            return builder.toString();
        }
    }

    /**
     * Splits info once into a header part and a digest part. It then splits the header into
     * fields: field 1 is the version, field 2 the mode, and field 3 the count/size pair, each half
     * decoded by parseHexLong. Returns null when the required prefix is absent. Missing fields
     * throw ArrayIndexOutOfBoundsException and bad numbers throw an exception, which verifyFile
     * maps to 4.
     */
    private static DigestInfo parseHeader(String info) throws Exception {
        if (!info.startsWith(decodeString("").intern())) {
            return null;
        }
        String[] pairs = info.split(decodeString("").intern());

        String header = pairs[0];
        String[] headers = header.split(decodeString("").intern());
        DigestInfo digestInfo = new DigestInfo();
        digestInfo.version = Integer.parseInt(headers[1]);
        // Returns before reading further fields, so headers from newer formats can still be
        // recognised and rejected.
        if (digestInfo.version > VERSION_1) {
            return digestInfo;
        }

        digestInfo.mode = Integer.parseInt(headers[2]);
        String algorithm = headers[3];

        String[] algorithms = algorithm.split(decodeString("").intern());
        // The cast to int drops any high bits of a decoded count.
        digestInfo.chunkCount = (int) parseHexLong(algorithms[0]);
        digestInfo.chunkSize = parseHexLong(algorithms[1]);

        digestInfo.digest = pairs[1];
        return digestInfo;
    }

    // Hashes the first chunk, evenly spaced middle chunks and the last chunk of the data.
    private static String computeDigest(RandomAccessReader r, int maxIterations, long requiredBytes) throws Exception {
        MessageDigest digest = MessageDigest.getInstance(decodeString("").intern());
        if (digest == null) {
            return "";
        }

        try {
            byte[] buf = new byte[8192];
            final long length = r.getLength();
            int iterations = maxIterations;
            long bytesToProcess = requiredBytes;
            // Falls back to one chunk covering the whole length when a parameter is non-positive,
            // or when the chunks would cover more than 80% of the data. For example, with length
            // 100000, 9 chunks of 8192 cover 73728, which is not above 80000, so sampling
            // proceeds. The product is computed in long arithmetic.
            if (iterations <= 0 || bytesToProcess <= 0
                    || iterations * bytesToProcess > length * 8 / 10) {
                iterations = 1;
                bytesToProcess = length;
            }

            updateDigest(r, digest, buf, 0, bytesToProcess);

            if (iterations > 2) {
                // Gap left between consecutive chunks. For length 100000: (100000 - 73728) / 8 =
                // 3284. Middle chunk i then starts at i * 11476, and chunk 7 ends at 88524, which
                // is 3284 bytes before the last chunk at 91808.
                long sectionLen = (length - iterations * bytesToProcess) / (iterations - 1);
                long dataStartOffset = 0;
                for (int i = 1; i < iterations - 1; ++i) {
                    dataStartOffset += bytesToProcess + sectionLen;
                    updateDigest(r, digest, buf, dataStartOffset, bytesToProcess);
                }
            }

            // With exactly two iterations only the first and last chunks are hashed. With one, the
            // single chunk already covered everything.
            if (iterations > 1) {
                long dataStartOffset = length - bytesToProcess;
                updateDigest(r, digest, buf, dataStartOffset, bytesToProcess);
            }


            String result = toHex(digest.digest());
            // A whole-content digest is returned bare, without a header. This is the form
            // verifyFile compares directly.
            if (iterations == 1 && bytesToProcess == length) {
                return result;
            }
            return formatHeader(iterations, bytesToProcess) + decodeString("").intern() + result;
        } finally {
            // Close failures are swallowed so they cannot replace the result or an exception
            // already in flight.
            try {
                r.close();
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * Reads exactly bytesToProcess bytes from the given offset in buffer-sized pieces. A
     * non-positive read before completion throws an IOException that reports the read result, the
     * bytes done so far and the total.
     */
    private static void updateDigest(RandomAccessReader r, MessageDigest digest, byte[] temp, long dataStartOffset, long bytesToProcess) throws IOException {
        r.seek(dataStartOffset, bytesToProcess);
        long remainingBytes = bytesToProcess;
        while (remainingBytes > 0) {
            // The int cast is within range because the value never exceeds temp.length.
            int ret = r.read(temp, 0, (int) Math.min(remainingBytes, temp.length));
            if (ret <= 0) {
                throw new IOException(decodeString("").intern()
                        + ret + decodeString("").intern() + (bytesToProcess - remainingBytes)
                        + decodeString("").intern() + bytesToProcess);
            } else {
                digest.update(temp, 0, ret);
            }
            remainingBytes -= ret;
        }
    }

    private static final char[] HEX_DIGITS =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Writes two lowercase hex digits per byte, high nibble first. For example, 0xAF gives "af"
     * and 0x05 gives "05".
     */
    private static String toHex(byte[] bytes) {
        if (bytes == null) {
            throw new NullPointerException(decodeString("").intern());
        }
        int length = bytes.length;
        int outPos = 0;
        char[] out = new char[length * 2];
        for (int i = 0; i < length; i++) {
            int c = bytes[i] & 0xFF;
            out[outPos++] = HEX_DIGITS[c >> 4];
            out[outPos++] = HEX_DIGITS[c & 0xF];
        }
        return new String(out, 0, out.length);
    }

    // Inverse of parseHexLong.
    private static String encodeLong(long value) {
        // For example, 9 becomes 0x90 + 0x1f = 0xaf and is written as "af". 8192 becomes 0x2001f.
        value = (value << 4) + 0x1f;
        return Long.toHexString(value);
    }

    /**
     * Subtracts 0x1f and shifts right by 4, so "af" gives (0xaf - 0x1f) >> 4 = 9. Any parse
     * failure is rethrown as a RuntimeException that includes the input.
     */
    private static long parseHexLong(String value) throws RuntimeException {
        try {
            long ret = Long.parseLong(value, 16);
            ret = (ret - 0x1f) >> 4;
            return ret;
        } catch (Throwable e) {
            throw new RuntimeException(decodeString("").intern() + value);
        }
    }

    /**
     * Builds a prefix, the encoded count, a separator and the encoded chunk size. encodeLong's
     * output is what parseHexLong reverses.
     */
    private static String formatHeader(int count, long chunkSize) {
        return decodeString("").intern()
                + encodeLong(count)
                + decodeString("").intern()
                + encodeLong(chunkSize);
    }

    /**
     * Positional XOR and invert transform over each char, using this class's own keys.
     */
    private static String decodeString(String content) {
        StringBuilder builder = new StringBuilder();
        char[] arrays = content.toCharArray();
        for (int index = 0; index < arrays.length; ++index) {
            switch (index % 4) {
                case 0:
                    builder.append((char) (arrays[index] ^ 0x4db06));
                    break;
                case 1:
                    builder.append((char) (arrays[index] ^ 0x59d3ddfb));
                    break;
                case 2:
                    builder.append((char) (arrays[index] ^ 0xa0d6014d));
                    break;
                default:
                    builder.append((char) ~arrays[index]);
                    break;
            }

        }
        return builder.toString();
    }
}
