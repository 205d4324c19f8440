/*
 * Holds one ad material's descriptive fields (type, subtype, URL, title, name, size text,
 * timestamp, ratio, description, tag, level, flag, count) behind plain getters and setters, and
 * derives values from them. The size text is parsed on demand by parseSize, which getWidth,
 * getHeight and the static sizeFromModel all go through, so nothing parsed is cached and each call
 * parses the text again. toJson copies all thirteen fields into a JSONObject under keys produced
 * by decodeString, and getCacheKey hashes the URL.
 */
package com.bytedance.sdk.openadsdk.core.data;

import com.bytedance.sdk.openadsdk.utils.HashUtils;
import com.bytedance.sdk.openadsdk.utils.LogUtils;

import org.json.JSONObject;

public class AdMaterialInfo {

    private String desc;
    private double ratio;
    private String size;
    private long timestamp;
    private int type;
    private int subType;
    private String url;
    private String title;
    private String name;
    private int count;
    /**
     * level and flag start at 0 explicitly; the other numeric fields rely on Java's zero default,
     * and the string fields start null.
     */
    private int level = 0;
    private int flag = 0;
    private String tag;

    /**
     * Returns null when the model or its play info is null; otherwise it returns whatever
     * parseSize gives on the play info, which may itself be null.
     */
    public static int[] sizeFromModel(AdInfo model) {
        if (model == null) {
            return null;
        }
        if (model.getPlayInfo() == null) {
            return null;
        }
        return model.getPlayInfo().parseSize();
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return this.tag;
    }

    public int[] parseSize() {
        try {
            // Width is the text before the first separator and height is everything from one
            // character past it, each trimmed; a size of 640, separator, 360 yields {640, 360}. A
            // null size, a missing separator (indexOf gives -1, so substring(0, -1) throws) or a
            // non-numeric part lands in the catch.
            int seperatorIndex = size.indexOf(decodeString("").intern());
            String w = size.substring(0, seperatorIndex).trim();
            String h = size.substring(seperatorIndex + 1).trim();
            return new int[]{Integer.parseInt(w), Integer.parseInt(h)};
        } catch (Throwable e) {
            LogUtils.error(decodeString("").intern(),
                    decodeString("").intern(), e);
            return null;
        }
    }

    public JSONObject toJson() {
        JSONObject jObj = new JSONObject();
        // The puts run in order inside one try, so one failure stops the rest: JSONObject rejects
        // a NaN or infinite ratio, which leaves desc, tag, level, flag and count out, and the
        // partly filled object is still returned. A null string value leaves its key absent rather
        // than storing null.
        try {
            jObj.put(decodeString("").intern(), getType());
            jObj.put(decodeString("").intern(), getTitle());
            jObj.put(decodeString("").intern(),
                    getSubType());
            jObj.put(decodeString("").intern(), getUrl());
            jObj.put(decodeString("").intern(), getName());
            jObj.put(decodeString("").intern(), getSize());
            jObj.put(decodeString("").intern(), getTimestamp());
            jObj.put(decodeString("").intern(), getRatio());
            jObj.put(decodeString("").intern(), getDesc());
            jObj.put(decodeString("").intern(), getTag());
            jObj.put(decodeString("").intern(), getLevel());
            jObj.put(decodeString("").intern(), getFlag());
            jObj.put(decodeString("").intern(), getCount());
        } catch (Exception e) {
        }
        return jObj;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLevel() {
        return this.level;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public double getRatio() {
        return ratio;
    }

    public String getDesc() {
        return desc;
    }

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    public int getFlag() {
        return flag;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSize() {
        return size;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public int getSubType() {
        return subType;
    }

    // Decodes an encoded string literal with a per-position XOR key.
    private static String decodeString(String keyBase) {
        StringBuilder decodesBuilder = new StringBuilder();
        char[] chars = keyBase.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    decodesBuilder.append((char) (chars[i] ^ (char) 0x38495));
                    break;
                case 1:
                    decodesBuilder.append((char) (chars[i] ^ (char) 0x58379d0b));
                    break;
                case 2:
                    decodesBuilder.append((char) (chars[i] ^ (char) 0xd9342793));
                    break;
                default:
                    decodesBuilder.append((char) (~chars[i]));
            }
        }
        return decodesBuilder.toString();
    }

    /** @return the width that the size gives, or 0 */
    public int getWidth() {
        // Parses size again on every call; 0 stands both for a size that cannot be parsed and for
        // a real zero width.
        int[] size = parseSize();
        return size == null ? 0 : size[0];
    }

    /** @return the height that the size gives, or 0 */
    public int getHeight() {
        // Shares parseSize with getWidth, so a size that fails there also gives 0 here.
        int[] size = parseSize();
        return size == null ? 0 : size[1];
    }

    /** @return the key of the video's cache file: its URL's MD5 */
    public String getCacheKey() {
        // A null URL gives a null key instead of being hashed.
        return url == null ? null : HashUtils.md5(url);
    }
}
