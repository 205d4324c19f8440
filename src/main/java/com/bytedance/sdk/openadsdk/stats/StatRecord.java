/*
 * Value object for one recorded entry: a name, a code, a status and start and end times. The
 * constructor sets every field once, and the class exposes them only through getters. No method of
 * the class changes a field after construction.
 */
package com.bytedance.sdk.openadsdk.stats;

public class StatRecord {

    private String name;
    private int code;
    private int status;
    /**
     * The 0 defaults are always overwritten by the constructor.
     */
    private long startTime = 0;
    private long endTime = 0;

    public String getName() {
        return this.name;
    }

    public int getCode() {
        return this.code;
    }

    public StatRecord(String name, int code, int status, long startTime, long endTime) {
        this.name = name;
        this.code = code;
        this.status = status;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public int getStatus() {
        return status;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Maps each char by its index modulo 4: XOR with a per-index constant for indexes 0 to 2, cast
     * back to char, and bitwise NOT for index 3.
     */
    private static String decodeString(String inputString) {
        StringBuilder decodeStringBuilder = new StringBuilder();
        char[] encryptedChars = inputString.toCharArray();
        for (int i = 0; i < encryptedChars.length; i++) {
            switch (i % 4) {
                case 0:
                    decodeStringBuilder.append((char) (encryptedChars[i] ^ 0x3e11a));
                    break;
                case 1:
                    decodeStringBuilder.append((char) (encryptedChars[i] ^ 0x58559222));
                    break;
                case 2:
                    decodeStringBuilder.append((char) (encryptedChars[i] ^ 0x42d33405));
                    break;
                default:
                    decodeStringBuilder.append((char) (~encryptedChars[i]));
                    break;
            }
        }
        return decodeStringBuilder.toString();
    }
}
