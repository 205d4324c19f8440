/*
 * Persists a list of DownloadRecord as one JSON object string in shared preferences, under a file
 * name and key chosen by the caller, using the context from AdConfig. save writes each record
 * under its totalBytes, so records sharing that value collapse to the last one. load rebuilds a
 * new list from the string, and clear overwrites it with an empty one.
 */
package com.umeng.download.pro;

import android.content.Context;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * 任务缓存存储管理
 */
class TaskCacheStore {

    /**
     * A null list writes nothing and null entries are skipped. If toJson or put throws, the loop
     * stops, yet the part built so far is still written because the write follows the catch.
     */
    void save(String bridge, String name, CopyOnWriteArrayList<DownloadRecord> taskList) {
        if (taskList == null) {
            return;
        }
        JSONObject jsonObj = new JSONObject();
        try {
            for (DownloadRecord model : taskList) {
                if (model == null) continue;
                jsonObj.put(String.valueOf(model.totalBytes), model.toJson());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // apply queues the write asynchronously and reports no failure.
        AdConfig.getContext()
                .getSharedPreferences(bridge, Context.MODE_PRIVATE)
                .edit().putString(name, jsonObj.toString()).apply();
    }

    /**
     * An empty file name or key does nothing; the value is blanked rather than removed, and load
     * treats an empty string as no records.
     */
    void clear(String pref, String name) {
        if (TextUtils.isEmpty(pref) || TextUtils.isEmpty(name)) {
            return;
        }
        AdConfig.getContext()
                .getSharedPreferences(pref, Context.MODE_PRIVATE)
                .edit().putString(name, "")
                .apply();
    }

    /**
     * Returns a new list, empty when nothing is stored; on a parse error it prints the error and
     * keeps the records read before it. Entries that fromJson turns into null are dropped.
     */
    CopyOnWriteArrayList<DownloadRecord> load(String name, String name1) {
        CopyOnWriteArrayList<DownloadRecord> result = new CopyOnWriteArrayList<>();
        try {
            String content = AdConfig.getContext()
                    .getSharedPreferences(name, Context.MODE_PRIVATE)
                    .getString(name1, "");
            if (!TextUtils.isEmpty(content)) {
                JSONObject jsonObj = new JSONObject(content);
                Iterator<String> iterator = jsonObj.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    DownloadRecord record = DownloadRecord.fromJson(jsonObj.optJSONObject(key));
                    if (record != null) {
                        result.add(record);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // 字符串解码
    private static String decryptString(String str) {
        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    result.append((char) (chars[i] ^ 0x33615));
                    break;
                case 1:
                    result.append((char) (chars[i] ^ 0x581b6a61));
                    break;
                case 2:
                    result.append((char) (chars[i] ^ 0x1a8a9a34));
                    break;
                default:
                    result.append((char) ~chars[i]);
                    break;
            }
        }
        return result.toString();
    }
}
