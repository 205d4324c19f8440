/*
 * Six public boolean switches, all true by default, which callers read and write directly as
 * fields. toString shows their current values.
 */
package com.bytedance.sdk.openadsdk.core.data;

public class SwitchConfig {
    public boolean allowImage = true;
    public boolean allowVideo = true;
    public boolean allowLanding = true;
    public boolean allowDownload = true;
    public boolean allowDeepLink = true;
    public boolean allowCall = true;

    @Override
    public String toString() {
        // Builds the text by alternating a decoded label with each switch in declaration order,
        // from allowImage to allowCall. The fields are read at call time, so the string reflects
        // the latest assignments.
        return decodeKey("").intern() + allowImage + decodeKey("").intern() + allowVideo + decodeKey("").intern() +
                allowLanding + decodeKey("").intern() + allowDownload + decodeKey("").intern()
                + allowDeepLink + decodeKey("").intern() + allowCall + "";
    }

    // Reverses the per-position XOR masking applied to obfuscated strings.
    private static String decodeKey(String src) {
        // Transforms by index modulo 4 with this class's three XOR constants, cut to 16 bits by
        // the char cast, and a complement at index 3.
        StringBuilder builder = new StringBuilder();
        char[] chars = src.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x43224));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x5871dc02));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0x85a877bc));
                    break;
                default:
                    builder.append((char) (~ chars[i]));
                    break;
            }
        }
        return builder.toString();
    }
}
