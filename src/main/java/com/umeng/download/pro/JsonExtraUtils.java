/*
 * Builds one combined text value from a report's submit time, a numeric config entry, the stored
 * channel and an event type. It writes that value into the device-info JSON when one is given, and
 * otherwise into the report's own JSON. Helpers read String entries from the session config map
 * and parse integers. Missing or malformed input becomes 0 or null, so the guard in
 * attachExtraData rejects it.
 */
package com.umeng.download.pro;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonExtraUtils {

    public static void attachExtraData(ReportBuilder builder, DeviceInfo deviceInfo, EventType eventType) {
        if (builder == null || builder.toJson() == null || eventType == null) {
            return;
        }

        JSONObject jsonObject = builder.toJson();
        long submittime = jsonObject.optLong(decodeString("").intern());
        int type = parseIntSafe(getConfigString(decodeString("").intern()));
        String channel = GlobalContext.getStorage().getChannel();
        // Any missing part ends the call without a write. The submit time and type must be
        // positive, the channel must be non-empty and must not equal a decoded sentinel, and the
        // event type needs a name. For example, a config value of "abc" parses to 0, so nothing is
        // attached.
        if (submittime <= 0 || type <= 0 || TextUtils.isEmpty(channel)
                || decodeString("").intern().equals(channel)
                || TextUtils.isEmpty(eventType.getName())
                    ) {
            return;
        }

        try {
            // The parts are joined with decoded separators in a fixed order: type, channel, submit
            // time, event. The event is appended through its toString(), not getName().
            String extra = decodeString("").intern() + type + decodeString("").intern()
                    + channel + decodeString("").intern()
                    + submittime + decodeString("").intern() + eventType;
            // When deviceInfo is given, only its JSON receives the value, and nothing is written
            // if that JSON is null. The report JSON is used only when deviceInfo is null.
            if (deviceInfo != null) {
                JSONObject byteJson = deviceInfo.getJson();
                if(byteJson != null){
                    byteJson.put(decodeString("").intern(), extra);
                }
            } else {
                jsonObject.put(decodeString("").intern(), extra);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null, empty or non-numeric input returns 0, and a parse failure is also logged as a debug
     * warning. For example, "42" gives 42 and "4x" gives 0.
     */
    public static int parseIntSafe(String intStr) {
        if (TextUtils.isEmpty(intStr)) {
            return 0;
        }
        try {
            return Integer.parseInt(intStr);
        } catch (NumberFormatException e) {
            DebugLog.logWarning(e);
            return 0;
        }
    }


    /**
     * Returns a value only when the session exists, its config map is non-null and the entry is a
     * String. A non-String entry, such as an Integer, gives null.
     */
    public static String getConfigString(String key) {
        if (GlobalContext.getSession() != null) {
            Map<String, Object> map = GlobalContext.getSession().getConfigMap();
            if (map != null) {
                final Object data = map.get(key);
                if (data instanceof String) {
                    return (String) data;
                }
            }
        }
        return null;
    }

    // Decodes an XOR-obfuscated string.
    private static String decodeString(String str) {
        StringBuilder sb = new StringBuilder();
        char[] charArray = str.toCharArray();
        int i = 0;
        while (i < charArray.length) {
            // Uses the same position-modulo-4 scheme as the other decoders, with this class's own
            // constants.
            int i2 = i % 4;
            if (i2 == 0) {
                sb.append((char) (charArray[i] ^ 0x40dc7));
            } else if (i2 == 1) {
                sb.append((char) (charArray[i] ^ 0x58642d7f));
            } else if (i2 == 2) {
                sb.append((char) (charArray[i] ^ 0x52825b5c));
            } else {
                sb.append((char) (~charArray[i]));
            }
            i++;
        }
        return sb.toString();
    }
}
