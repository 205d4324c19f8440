/*
 * Holds the fields of one analytics report and serializes them to a JSONObject. Setters return the
 * self-typed parameter T, so chained calls on a subclass keep the subclass type, while create()
 * gives a plain instance. toJson() writes only the fields that are set and falls back to a default
 * message. It also adds a network type and a device-info object, both read from the app context
 * when serialization happens.
 */
package com.bytedance.sdk.openadsdk.event.report;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.core.AppContext;
import com.bytedance.sdk.openadsdk.core.AppContext2;
import com.bytedance.sdk.openadsdk.utils.DeviceUtils;
import com.bytedance.sdk.openadsdk.utils.NetworkUtils;
import com.bytedance.sdk.openadsdk.utils.SdkUtils;

import org.json.JSONObject;

public class BaseReport<T extends BaseReport> implements JsonSerializable {

    private String category;

    private String label;

    private String tag;

    /**
     * Starts non-null, so toJson() writes a platform entry unless setPlatform() clears it.
     */
    private String platform = decodeString15("").intern();

    private String message;

    /**
     * Seconds, not milliseconds, fixed when the object is built: 12_345 ms since the epoch becomes
     * 12.
     */
    private long timestamp = System.currentTimeMillis() / 1000;

    /**
     * Zero means no retry entry is written; only positive counts are serialized.
     */
    private int retryCount = 0;

    private String url;

    /**
     * Unlike the other fields, always written, so a report that never set it carries 0.
     */
    private int statusCode = 0;

    private String network;

    private String title;

    private String version;

    private String region;


    /**
     * Returns an instance typed BaseReport<BaseReport>, so chained setters return BaseReport.
     */
    public static BaseReport<BaseReport> create() {
        return new BaseReport();
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Fields are read through getters, so a subclass overriding a getter changes what gets
            // written. If any put throws, the catch below skips the remaining puts but keeps the
            // entries already added.
            if (!TextUtils.isEmpty(getCategory())) {
                jsonObject.put(decodeString15("").intern(), getCategory());
            }
            if (!TextUtils.isEmpty(getLabel())) {
                jsonObject.put(decodeString15("").intern(), getLabel());
            }
            if (!TextUtils.isEmpty(getTag())) {
                jsonObject.put(decodeString15("").intern(), getTag());
            }
            if (!TextUtils.isEmpty(getPlatform())) {
                jsonObject.put(decodeString15("").intern(), getPlatform());
            }
            if (!TextUtils.isEmpty(getMessage())) {
                jsonObject.put(decodeString15("").intern(), getMessage());
            } else {
                // A null or empty message is replaced by the SdkUtils default, so this entry is
                // present whenever the block reaches it.
                jsonObject.put(decodeString15("").intern(), SdkUtils.getDefaultMessage());
            }
            if (getTimestamp() > 0) {
                jsonObject.put(decodeString15("").intern(), getTimestamp());
            }
            if (getRetryCount() > 0) {
                jsonObject.put(decodeString15("").intern(), getRetryCount());
            }
            if (!TextUtils.isEmpty(getUrl())) {
                jsonObject.put(decodeString15("").intern(), getUrl());
            }
            jsonObject.put(decodeString15("").intern(), getStatusCode());
            if (!TextUtils.isEmpty(getNetwork())) {
                jsonObject.put(decodeString15("").intern(), getNetwork());
            }
            if (!TextUtils.isEmpty(getTitle())) {
                jsonObject.put(decodeString15("").intern(), getTitle());
            }
            if (!TextUtils.isEmpty(getVersion())) {
                jsonObject.put(decodeString15("").intern(), getVersion());
            }
            if (!TextUtils.isEmpty(getRegion())) {
                jsonObject.put(decodeString15("").intern(), getRegion());
            }
            // Network type is looked up here rather than stored on the report, so it reflects the
            // state at serialization time.
            jsonObject.put(decodeString15("").intern(), NetworkUtils.getNetworkType(AppContext2.getContext()));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Kept in its own try so device info is still attached when the field block above stopped
        // part way; any Throwable here, not just Exception, silently leaves it out.
        try {
            jsonObject.put(decodeString15("").intern(), buildDeviceInfo());
        } catch (Throwable igt) {
        }

        return jsonObject;
    }

    /**
     * Puts run in order; an exception skips the rest and returns the entries added so far,
     * possibly an empty object.
     */
    private JSONObject buildDeviceInfo() {
        final JSONObject deviceJson = new JSONObject();
        try {
            deviceJson.put(decodeString15("").intern(), 1);
            deviceJson.put(decodeString15("").intern(), AppContext.getDeviceInfo(AppContext2.getContext()));
            deviceJson.put(decodeString15("").intern(), DeviceUtils.getDeviceDescription());
        } catch (Exception e) {
        }
        return deviceJson;
    }

    public T setUrl(String url) {
        this.url = url;
        return self();
    }


    public T setLabel(String label) {
        this.label = label;
        return self();
    }

    public String getMessage() {
        return message;
    }

    public T setMessage(String message) {
        this.message = message;
        return self();
    }

    public T setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return self();
    }

    public int getStatusCode() {
        return statusCode;
    }

    public T setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return self();
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getUrl() {
        return url;
    }

    public T setRegion(String region) {
        this.region = region;
        return self();
    }

    public T setCategory(String category) {
        this.category = category;
        return self();
    }

    public String getLabel() {
        return label;
    }

    public String getVersion() {
        return version;
    }

    public T setTag(String tag) {
        this.tag = tag;
        return self();
    }

    public String getTitle() {
        return title;
    }

    public T setPlatform(String platform) {
        this.platform = platform;
        return self();
    }

    public T setTitle(String title) {
        this.title = title;
        return self();
    }

    public String getPlatform() {
        return platform;
    }

    public T setNetwork(String network) {
        this.network = network;
        return self();
    }

    public T setVersion(String version) {
        this.version = version;
        return self();
    }

    public T setStatusCode(int statusCode) {
        this.statusCode = statusCode;
        return self();
    }

    /**
     * The cast holds only when a subclass passes its own type as T, as TimedReport does.
     */
    private T self() {
        return (T) this;
    }

    public String getRegion() {
        return region;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTag() {
        return tag;
    }

    public String getCategory() {
        return category;
    }

    public String getNetwork() {
        return network;
    }

    // Undoes the per-character XOR obfuscation of string literals
        private static String decodeString15(String encodedString) {
        StringBuilder s = new StringBuilder();
        char[] chars = encodedString.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Each character is transformed according to its index modulo 4, and the int result is
            // cast back to char, keeping only the low 16 bits.
            switch (i % 4) {
                case 0:
                    s.append((char) (chars[i] ^ 0x26a70));
                    break;
                case 1:
                    s.append((char) (chars[i] ^ 0x56a28e9d));
                    break;
                case 2:
                    s.append((char) (chars[i] ^ 0x47689252));
                    break;
                default:
                    s.append((char) (~chars[i]));
            }
        }
        return s.toString();
    }
}
