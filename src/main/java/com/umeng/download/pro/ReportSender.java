/*
 * Reports the result of one download through the app's configured network client. reportEvent
 * takes the app secret from the global settings and the app key from the app info, signs the key
 * and the current millisecond timestamp with encrypt, and packs the download's length, package,
 * URLs, title, total bytes and one header value into a JSON string. The request is handed to
 * ExecutorManager to run on the main thread; nothing is sent when the info, the client or the
 * secret is missing, and any exception while building the request is dropped silently.
 */
package com.umeng.download.pro;

import android.text.TextUtils;
import android.util.Base64;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * 上报下载结果接口
 *
 */
public class ReportSender {

    /**
     * Signs appId, a fixed separator and time with an HMAC keyed by appSecret, using the algorithm
     * name passed to PackageUtils.hmacDigest, and returns the digest as Base64 without line
     * wrapping. If the digest throws, the trace is printed and an empty string is returned, which
     * reportEvent still puts into the request.
     */
    private static String encrypt(String appId, String time, String appSecret) {
        String content = appId + decode("").intern() + time;
        try {
            return Base64.encodeToString(PackageUtils.hmacDigest(
                    content.getBytes(), appSecret.getBytes(), decode("").intern()),
                    Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void reportEvent(final DownloadInfo info, long length, String appPkg, String url) {
        if (info == null) {
            return;
        }
        if (AdConfig.getNetworkClient() == null) {
            return;
        }

        String appSecret = AdConfig.getSettings().optString(decode("").intern());
        // An empty secret ends the report early because encrypt needs it as the HMAC key.
        if (TextUtils.isEmpty(appSecret)) {
            return;
        }
        try {
            final Map params = new HashMap<>();
            String appId = AdConfig.getAppInfo().appKey;
            params.put(decode("").intern(), appId);
            // One timestamp string is both sent and signed, so the two values always match.
            String timestamp = String.valueOf(System.currentTimeMillis());
            params.put(decode("").intern(), timestamp);
            params.put(decode("").intern(), encrypt(appId, timestamp, appSecret));
            JSONObject json = new JSONObject();
            json.put(decode("").intern(), length);
            json.put(decode("").intern(), appPkg);
            json.put(decode("").intern(), info.getUrl());
            // extra is stored in json as a string rather than a nested object, and json is in turn
            // stored in params as a string.
            JSONObject extra = new JSONObject();
            extra.put(decode("").intern(), info.getTitle());
            extra.put(decode("").intern(), url);
            extra.put(decode("").intern(), info.getTotalBytes());
            List<HttpHeader> headers = info.getHeaders();
            if (headers != null && !headers.isEmpty()) {
                for (HttpHeader item : headers) {
                    // Only the first header with the fixed name is copied; with no match, or a
                    // null or empty list, extra lacks that field.
                    if (TextUtils.equals(item.getName(), decode("").intern())) {
                        extra.put(decode("").intern(), item.getValue());
                        break;
                    }
                }
            }
            json.put(decode("").intern(), extra.toString());
            params.put(decode("").intern(), json.toString());

            // params is final so the runnable can capture it; the client is looked up again when
            // the runnable runs, and no response callback is passed.
            ExecutorManager.getInstance().executeOnMain(new Runnable() {

                @Override
                public void run() {
                    AdConfig.getNetworkClient().sendRequest(decode("").intern(), decode("").intern(), params, null);
                }

                // Decodes the obfuscated string constants of this runnable.
                private static String decode(String s) {
                    StringBuilder builder = new StringBuilder();
                    char[] chars = s.toCharArray();
                    // Each character is changed by its position modulo 4: positions 0 to 2 are
                    // XORed with their own constant, keeping only the low 16 bits through the char
                    // cast, and every fourth is bitwise inverted.
                    for (int i = 0; i < chars.length; i++) {
                        switch (i % 4) {
                            case 0:
                                builder.append((char) (chars[i] ^ 0x3bf4c));
                                break;
                            case 1:
                                builder.append((char) (chars[i] ^ 0x5847fada));
                                break;
                            case 2:
                                builder.append((char) (chars[i] ^ 0xfafceb6));
                                break;
                            default:
                                builder.append((char) ~chars[i]);
                                break;
                        }
                    }
                    return builder.toString();
                }
            });

        } catch (Exception e) {
        }
    }

    // Decodes the obfuscated string constants of this class.
    private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x3a96b));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x583bc3c3));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0xde32e2a2));
                    break;
                default:
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
