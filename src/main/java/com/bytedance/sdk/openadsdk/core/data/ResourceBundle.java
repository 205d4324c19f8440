/*
 * Holds a titled bundle (id, title, url, cover) with a list of keyed items, and converts it to and
 * from JSON. isValid, which needs id, title and url to be non-null, gates both directions. toJson
 * returns null for an invalid bundle, and fromJson drops a bundle that parsed fully but fails the
 * check. fromJsonString parses text and delegates to fromJson, which hands the cover URL to
 * TemplateLoader.load as soon as it is read.
 */
package com.bytedance.sdk.openadsdk.core.data;

import java.util.ArrayList;
import java.util.List;

import com.bytedance.sdk.openadsdk.core.dynamic.template.TemplateLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResourceBundle {

    private String id;
    private String title;
    private String url;
    private String cover;

    private List<ResourceItem> items;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setItems(List<ResourceItem> items) {
        // A null argument is replaced with a fresh empty list; any other list is stored by
        // reference, not copied.
        this.items = items == null ? new ArrayList<ResourceItem>() : items;
    }

    public List<ResourceItem> getItems() {
        // Lazily creates the list so this getter never returns null, even before setItems is
        // called.
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    public String getTitle() {
        return title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCover() {
        return cover;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * putOpt skips null values, so a null cover, or an item's null key or value, is left out
     * rather than written as null. Any Throwable while building yields null, the same result as an
     * invalid bundle.
     */
    public String toJson() {
        if (!isValid()) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject();
            obj.putOpt(decodeString("").intern(), getId());
            obj.putOpt(decodeString("").intern(), getTitle());
            obj.putOpt(decodeString("").intern(), getUrl());
            obj.putOpt(decodeString("").intern(), getCover());

            JSONArray array = new JSONArray();
            if (getItems() != null) {
                for (ResourceItem item : getItems()) {
                    JSONObject object = new JSONObject();
                    object.putOpt(decodeString("").intern(), item.getKey());
                    object.putOpt(decodeString("").intern(), item.getValue());
                    object.putOpt(decodeString("").intern(), item.getSize());

                    array.put(object);
                }
            }
            obj.putOpt(decodeString("").intern(), array);

            return obj.toString();
        } catch (Throwable e) {
            return null;
        }
    }

    public boolean isValid() {
        // Cover and items are not required, so a bundle with only id, title and url set is valid.
        return getUrl() != null && getTitle() != null && getId() != null;
    }

    public static ResourceBundle fromJson(JSONObject json) {
        if (json == null) return null;
        ResourceBundle bundle;
        try {
            bundle = new ResourceBundle();
        } catch (Throwable e) {
            return null;
        }
        try {
            // getString, getJSONArray, getJSONObject and getInt throw when a key is missing or its
            // value cannot be coerced, which jumps to the catch below.
            bundle.setId(json.getString(decodeString("").intern()));
            bundle.setTitle(json.getString(decodeString("").intern()));
            bundle.setUrl(json.getString(decodeString("").intern()));

            String coverUrl = json.getString(decodeString("").intern());
            bundle.setCover(coverUrl);
            // This runs before the items are read, so the load is requested even if item parsing
            // later throws.
            TemplateLoader.load(coverUrl);

            JSONArray array = json.getJSONArray(decodeString("").intern());
            List<ResourceItem> items = new ArrayList<>();
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i ++) {
                    JSONObject obj = array.getJSONObject(i);

                    ResourceItem item = new ResourceItem();
                    item.setKey(obj.getString(decodeString("").intern()));
                    item.setValue(obj.getString(decodeString("").intern()));
                    item.setSize(obj.getInt(decodeString("").intern()));
                    items.add(item);
                }
            }
            bundle.setItems(items);
            // Reached only when every read succeeded. After a caught exception this check is
            // skipped, so the bundle returned then can fail isValid.
            if (!bundle.isValid()) {
                return null;
            }
        } catch (Throwable e) {
            // fields read before the failure are kept
        }
        return bundle;
    }

    public static ResourceBundle fromJsonString(String content) {
        if (content == null) return null;

        try {
            // Malformed text throws here and yields null, and a null from fromJson is passed
            // straight through.
            JSONObject obj = new JSONObject(content);
            return fromJson(obj);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * One entry of a bundle: a string key, a string value and an int size.
     */
    public static class ResourceItem {

        private String key;

        private String value;

        private int size;

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof ResourceItem) {
                return key != null && key.equals(((ResourceItem) obj).getKey());
            }
            return super.equals(obj);
        }

        public void setSize(int size) {
            this.size = size;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public int getSize() {
            return size;
        }
        
        private static String decodeString(String str) {
			StringBuilder sb = new StringBuilder();
			char[] chars = str.toCharArray();
			for(int i= 0; i < chars.length; i++){
				switch(i % 4) {
				case 0: {
					char encryptChar = chars[i];
					encryptChar = (char) (encryptChar ^ 0x56a60);
					sb.append(encryptChar);
					break;
				}
				case 1: {
					char encryptChar = chars[i];
					encryptChar = (char) (encryptChar ^ 0x5a0a84c8);
					sb.append(encryptChar);
					break;
				}
				case 2: {
					char encryptChar = chars[i];
					encryptChar = (char) (encryptChar ^ 0xa08cff98);
					sb.append(encryptChar);
					break;
				}
				default: {
					char encryptChar = chars[i];
					encryptChar = (char)(~encryptChar);
					sb.append(encryptChar);
					break;
				}
				}}
        return sb.toString();}
    }
    
    /**
     * Maps each char by its index modulo 4. Indexes 0 to 2 are XOR-ed with a fixed int constant
     * and cast back to char, which keeps only the low 16 bits, and index 3 is bitwise-inverted.
     * The output has the same length as the input, and the callers intern the result before using
     * it as a JSON key.
     */
    private static String decodeString(String str) {
		StringBuilder sb = new StringBuilder();
		char[] chars = str.toCharArray();
		for(int i= 0; i < chars.length; i++){
			switch(i % 4) {
			case 0: {
				char encryptChar = chars[i];
				encryptChar = (char) (encryptChar ^ 0x41c28);
				sb.append(encryptChar);
				break;
			}
			case 1: {
				char encryptChar = chars[i];
				encryptChar = (char) (encryptChar ^ 0x5865f37b);
				sb.append(encryptChar);
				break;
			}
			case 2: {
				char encryptChar = chars[i];
				encryptChar = (char) (encryptChar ^ 0x781dd281);
				sb.append(encryptChar);
				break;
			}
			default: {
				char encryptChar = chars[i];
				encryptChar = (char)(~encryptChar);
				sb.append(encryptChar);
				break;
				}}}
    return sb.toString();}
}
