/*
 * Hashes strings with one MessageDigest, created once when the class loads, and returns the hash
 * as uppercase hexadecimal. digestString() encodes the input with NetUtils.charset, digests it
 * while holding the class lock, and formats the result with toHex().
 */
package com.bytedance.sdk.openadsdk.netutil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils 
{
    /**
     * Null when the algorithm is unavailable, and digestString() then returns an empty string.
     */
    private static final MessageDigest digest;
    private static final char[] hexChars = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'A', 'B', 'C', 'D', 'E', 'F',
    };

    private DigestUtils() 
    {
    }

    /**
     * Each byte becomes two characters, high nibble first, so the output is twice the input
     * length. The byte 0xAB becomes "AB" and -1 becomes "FF". Null or empty input returns null.
     */
    public static String toHex(byte[] bytes) 
    {
        if (bytes != null && bytes.length != 0) {
            char[] chars = new char[bytes.length << 1];
            int pos = 0;
            byte[] input = bytes;
            for (byte b : input) {
                char[] digits = hexChars;
                int pos2 = pos + 1;
                // The mask 240 (0xF0) and the shift by 4 give the high nibble as 0 to 15, so the
                // index stays in range even for negative bytes.
                chars[pos] = digits[(b & 240) >> 4];
                chars[pos2] = digits[b & 15];
                pos = pos2 + 1;
            }
            return new String(chars);
        }
        return null;
    }

    private static MessageDigest createDigest() 
    {
        try {
            return MessageDigest.getInstance(decodeString("").intern());
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    static {
        digest = createDigest();
    }

    /**
     * A null str throws NullPointerException.
     */
    public static String digestString(String str) 
    {
        if (digest == null) {
            return "";
        }
        byte[] value = str.getBytes(NetUtils.charset);
        byte[] results;
        // A MessageDigest instance is not thread-safe, so the shared one is used under the class
        // lock. digest() also resets it for the next call.
        synchronized (DigestUtils.class) {
            results = digest.digest(value);
        }
        return toHex(results);
    }

    private static String decodeString(String s){StringBuilder ret = new StringBuilder();for (int i = 0; i < s.toCharArray().length; i++){switch (i % 4){ case 0 : ret.append((char) (s.toCharArray()[i] ^ 0x473d5)); break; case 1: ret.append((char) (s.toCharArray()[i] ^ 0x588ca68b)); break; case 2: ret.append((char) (s.toCharArray()[i] ^ 0xebd105da)); break; default: ret.append((char) ~s.toCharArray()[i]);}}return ret.toString();}
}
