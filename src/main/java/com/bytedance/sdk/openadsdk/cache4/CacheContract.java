/*
 * Holds a boolean-to-integer helper and a private position-keyed character decoder; implementing
 * BaseColumns also gives users of the class the standard _ID and _COUNT column-name constants.
 */
package com.bytedance.sdk.openadsdk.cache4;

import android.provider.BaseColumns;

public final class CacheContract implements BaseColumns {

    /**
     * Maps true to 1 and false to 0, the integer form SQLite uses because it has no boolean column
     * type.
     */
    public static int toInt(boolean value){
        return value?1:0;
    }

    private static String decodeString(String encodedStr) {
        StringBuilder decodedStr = new StringBuilder();
        char[] encodedChars = encodedStr.toCharArray();

        for (int i = 0; i < encodedChars.length; i++) {
            switch (i % 4) {
                case 0:
                    decodedStr.append((char) (encodedChars[i] ^ 0x2b8a7));
                    break;
                case 1:
                    decodedStr.append((char) (encodedChars[i] ^ 0x56bebde0));
                    break;
                case 2:
                    decodedStr.append((char) (encodedChars[i] ^ 0xaf38b045));
                    break;
                default:
                    decodedStr.append((char) ~encodedChars[i]);
                    break;
            }
        }
        return decodedStr.toString();
    }

}
