/*
 * Mutable task state with a status that starts at STATUS_NONE and an integer code; its setters
 * return this so that calls can be chained.
 */
package com.umeng.download.pro;

import org.json.JSONObject;

public class TaskState {
    /**
     * These constants are not final, so isActive compares against whatever STATUS_ACTIVE holds at
     * the time of the call.
     */
    public static int STATUS_NONE = 0;
    public static int STATUS_ACTIVE = 1;
    public static int STATUS_DONE = 2;
    private int status = STATUS_NONE;
    private long timestamp = 0;
    private JSONObject extra = null;
    private int code = 0;
    private String label = "";
    private String path = "";

    public boolean isActive() {
        return status == STATUS_ACTIVE;
    }

    /**
     * Accepts any int; only a value equal to STATUS_ACTIVE makes isActive true.
     */
    public TaskState setStatus(int status) {
        this.status = status;
        return this;
    }

    public TaskState setCode(int code) {
        this.code = code;
        return this;
    }

    public int getCode() {
        return code;
    }



    /**
     * XORs each char with a key chosen by its index modulo 4 and complements every fourth char.
     */
    private static String decodeString(String encodeStr) {
        StringBuilder decodeStr = new StringBuilder();
        char[] chars = encodeStr.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            switch(i % 4) {
                case 0:
                    decodeStr.append((char)(chars[i] ^ 0x6B50D));
                    break;
                case 1:
                    decodeStr.append((char)(chars[i] ^ 0x5BA565DA));
                    break;
                case 2:
                    decodeStr.append((char)(chars[i] ^ 0xE10F667D));
                    break;
                default:
                    decodeStr.append((char) ~chars[i]);
            }
        }
        return decodeStr.toString();
    }
}
