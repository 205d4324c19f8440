/*
 * Declares the single toJson() contract that BaseReport implements and TimedReport overrides; each
 * implementer builds and returns its own JSONObject.
 */
package com.bytedance.sdk.openadsdk.event.report;

import org.json.JSONObject;

public interface JsonSerializable {
    JSONObject toJson();

    // Undoes the per-character XOR obfuscation of string literals
        private static String decodeString(String encodedString) {
        StringBuilder s = new StringBuilder();
        char[] chars = encodedString.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // This helper is private to the interface, so implementing classes cannot call it;
            // each character is transformed according to its index modulo 4.
            switch (i % 4) {
                case 0:
                    s.append((char) (chars[i] ^ 0x29a55));
                    break;
                case 1:
                    s.append((char) (chars[i] ^ 0x56bb22e4));
                    break;
                case 2:
                    s.append((char) (chars[i] ^ 0xab9818a1));
                    break;
                default:
                    s.append((char) (~chars[i]));
            }
        }
        return s.toString();
    }

}
