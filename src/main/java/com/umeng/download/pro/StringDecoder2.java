/*
 * Extends Animatable, so implementers must supply start, stop and isRunning. The interface adds
 * only a private static decoder, reachable solely from code inside the interface.
 */
package com.umeng.download.pro;

import android.graphics.drawable.Animatable;

public interface StringDecoder2 extends Animatable {


    // Decodes an obfuscated string constant.
    private static String decode(String input) {
        // XORs positions 0 to 2 with their keys, inverts position 3, and repeats the cycle every
        // four chars; empty input returns an empty string.
        StringBuilder decoded = new StringBuilder();
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    decoded.append((char) (chars[i] ^ 0x30434));
                    break;
                case 1:
                    decoded.append((char) (chars[i] ^ 0x56da8443));
                    break;
                case 2:
                    decoded.append((char) (chars[i] ^ 0x15b7acc6));
                    break;
                default:
                    decoded.append((char) ~chars[i]);
                    break;
            }
        }
        return decoded.toString();
    }

}
