/*
 * Holds only a private static decoder. It transforms each character by its position modulo 4, like
 * the sibling classes but with separate constants.
 */
package com.umeng.download.pro;

class NetworkUtils$1 {

    // Decodes an XOR-obfuscated string.
    private static String decodeString(String str) {
        StringBuilder sb = new StringBuilder();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            // Positions 0 to 2 XOR with a constant and position 3 is complemented. The (char) cast
            // keeps the low 16 bits.
            switch (i % 4) {
                case 0:
                    sb.append((char) (charArray[i] ^ 0x4c672));
                    break;
                case 1:
                    sb.append((char) (charArray[i] ^ 0x59d13e67));
                    break;
                case 2:
                    sb.append((char) (charArray[i] ^ 0x79bfec48));
                    break;
                default:
                    sb.append((char) (~charArray[i]));
                    break;
            }
        }
        return sb.toString();
    }
}
