/*
 * Pairs one AdInfo with a string tag in a holder that cannot change after construction. Both
 * fields are final and set only by the constructor, which does not check either argument for null.
 */
package com.bytedance.sdk.openadsdk.core.data;

public class AdTag {
    private final AdInfo ad;
    private final String tag;

    public AdTag(AdInfo ad, String tag) {
        this.ad = ad;
        this.tag = tag;
    }

    // Reverses the per-position XOR masking applied to obfuscated strings.
    private static String decodeKey(String src) {
        // Characters cycle through four transforms by index modulo 4: three XORs with separate
        // constants, each truncated to 16 bits by the char cast, then a bitwise complement.
        StringBuilder builder = new StringBuilder();
        char[] chars = src.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x4bc41));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x59d03f05));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0x795f3003));
                    break;
                default:
                    builder.append((char) (~ chars[i]));
                    break;
            }
        }
        return builder.toString();
    }
}
