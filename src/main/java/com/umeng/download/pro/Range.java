/*
 * Holds two ints with no setters: the first constructor argument is stored as width and the second
 * as height. The single-argument constructor sets width only, so height stays 0.
 */
package com.umeng.download.pro;

public class Range {
    private int height;
    private int width;

    /**
     * The min argument becomes width and max becomes height, with no ordering check. For example,
     * new Range(3, 8) gives width 3 and height 8.
     */
    public Range(int min, int max) {
        this.width = 0;
        this.height = 0;
        this.width = min;
        this.height = max;
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    /**
     * Height keeps its 0 default.
     */
    public Range(int value) {
        this.width = 0;
        this.height = 0;
        this.width = value;
    }

    // Decodes an encoded string literal.
    private static String decode(String str) {
        // Each char is transformed according to its position modulo 4: XOR with a constant
        // truncated to 16 bits for the first three positions, and complement for the fourth.
        StringBuilder sb = new StringBuilder();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (charArray[i] ^ 0x34b64));
                    break;
                case 1:
                    sb.append((char) (charArray[i] ^ 0x581dc26b));
                    break;
                case 2:
                    sb.append((char) (charArray[i] ^ 0x1daf9884));
                    break;
                default:
                    sb.append((char) ~charArray[i]);
                    break;
            }
        }
        return sb.toString();
    }
}
