/*
 * Carries a download's tag, label, extra JSON and ad record, set through chained setters, and
 * converts them to and from JSON. toJson writes each field under a key from decodeString and skips
 * extra and adInfo when they are null. fromJson reads the same keys back and parses the ad part
 * with AdModelParser. RequestBuilders nests toJson output inside the extra JSON of download
 * models.
 */
package com.bytedance.sdk.openadsdk.downloadnew.helper.model;

import com.bytedance.sdk.openadsdk.core.AdModelParser;
import com.bytedance.sdk.openadsdk.core.data.AdInfo;

import org.json.JSONObject;

public class AdDownloadInfo {
    public String tag;
    public String label;
    public JSONObject extra;
    public AdInfo adInfo;

    public static AdDownloadInfo create() {
        return new AdDownloadInfo();
    }

    public AdDownloadInfo setTag(String str) {
        this.tag = str;
        return this;
    }

    public AdDownloadInfo setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
        return this;
    }

    public AdDownloadInfo setLabel(String str) {
        this.label = str;
        return this;
    }

    public AdDownloadInfo setExtra(JSONObject jsonObject) {
        this.extra = jsonObject;
        return this;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // tag and label are put even when null; JSONObject.put with a null value removes the
            // key, so a null field is absent rather than stored as null.
            jsonObject.put(decodeString("").intern(), this.tag);
            jsonObject.put(decodeString("").intern(), this.label);
            if (this.extra != null) {
                jsonObject.put(decodeString("").intern(), this.extra);
            }
            if (this.adInfo != null) {
                jsonObject.put(decodeString("").intern(), this.adInfo.toJson());
            }
        } catch (Exception e) {
        }
        // If a put throws, the object built so far is returned as is.
        return jsonObject;
    }

    /**
     * Null input gives null. Otherwise an instance is always returned: a missing key leaves its
     * field null, and if reading throws partway, fields read before the exception are kept and the
     * rest stay null.
     */
    public static AdDownloadInfo fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        String tag = null;
        JSONObject extra = null;
        String label = null;
        AdInfo adInfo = null;
        try {
            tag = jsonObject.optString(decodeString("").intern(), null);
            label = jsonObject.optString(decodeString("").intern(), null);
            extra = jsonObject.optJSONObject(decodeString("").intern());
            adInfo = AdModelParser.parse(jsonObject.optJSONObject(decodeString("").intern()));
        } catch (Exception e) {
        }
        return create().setTag(tag).setLabel(label).setExtra(extra).setAdInfo(adInfo);
    }

    /**
     * Same four-constant per-index XOR as the other helpers, with its own constants.
     */
    private static String decodeString(String str) {
        StringBuilder sb = new StringBuilder();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (charArray[i] ^ 188326));
                    break;
                case 1:
                    sb.append((char) (charArray[i] ^ 1456264486));
                    break;
                case 2:
                    sb.append((char) (charArray[i] ^ (-494424378)));
                    break;
                default:
                    sb.append((char) (charArray[i] ^ (-1)));
                    break;
            }
        }
        return sb.toString();
    }
}
