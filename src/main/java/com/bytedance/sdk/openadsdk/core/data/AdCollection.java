/*
 * Keeps a collection of AdInfo entries together with name, label, URL, count and timestamp fields,
 * and offers a static helper that indexes the entries by source name. Entries go in through
 * addItem, and toMap later walks the same list that getItems returns.
 */
package com.bytedance.sdk.openadsdk.core.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdCollection {
    private String name;
    private String label;
    private String url;
    private int count;
    private long timestamp;
    /**
     * Created here so that addItem and toMap can use the list without a null check. getItems
     * returns this same list, so a caller that changes it changes the collection.
     */
    private List<AdInfo> items = new ArrayList<>();

    /**
     * Builds a map keyed by each entry's source name and skips entries whose name is null or
     * empty. If two entries share a name, the later one in list order replaces the earlier. It
     * returns null both for a null collection and when no entry had a usable name, so callers must
     * handle null instead of expecting an empty map. Example: names "a", "" and "a" give one key
     * "a" mapped to the third entry.
     */
    public static Map<String, AdInfo> toMap(AdCollection ac) {
        if (ac == null) {
            return null;
        }
        Map<String, AdInfo> supports = new HashMap<>();
        for (AdInfo ad : ac.getItems()) {
            if (!TextUtils.isEmpty(ad.getSourceName())) {
                supports.put(ad.getSourceName(), ad);
            }
        }
        if (supports.size() != 0) {
            return supports;
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void addItem(AdInfo item) {
        items.add(item);
    }

    public List<AdInfo> getItems() {
        return items;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    // Reverses the per-position XOR masking applied to obfuscated strings.
    private static String decodeString(String src) {
        // Each character is changed according to its index modulo 4. Indexes 0, 1 and 2 are XORed
        // with their own constant and cast back to char, which keeps only the low 16 bits. Index 3
        // is bitwise-complemented.
        StringBuilder builder = new StringBuilder();
        char[] chars = src.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x47391));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x588ca5b4));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0xebd0fe1f));
                    break;
                default:
                    builder.append((char) (~ chars[i]));
                    break;
            }
        }
        return builder.toString();
    }
}
