/*
 * Holds one private string helper that builds a new string by transforming each character
 * according to its position.
 */
package com.umeng.download.pro;

class FileDigest$1 {
    /**
     * Each char is XORed with a fixed int key picked by index mod 4 for positions 0 to 2, and
     * inverted bitwise at position 3. The char cast keeps only the low 16 bits of each result.
     */
    private static String decodeString(String content) {
        StringBuilder builder = new StringBuilder();
        char[] arrays = content.toCharArray();
        for (int index = 0; index < arrays.length; ++index) {
            switch (index % 4) {
                case 0:
                    builder.append((char) (arrays[index] ^ 0x267c0));
                    break;
                case 1:
                    builder.append((char) (arrays[index] ^ 0x56a225a2));
                    break;
                case 2:
                    builder.append((char) (arrays[index] ^ 0x473ffbda));
                    break;
                default:
                    builder.append((char) ~arrays[index]);
                    break;
            }

        }
        return builder.toString();
    }
}
