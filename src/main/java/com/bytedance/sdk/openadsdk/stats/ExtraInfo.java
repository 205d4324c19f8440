/*
 * Holds a type, a count and a label for stats reporting and turns them into a JSON object. Only
 * count and label come from the constructor, while type keeps its TaskScheduler.DEFAULT_TYPE
 * default. toJson writes the three fields under keys built by decodeString and returns null if a
 * put throws.
 */
package com.bytedance.sdk.openadsdk.stats;

import com.bytedance.sdk.openadsdk.task.TaskScheduler;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtraInfo {

    private int type = TaskScheduler.DEFAULT_TYPE;
    private int count = 0;
    private String label = "";

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(decodeString("").intern(), type);
            jsonObject.put(decodeString("").intern(), count);
            jsonObject.put(decodeString("").intern(), label);
        } catch (JSONException e) {
            e.printStackTrace();
            // A failed put gives null rather than a partly filled object, so callers must check
            // for null.
            return null;
        }
        return jsonObject;
    }

    public ExtraInfo(int count, String label) {
        this.count = count;
        this.label = label;
    }

    /**
     * Builds a string with one char per input char, chosen by index modulo 4. Indexes 0 to 2 are
     * XORed with a fixed int and cast back to char, which keeps only the low 16 bits. Index 3 is
     * bitwise inverted.
     */
    private static String decodeString(String inputString) {
        StringBuilder decodeStringBuilder = new StringBuilder();
        char[] encryptedChars = inputString.toCharArray();
        for (int i = 0; i < encryptedChars.length; i++) {
            switch (i % 4) {
                case 0:
                    decodeStringBuilder.append((char) (encryptedChars[i] ^ 0x3f384));
                    break;
                case 1:
                    decodeStringBuilder.append((char) (encryptedChars[i] ^ 0x58577e08));
                    break;
                case 2:
                    decodeStringBuilder.append((char) (encryptedChars[i] ^ 0x44a6f503));
                    break;
                default:
                    decodeStringBuilder.append((char) (~encryptedChars[i]));
                    break;
            }
        }
        return decodeStringBuilder.toString();
    }
}
