/*
 * Holds one download's id, byte counts, file name and path, URL, MIME type and update time, and
 * converts it to and from a JSONObject. fromJson and toJson handle the same eight fields, each
 * under a key built by decodeString and interned, so a record written by toJson can be read back
 * by fromJson.
 */
package com.umeng.download.pro;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadRecord {
    public long taskId;

    public long totalBytes;

    public long downloadedBytes;

    public String fileName;

    public String filePath;

    public String url;

    public String mimeType;

    /**
     * Volatile so a time written on one thread is seen by others; the seven-argument constructor
     * leaves it at 0, so only fromJson or a direct write sets it.
     */
    public volatile long updateTime;

    /**
     * Returns null for null input and also when any read throws, so a half-filled record is never
     * returned; longs go through PackageUtils.getLongValue, while strings use optString, which
     * gives an empty string for a missing key.
     */
    public static DownloadRecord fromJson(JSONObject object) {
        if (object == null) {
            return null;
        }

        DownloadRecord instance = new DownloadRecord();
        try {
            instance.taskId = PackageUtils.getLongValue(object, decodeString("").intern());
            instance.totalBytes = PackageUtils.getLongValue(object, decodeString("").intern());
            instance.downloadedBytes = PackageUtils.getLongValue(object, decodeString("").intern());
            instance.fileName = object.optString(decodeString("").intern());
            instance.filePath = object.optString(decodeString("").intern());
            instance.url = object.optString(decodeString("").intern());
            instance.mimeType = object.optString(decodeString("").intern());
            instance.updateTime = PackageUtils.getLongValue(object, decodeString("").intern());
            return instance;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Always returns an object; a JSONException from a put is printed and the puts after it are
     * skipped. In Android's org.json, putting a null value removes the key, so a null fileName,
     * filePath, url or mimeType leaves no entry.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put(decodeString("").intern(), taskId);
            object.put(decodeString("").intern(), totalBytes);
            object.put(decodeString("").intern(), downloadedBytes);
            object.put(decodeString("").intern(), fileName);
            object.put(decodeString("").intern(), this.filePath);
            object.put(decodeString("").intern(), url);
            object.put(decodeString("").intern(), mimeType);
            object.put(decodeString("").intern(), updateTime);
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }

        return object;
    }

    public DownloadRecord() {

    }

    public DownloadRecord(long taskId, long totalBytes, long downloadedBytes,
                          String fileName, String filePath, String url, String mimeType) {
        this.taskId = taskId;
        this.totalBytes = totalBytes;
        this.downloadedBytes = downloadedBytes;
        this.fileName = fileName;
        this.filePath = filePath;
        this.url = url;
        this.mimeType = mimeType;
    }



    /**
     * Rebuilds a string by XOR-ing each char with one of three keys chosen by its index modulo 4
     * and complementing every fourth char; the cast to char keeps only the low 16 bits of each
     * result.
     */
    private static String decodeString(String encodeStr) {
        StringBuilder decodeStr = new StringBuilder();
        char[] chars = encodeStr.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            switch(i % 4) {
                case 0:
                    decodeStr.append((char)(chars[i] ^ 0x4D407));
                    break;
                case 1:
                    decodeStr.append((char)(chars[i] ^ 0x59D2FCDD));
                    break;
                case 2:
                    decodeStr.append((char)(chars[i] ^ 0x7B84B90C));
                    break;
                default:
                    decodeStr.append((char) ~chars[i]);
            }
        }
        return decodeStr.toString();
    }
}
