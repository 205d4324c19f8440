/*
 * Builds event records as JSON payloads, each keyed by a random UUID, and turns them to and from a
 * JSON string so they can be stored or passed on. createRecord and createRecordFromContext each
 * fill a fresh payload and wrap it with a new id. Both payloads carry the current time and the app
 * id from SdkConfig, and the context variant also adds the network type. toJson and fromJson wrap
 * and unwrap the id and payload under the same two keys, so a string written by toJson can be read
 * back by fromJson.
 */
package com.bytedance.sdk.openadsdk.cache2;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.core.SdkConfig;
import com.bytedance.sdk.openadsdk.utils.NetworkUtils;

import java.util.Iterator;
import java.util.UUID;

import org.json.JSONObject;

public class CacheRecord implements CacheItem {

    /**
     * 唯一标识
     */
    public final String recordId;

    /**
     * 日志数据
     */
    public final JSONObject data;

    /**
     * 创建新记录
     *
     * @param tag        标签
     * @param label      标识
     * @param adId       广告ID
     * @param creativeId 创意ID
     * @param value      值
     * @param ext        扩展参数
     * @return 记录
     */
    static CacheRecord createRecord(String tag, String label, String adId, long creativeId, long value, JSONObject ext) {
        // Each call draws a new random UUID, so two records with identical payloads still get
        // distinct keys.
        return new CacheRecord(UUID.randomUUID().toString(), buildPayload(tag, label, adId, creativeId, value, ext));
    }

    /**
     * 构建记录数据
     */
    private static JSONObject buildPayload(String tag, String label, String adId, long creativeId, long value, JSONObject ext) {
        JSONObject result = new JSONObject();
        try {
            // The timestamp is taken when the payload is built, not when the record is later
            // stored or sent.
            result.put(decodeString("").intern(), System.currentTimeMillis());
            // putOpt skips a null value, so a null label, adId or tag leaves its key out of the
            // payload entirely.
            result.putOpt(decodeString("").intern(), label);
            result.putOpt(decodeString("").intern(), adId);
            result.putOpt(decodeString("").intern(), tag);
            result.putOpt(decodeString("").intern(), creativeId);
            result.putOpt(decodeString("").intern(),
                    decodeString("").intern());
            result.putOpt(decodeString("").intern(), value);
            result.putOpt(decodeString("")
                    .intern(), SdkConfig.getInstance().getAppId());

            // The ext entries are copied last, so an ext key that matches one of the keys above
            // replaces the value written earlier.
            if (ext != null) {
                Iterator<String> keys = ext.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    result.putOpt(key, ext.opt(key));
                }
            }
        } catch (Exception e) {
            // Ignored
        }
        return result;
    }

    /**
     * 使用上下文创建新记录
     *
     * @param context 上下文
     * @param tag     标签
     * @param label   标识
     * @param value   值
     * @param ext     扩展参数
     * @return 记录
     */
    static CacheRecord createRecordFromContext(Context context, String tag, String label, String value, JSONObject ext) {
        return new CacheRecord(UUID.randomUUID().toString(), buildPayloadFromContext(context, tag, label, value, ext));
    }

    private static JSONObject buildPayloadFromContext(Context context, String tag, String label, String value, JSONObject ext) {
        JSONObject result = new JSONObject();
        try {
            result.put(decodeString("").intern(), System.currentTimeMillis());
            result.putOpt(decodeString("").intern(), tag);
            result.putOpt(decodeString("").intern(), label);
            result.putOpt(decodeString("").intern(),
                    decodeString("").intern());
            
            try {
                // The string value is parsed as a long, so "42" is stored as 42, while null or
                // "abc" throws NumberFormatException and is stored as 0.
                result.putOpt(decodeString("").intern(), Long.parseLong(value));
            } catch (NumberFormatException e) {
                result.putOpt(decodeString("").intern(), 0L);
            }
            
            result.putOpt(decodeString("").intern(),
                    decodeString("").intern());

            // 获取网络类型
            result.putOpt(decodeString("").intern(), NetworkUtils.getNetworkType(context));

            result.putOpt(decodeString("")
                    .intern(), SdkConfig.getInstance().getAppId());

            if (ext != null) {
                Iterator<String> keys = ext.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    result.putOpt(key, ext.opt(key));
                }
            }
        } catch (Exception e) {
            // Ignored
        }
        return result;
    }

    /**
     * The constructor does no checks, which is why toJson and fromJson both test for an empty id
     * or a null payload.
     */
    CacheRecord(String id, JSONObject payload) {
        this.recordId = id;
        this.data = payload;
    }

    /**
     * 获取记录ID
     */
    @Override
    public String getKey() {
        return recordId;
    }

    /**
     * 转换为JSON字符串
     *
     * @return JSON字符串
     */
    public String toJson() {
        // Returns null rather than a string when the id is empty or the payload is null, so
        // callers must handle a null result.
        if (TextUtils.isEmpty(recordId) || data == null) {
            return null;
        }

        JSONObject result = new JSONObject();

        try {
            // The id and payload go under two keys, and fromJson reads the same two keys back.
            result.put(decodeString("").intern(), recordId);
            result.put(decodeString("").intern(), data);
        } catch (Throwable e) {
            //ignore
        }

        return result.toString();
    }

    /**
     * 从JSON字符串创建记录
     *
     * @param json JSON字符串
     * @return 记录对象，解析失败返回null
     */
    public static CacheRecord fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            JSONObject root = new JSONObject(json);

            // A missing id falls back to null, and a missing or non-object payload gives null, so
            // both are required.
            String id = root.optString(decodeString("").intern(), null);
            JSONObject data = root.optJSONObject(decodeString("").intern());

            if (TextUtils.isEmpty(id) || data == null) {
                return null;
            }

            return new CacheRecord(id, data);
        } catch (Throwable e) {
            //ignore
        }

        return null;
    }

    /**
     * Transforms each character by the remainder of its index divided by 4, XOR-ing with one of
     * three constants for remainders 0 to 2 and inverting the bits for remainder 3. The output
     * always has the same length as the input.
     */
    private static String decodeString(String str) {
        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            // 按下标轮换使用三个异或密钥和按位取反
            switch (i % 4) {
                case 0:
                    result.append((char) (c ^ 0x3a56e));
                    break;
                case 1:
                    result.append((char) (c ^ 0x583b4f25));
                    break;
                case 2:
                    result.append((char) (c ^ 0xdce0b2e2));
                    break;
                default:
                    result.append((char) (~c));
                    break;
            }
        }
        return result.toString();
    }

}
