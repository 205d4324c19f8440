/*
 * Holds the current UmzidConfig and keeps its JSON text in two stores: the app's preferences and
 * SharedTextStore type 1. update optionally merges matching entries from an array into the config
 * object. It then parses the result and, under LOCK, writes the JSON text to both stores, or an
 * empty text when parsing fails. loadFromPreferences and loadFromSharedText rebuild the config
 * from those stores; the shared file lets another process of the app pick up what update wrote. A
 * holder built with enabled false skips update and loadFromPreferences, but loadFromSharedText
 * still reads.
 */
package com.umeng.umzid.pro;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UmzidConfigHolder {
    /**
     * LOCK is static, so the paired preference and file writes from every holder in the process
     * run one at a time.
     */
    private static final Object LOCK = new Object();

    private Context context;
    private UmzidConfig config;
    private boolean enabled = true;

    public UmzidConfigHolder(Context context, final boolean enabled) {
        this.context = context;
        this.enabled = enabled;
        this.config = new UmzidConfig();
    }

    public void update(JSONObject json) {
        if (!enabled) {
            UmzidLog.debug(amw("").intern(),
                    amw("").intern());
            return;
        }
        // This is marked before parsing, so an update that later fails still counts as received.
        ConfigUpdateTime.getInstance().markReceived();
        String jsonString = "";
        try {
            // The switch is on only for an int above zero; a missing key reads as 0, which means
            // off.
            boolean enabledFlag = json.optInt(amw("").intern(), 0) > 0;
            JSONArray entries = json.optJSONArray(amw("").intern());
            JSONObject merged = null;
            // Merging needs all three: DeviceChecks.hasModel(), the switch, and the array.
            if (DeviceChecks.hasModel() && enabledFlag && entries != null) {
                ArrayList<JSONObject> matched = new ArrayList<JSONObject>();
                for (int j = 0; j < entries.length(); j++) {
                    // An element that is not an object holding the nested object throws, which the
                    // catch below turns into an empty config.
                    JSONObject entry = ((JSONObject) entries.get(j)).getJSONObject(amw("").intern());
                    // Entries whose string field does not match are skipped; a missing field reads
                    // as the optString default.
                    if (!entry.optString(amw("").intern(), "").equals(amw("").intern()))
                        continue;
                    matched.add(entry.getJSONObject(amw("").intern()));
                }
                if (!matched.isEmpty()) {
                    merged = new JSONObject();
                    // Matched entries are merged in array order. When several entries carry the
                    // same key, the last one's value wins.
                    for (JSONObject item : matched) {
                        Iterator<String> keys = item.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            merged.put(key, item.getString(key));
                        }
                    }
                }
            }


            JSONObject configJson = json.optJSONObject(amw("").intern());
            // When neither object is present, configJson stays null. parse(null) then throws
            // inside its own try and returns null, so both stores are written empty.
            if (configJson == null && merged == null) {
                UmzidLog.warn(amw("").intern(), amw("").intern());
            } else if (configJson == null) {
                configJson = new JSONObject();
                configJson.put(amw("").intern(), merged);
            } else if (merged != null) {
                configJson.put(amw("").intern(), merged);
            }

            UmzidConfig config = parse(configJson);
            UmzidLog.debug(amw("").intern(), new StringBuilder().append(amw("").intern()).append(config == null ? amw("").intern() : config.toString()).toString());
            // A null parse keeps the previous config in memory, but the stores still receive an
            // empty text.
            if (config != null) {
                this.config = config;
                jsonString = configJson.toString();
            } else {
                jsonString = "";
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Any throw resets the config to a fresh, empty UmzidConfig and clears both stores.
            this.config = new UmzidConfig();
            jsonString = "";
        } finally {
            // The finally block runs on every path after the enabled check. This means both stores
            // always hold the latest outcome, and each pair of writes finishes before the next
            // pair starts.
            synchronized (LOCK) {
                // apply() writes the preferences asynchronously, while the SharedTextStore write
                // below completes before returning.
                context.getSharedPreferences(amw("").intern(), Context.MODE_PRIVATE).edit().putString(amw("").intern(), jsonString).apply();
                SharedTextStore.write(context, 1, jsonString);
            }
        }
    }

    // Load config from preferences
    public void loadFromPreferences() {
        if (!enabled) {
            return;
        }
        String jsonStr = context.getSharedPreferences(amw("").intern(), Context.MODE_PRIVATE)
                .getString(amw("").intern(), null);
        // Both a missing value and the empty text that a failed update writes end here, leaving
        // the current config unchanged.
        if (TextUtils.isEmpty(jsonStr)) {
            UmzidLog.debug(amw("").intern(), amw("").intern());
            return;
        }
        try {
            final JSONObject configJson = new JSONObject(jsonStr);
            final UmzidConfig config = parse(configJson);
            // A failed parse leaves the current config in place.
            if (config != null) {
                this.config = config;

            }
            UmzidLog.debug(amw("").intern(), new StringBuilder().append(amw("").intern()).append(config == null ? amw("").intern() : config.toString()).toString());
        } catch (Throwable e) {
            e.printStackTrace();
            UmzidLog.debug(amw("").intern(), amw("").intern() + e.getMessage());
        }
    }

    /**
     * There is no enabled check here, so a disabled holder can still load what another holder
     * wrote.
     */
    public void loadFromSharedText() {
        try {
            final String jsonStr = SharedTextStore.read(context, 1);
            // read returns null when the file does not exist, which also ends here.
            if (TextUtils.isEmpty(jsonStr)) {
                UmzidLog.debug(amw("").intern(), amw("").intern());
                return;
            }
            final JSONObject configJson = new JSONObject(jsonStr);
            final UmzidConfig config = parse(configJson);
            UmzidLog.debug(amw("").intern(), new StringBuilder().append(amw("").intern()).append(config == null ? amw("").intern() : config.toString()).toString());
            if (config != null) {
                this.config = config;

            }
        } catch (Throwable e) {
            UmzidLog.debug(amw("").intern(), amw("").intern() + e.getMessage());
        }
    }

    // Parse config JSON into UmzidConfig
    private UmzidConfig parse(final JSONObject configJson) {
        try {
            // A fresh object is built on each call, so a field absent from the JSON takes the
            // UmzidConfig default (false, null or 0), not the previous config's value.
            final UmzidConfig config = new UmzidConfig();

            if (configJson.has(amw("").intern())) {
                // getInt throws for a non-numeric value, and that makes the whole parse return
                // null. Any nonzero number turns the switch on.
                final int firstFlagValue = configJson.getInt(amw("").intern());
                config.a = firstFlagValue != 0;
            }

            if (configJson.has(amw("").intern())) {
                final int secondFlagValue = configJson.getInt(amw("").intern());
                config.b = secondFlagValue != 0;
            }

            if (configJson.has(amw("").intern())) {
                final JSONArray nameArray = configJson.getJSONArray(amw("").intern());
                final HashMap<String, Integer> names = new HashMap<>();
                // Each non-empty name becomes a key mapped to 0, and duplicates collapse: the
                // array ["x", "", "x"] gives {x=0}.
                if (nameArray.length() > 0) {
                    for (int i = 0; i < nameArray.length(); i++) {
                        final String name = nameArray.getString(i);
                        if (!TextUtils.isEmpty(name)) {
                            names.put(name, 0);
                        }
                    }
                }
                config.c = names;
            } else {
                // A missing array gives null, which differs from the empty map that a present but
                // empty array gives.
                config.c = null;
            }

            if (configJson.has(amw("").intern())) {
                final JSONObject mappingObject = configJson.getJSONObject(amw("").intern());
                final Map<String, String> mapping = new HashMap<>();
                if (mappingObject.length() > 0) {
                    final Iterator<String> keys = mappingObject.keys();
                    while (keys.hasNext()) {
                        final String key = keys.next();
                        final String value = mappingObject.getString(key);
                        // Pairs with an empty key or value are dropped, not stored.
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            mapping.put(key, value);
                        }
                    }
                }
                config.d = mapping;
            } else {
                config.d = null;
            }

            // optInt falls back to the field's current value of 0 when the key is missing or not
            // numeric, so a bad number here does not fail the parse the way getInt does.
            config.e = configJson.optInt(amw("").intern(), config.e);

            config.f = configJson.optInt(amw("").intern(), config.f);

            config.g = configJson.optInt(amw("").intern(), config.g);

            config.h = configJson.optInt(amw("").intern(), config.h);

            config.i = configJson.optInt(amw("").intern(), config.i);

            config.j = configJson.optInt(amw("").intern(), config.j);

            config.k = configJson.optInt(amw("").intern(), config.k);

            config.l = configJson.optInt(amw("").intern(), config.l);

            // optString falls back to the field's null when the key is missing.
            config.m = configJson.optString(amw("").intern(), config.m);

            return config;
        } catch (Throwable t) {
            t.printStackTrace();
            // Callers treat null as "keep the previous config".
            return null;
        }
    }

    public UmzidConfig getConfig() {
        return config;
    }

    // 字符串解密方法
    private static String amw(String originalString) {
        // The output has exactly one char per input char, chosen by the char's position.
        final StringBuilder decryptedString = new StringBuilder();
        final char[] originalCharArray = originalString.toCharArray();

        for (int i = 0; i < originalCharArray.length; i++) {
            // 按位置模4选择异或值或按位取反
            switch (i % 4) {
                case 0:
                    decryptedString.append((char) (originalCharArray[i] ^ 0x11487));
                    break;
                case 1:
                    decryptedString.append((char) (originalCharArray[i] ^ 0x31db416));
                    break;
                case 2:
                    decryptedString.append((char) (originalCharArray[i] ^ 0x2f097037));
                    break;
                default:
                    decryptedString.append((char) ~originalCharArray[i]);
                    break;
            }
        }

        return decryptedString.toString();
    }
}
