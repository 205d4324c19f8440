/*
 * Static helpers for the code that fetches, caches and serves media over HTTP-style connections:
 * they turn ranges, maps and header lists into text, validate responses and create cache entries
 * from them, dispatch work between the main thread and background threads, count CPUs, and close
 * resources while ignoring errors. Response handling flows from checkResponse, which rejects an
 * unusable response, through getContentLength, which both getOrCreateCacheEntry and
 * describeResponse rely on for sizing. Every text constant is produced at call time by decode and
 * then interned, so the helpers hold no state beyond the two static fields. Logging throughout is
 * emitted only while MediaCacheConfig.debug is set.
 */
package com.bytedance.sdk.openadsdk.netutil;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.openadsdk.task.TaskScheduler;
import com.bytedance.sdk.openadsdk.proxy.MediaCacheConfig;
import com.bytedance.sdk.openadsdk.proxy.ProxyConfig;
import com.bytedance.sdk.openadsdk.cache4.CacheEntry;
import com.bytedance.sdk.openadsdk.cache4.PageCache;
import com.bytedance.sdk.openadsdk.proxy.net.HttpResponse;
import com.bytedance.sdk.openadsdk.proxy.net.ResponseMeta;

import java.io.Closeable;
import java.io.File;
import java.io.FilenameFilter;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class NetUtils {

    /**
     * Built once at class load from a decoded charset name; Charset.forName throws for an unknown
     * name, which would make class initialization fail.
     */
    public static final Charset charset;
    /**
     * Bound to the main looper, so runOnUiThread can post to the main thread from any thread.
     */
    private static final Handler mainHandler;

    static {
        mainHandler = new Handler(Looper.getMainLooper());
        charset = Charset.forName(decode("").intern());
    }

    /**
     * Keeps only the arguments accepted by isHttpUrl, in their original order; null is returned
     * both for no arguments and when nothing passes, never an empty list.
     */
    public static List<String> filterValidUrls(String... urls) {
        if (urls == null || urls.length == 0) {
            return null;
        }
        ArrayList<String> list = new ArrayList<>(urls.length);
        for (String url : urls) {
            if (isHttpUrl(url)) {
                list.add(url);
            }
        }
        return list.isEmpty() ? null : list;
    }

    /**
     * True only for a non-null url that starts with one of two decoded prefixes; the match is
     * case-sensitive.
     */
    public static boolean isHttpUrl(String url) {
        return url != null
                && (url.startsWith(decode("").intern())
                || url.startsWith(decode("").intern()));
    }

    /**
     * Prefixes the text from rangeToString with a decoded label, and passes null through when no
     * range can be formed.
     */
    public static String buildRangeHeader(int startOffset, int endOffset) {
        String value = rangeToString(startOffset, endOffset);
        return value == null ? null : decode("").intern() + value;
    }

    /**
     * Picks one of three forms from the offsets. For example (0, 99) gives both offsets around a
     * separator, (5, 0) gives the start followed by the separator, and (-1, 99) gives the
     * separator followed by the end. (0, 0) and (-1, 0) give null.
     */
    public static String rangeToString(int rangeStart, int rangeEnd) {
        if (rangeStart >= 0 && rangeEnd > 0) {
            return rangeStart + decode("").intern() + rangeEnd;

        } else if (rangeStart > 0) {
            return rangeStart + decode("").intern();

        } else if (rangeStart < 0 && rangeEnd > 0) {
            return decode("").intern() + rangeEnd;
        }
        return null;
    }

    /**
     * Appends one separator after each key and one terminator after each value, the last value
     * included; a null or empty map gives an empty string, and order follows the map's own
     * iteration.
     */
    public static String mapToString(Map<String, String> params) {
        if (params == null || params.size() == 0) {
            return "";
        }
        final StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> item : params.entrySet()) {
            b.append(item.getKey());
            b.append(decode("").intern());
            b.append(item.getValue());
            b.append(decode("").intern());
        }
        return b.toString();
    }

    /**
     * Copies entries in entrySet order; null is returned for a null or empty map and also when
     * anything fails during the copy.
     */
    public static List<ProxyConfig.KeyValue> mapToPairs(Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return null;
        }
        try {
            final Set<Map.Entry<String, String>> items = params.entrySet();
            final List<ProxyConfig.KeyValue> pairs = new ArrayList<>();
            for (Map.Entry<String, String> item : items) {
                pairs.add(new ProxyConfig.KeyValue(item.getKey(), item.getValue()));
            }
            return pairs;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null, empty and unparsable text all fall back to def, including numbers beyond the int
     * range. For example "12" gives 12, while "abc" or "3000000000" gives def.
     */
    public static int parseIntOrDefault(String value, int def) {
        if (TextUtils.isEmpty(value)) {
            return def;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    /**
     * Because the default is 0, a result of 0 cannot tell "0" apart from missing or bad input.
     */
    public static int parseInt(String value) {
        return parseIntOrDefault(value, 0);
    }

    /**
     * Puts a decoded separator between values but not after the last, so {1, 2, 3} yields three
     * numbers with two separators; an empty array gives an empty string.
     */
    public static String joinInts(int[] offsets) {
        if (offsets == null) {
            return "";
        }
        final StringBuffer b = new StringBuffer();
        for (int i = 0; i < offsets.length; i++) {
            if (i < offsets.length - 1) {
                b.append(offsets[i] + decode("").intern());
            } else {
                b.append(offsets[i]);
            }
        }
        return b.toString();
    }

    /**
     * Swallows any Throwable from close, including Errors; the overloads below do the same for
     * sockets.
     */
    public static void closeQuietly(final Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignored) {
            }
        }
    }

    public static void closeQuietly(final ServerSocket closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignored) {
            }
        }
    }

    public static void closeQuietly(final Socket closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Looks the entry up by url and index first. On a miss it creates and stores one only when the
     * content length is positive and the decoded header read from resp is non-empty; otherwise it
     * returns null. Both resp and cache must be non-null.
     */
    public static CacheEntry getOrCreateCacheEntry(HttpResponse resp, PageCache cache, String url,
            int index) {
        CacheEntry entry = cache.get(url, index);
        if (entry == null) {
            final int contentLength = getContentLength(resp);
            final String eTag = resp.getHeader(decode("").intern(), null);
            if (contentLength > 0 && !TextUtils.isEmpty(eTag)) {
                String requestHeader = "";
                String responseHeader = "";
                // The metadata is optional; without it the first two JSON fields stay empty
                // strings.
                final ResponseMeta responseMeta = resp.getMeta();
                if (responseMeta != null) {
                    requestHeader = responseMeta.requestHeader;
                    responseHeader = mapToString(responseMeta.responseHeaders);
                }
                final String extraHeader = mapToString(resp.getHeaders());
                String extraJson = "";
                // If building the JSON fails, the entry is still created, with an empty extra-data
                // string.
                try {
                    final JSONObject headers = new JSONObject();
                    headers.put(decode("").intern(), requestHeader);
                    headers.put(decode("").intern(), responseHeader);
                    headers.put(decode("").intern(), extraHeader);
                    extraJson = headers.toString();
                } catch (Throwable ignored) {
                }
                entry = new CacheEntry(url, eTag, contentLength, index, extraJson);
                cache.put(entry);
            }
        }
        return entry;
    }

    /**
     * Returns null when the response passes every check, otherwise a message naming the first
     * failure. The checks run in a fixed order: null response, unsuccessful status, the media-type
     * test, then a positive content length. The content-type and body checks run only when their
     * flags are set.
     */
    public static String checkResponse(HttpResponse resp, boolean checkContentType, boolean checkPartial) {
        if (resp == null) {
            if (MediaCacheConfig.debug) {
                Log.e(decode("").intern(), decode("").intern());
            }
            return decode("").intern();
        }
        if (!resp.isSuccessful()) {
            if (MediaCacheConfig.debug) {
                Log.e(decode("").intern(), decode("").intern() + resp.getStatusCode());
            }
            return decode("").intern() + resp.getStatusCode();
        }
        final String mediaType = resp.getHeader(decode("").intern(), null);
        if (!isSpecialScheme(mediaType)) {
            if (MediaCacheConfig.debug) {
                Log.e(decode("").intern(), decode("").intern() + mediaType);
            }
            return decode("").intern() + mediaType;
        }
        // getContentLength understands only status 200 and 206, so any other successful status
        // fails here with -1.
        final int contentLength = getContentLength(resp);
        if (contentLength <= 0) {
            if (MediaCacheConfig.debug) {
                Log.e(decode("").intern(), decode("").intern() + contentLength);
            }
            return decode("").intern() + contentLength;
        }
        if (checkContentType) {
            final String contentType = resp.getHeader(decode("").intern(), null);
            if (contentType == null || !contentType.contains(decode("").intern())) {
                if (MediaCacheConfig.debug) {
                    Log.e(decode("").intern(), decode("").intern() + contentType);
                }
                return decode("").intern() + contentType;
            }
        }
        if (checkPartial && resp.getBody() == null) {
            if (MediaCacheConfig.debug) {
                Log.e(decode("").intern(), decode("").intern());
            }
            return decode("").intern();
        }
        return null;
    }

    /**
     * True when the value starts with one decoded prefix or equals either of two decoded values
     * exactly; null gives false.
     */
    public static boolean isSpecialScheme(String mediaType) {
        return mediaType != null && (mediaType.startsWith(decode("").intern())
                || decode("").intern().equals(mediaType)
                || decode("").intern().equals(mediaType));
    }

    /**
     * For status 200 the length header is parsed directly. For 206 the text after the last decoded
     * separator in the range header is parsed, so a range header ending in that separator followed
     * by 1000 gives 1000. Every other status, a missing or malformed header, or a null response
     * gives -1.
     */
    public static int getContentLength(HttpResponse resp) {
        if (resp == null) {
            return -1;
        }
        if (resp.getStatusCode() == HttpURLConnection.HTTP_OK) {
            return parseIntOrDefault(resp.getHeader(decode("").intern(), null), -1);
        } else if (resp.getStatusCode() == HttpURLConnection.HTTP_PARTIAL) {
            final String contentRange = resp.getHeader(decode("").intern(), null);
            if (!TextUtils.isEmpty(contentRange)) {
                final int index = contentRange.lastIndexOf(decode("").intern());
                // Requires at least one character after the separator, so a header ending in the
                // separator gives -1 instead of parsing an empty string.
                if (index >= 0 && index < contentRange.length() - 1) {
                    return parseIntOrDefault(contentRange.substring(index + 1), -1);
                }
            }
        }
        return -1;
    }

    /**
     * Builds a status line from the upper-cased protocol, status code and message, then one line
     * per response header, and returns null for a missing or unsuccessful response. getProtocol
     * must not return null here.
     */
    public static String describeResponse(HttpResponse resp, int targetLength) {
        if (resp == null || !resp.isSuccessful()) {
            return null;
        }
        final StringBuilder b = new StringBuilder();
        b.append(resp.getProtocol().toUpperCase());
        b.append(' ');
        b.append(resp.getStatusCode());
        b.append(' ');
        b.append(resp.getMessage());
        b.append(decode("").intern());
        if (MediaCacheConfig.debug) {
            Log.i(decode("").intern(),
                    resp.getProtocol().toUpperCase()
                            + decode("").intern()
                            + resp.getStatusCode() + decode("").intern() + resp.getMessage());
        }
        // Any header that satisfies the condition below clears this flag, and then no range line
        // is added.
        boolean addContentRange = true;
        final List<ProxyConfig.KeyValue> headers = mapToPairs(resp.getHeaders());
        if (headers != null) {
            for (int i = 0, len = headers.size(); i < len; i++) {
                final ProxyConfig.KeyValue header = headers.get(i);
                if (header != null) {
                    final String key = header.key;
                    final String value = header.value;
                    b.append(key);
                    b.append(decode("").intern());
                    b.append(value);
                    b.append(decode("").intern());

                    if (decode("").intern().equalsIgnoreCase(key)
                            || decode("").intern().equalsIgnoreCase(key)
                            && decode("").intern().equalsIgnoreCase(value)) {
                        addContentRange = false;
                    }
                }
            }
        }
        // The range line starts at targetLength clamped to zero and ends at contentLength - 1. For
        // example, targetLength -5 with length 1000 gives 0, 999 and 1000.
        if (addContentRange) {
            final int contentLength = getContentLength(resp);
            if (contentLength > 0) {
                final int startOffset = Math.max(targetLength, 0);
                final int endOffset = contentLength - 1;
                b.append(decode("").intern())
                        .append(startOffset)
                        .append(decode("").intern())
                        .append(endOffset)
                        .append(decode("").intern())
                        .append(contentLength)
                        .append(decode("").intern());
            }
        }
        // Three decoded pieces close the text before it is returned.
        final String body = b.append(decode("").intern())
                .append(decode("").intern())
                .append(decode("").intern())
                .toString();
        if (MediaCacheConfig.debug) {
            Log.i(decode("").intern(), body);
        }
        return body;
    }

    /**
     * Null entries in the list are skipped; a null or empty list gives an empty string.
     */
    public static String headersToString(List<ProxyConfig.KeyValue> headers) {
        if (headers == null || headers.size() == 0) {
            return "";
        }
        final StringBuilder b = new StringBuilder();
        for (int i = 0, len = headers.size(); i < len; i++) {
            final ProxyConfig.KeyValue header = headers.get(i);
            if (header != null) {
                b.append(header.key);
                b.append(decode("").intern());
                b.append(header.value);
                b.append(decode("").intern());
            }
        }
        return b.toString();
    }

    /**
     * entry must be non-null. With rangeStart at or below 0 only entry.expiry is printed.
     * Otherwise the range is printed as rangeStart, expiry - 1 and expiry, followed by expiry -
     * rangeStart. With expiry 1000 and rangeStart 200 that gives 200, 999, 1000 and 800.
     */
    public static String describeRange(CacheEntry entry, int rangeStart) {
        final StringBuilder b = new StringBuilder();
        if (rangeStart <= 0) {
            b.append(decode("").intern());
            b.append(decode("").intern());
        } else {
            b.append(decode("").intern());
            b.append(decode("").intern());
        }
        b.append(decode("").intern());
        b.append(decode("").intern());
        b.append(decode("").intern());
        b.append(entry.value);
        b.append(decode("").intern());
        if (rangeStart <= 0) {
            b.append(decode("").intern());
            b.append(entry.expiry);
            b.append(decode("").intern());
        } else {
            b.append(decode("").intern());
            b.append(rangeStart).append(decode("").intern());
            b.append(entry.expiry - 1).append(decode("").intern());
            b.append(entry.expiry).append(decode("").intern());

            b.append(decode("").intern());
            b.append(entry.expiry - rangeStart);
            b.append(decode("").intern());
        }
        b.append(decode("").intern());
        b.append(decode("").intern());
        b.append(decode("").intern());
        final String msg = b.toString();
        if (MediaCacheConfig.debug) {
            Log.i(decode("").intern(), msg);
        }
        return msg;
    }

    /**
     * Compares the current thread with the thread owning the main looper.
     */
    public static boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * On the main thread the task is handed to TaskScheduler and this method returns at once. On
     * any other thread the task runs synchronously, so the caller blocks until it finishes.
     */
    public static void runInBackground(Runnable task) {
        if (task == null) {
            return;
        }
        if (NetUtils.isMainThread()) {
            TaskScheduler.getInstance().execute(task);
            if (MediaCacheConfig.debug) {
                Log.e(decode("").intern(),
                        decode("").intern());
            }
        } else {
            task.run();
            if (MediaCacheConfig.debug) {
                Log.e(decode("").intern(), decode("").intern());
            }
        }
    }

    /**
     * Runs at once when already on the main thread; otherwise the task is queued on mainHandler
     * and runs later, in posting order.
     */
    public static void runOnUiThread(Runnable task) {
        if (task == null) {
            return;
        }
        if (NetUtils.isMainThread()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    /**
     * The result is always at least 1. On newer releases the runtime processor count is used. On
     * older releases the result is the number of matching directory entries, and a missing
     * directory, a null listing or any error gives 1.
     */
    public static int getCpuCount() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Math.max(Runtime.getRuntime().availableProcessors(), 1);
        }
        // Older releases: count the matching entries of a system directory instead
        try {
            final File dir = new File(decode("").intern());
            if (dir.exists()) {
                final File[] files = dir.listFiles(new FilenameFilter() {

                    // Compiled once, when the filter object is created, from text that
                    // decodePattern turns back into a regex.
                    private Pattern pattern = Pattern
                            .compile(decodePattern("").intern());

                    @Override
                    public boolean accept(File file, String s) {
                        return pattern.matcher(s).matches();
                    }

                    // Same positional scheme as decode, but with its own three XOR keys and a
                    // bitwise complement for every fourth character.
                    private String decodePattern(String value) {
                        StringBuilder sb = new StringBuilder();
                        char[] charArr = value.toCharArray();
                        for (int i = 0; i < charArr.length; i++) {
                            switch (i % 4) {
                                case 0:
                                    sb.append((char) (charArr[i] ^ 0x35130));
                                    break;
                                case 1:
                                    sb.append((char) (charArr[i] ^ 0x581e95b4));
                                    break;
                                case 2:
                                    sb.append((char) (charArr[i] ^ 0x1df7e326));
                                    break;
                                default:
                                    sb.append((char) ~charArr[i]);
                                    break;
                            }
                        }
                        return sb.toString();
                    }
                });
                return files != null ? Math.max(files.length, 1) : 1;
            }
        } catch (Throwable ignored) {
        }
        return 1;
    }

    /**
     * Flushes the file's descriptor to storage before closing, and swallows any Throwable from
     * either step.
     */
    public static void closeQuietly(final RandomAccessFile file) {
        if (file != null) {
            try {
                file.getFD().sync();
                file.close();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Changes the given list in place and returns the same list, dropping headers whose key
     * exactly equals one of four decoded names. A null or empty input gives null, while a list
     * with every header removed comes back empty.
     */
    public static List<ProxyConfig.KeyValue> filterHeaders(List<ProxyConfig.KeyValue> headers) {
        if (headers == null || headers.size() == 0) {
            return null;
        }
        if (MediaCacheConfig.debug) {
            for (int i = 0, size = headers.size(); i < size; i++) {
                final ProxyConfig.KeyValue header = headers.get(i);
                if (header != null) {
                    Log.i(decode("").intern(), header.key + decode("").intern() + header.value);
                }
            }
        }
        // Matches are collected first and removed after the loop, because removing inside the
        // for-each would throw ConcurrentModificationException.
        final List<ProxyConfig.KeyValue> ignoredHeaders = new ArrayList<>();
        for (ProxyConfig.KeyValue header : headers) {
            if (decode("").intern().equals(header.key)
                    || decode("").intern().equals(header.key)
                    || decode("").intern().equals(header.key)
                    || decode("").intern().equals(header.key)) {
                ignoredHeaders.add(header);
            }
        }
        headers.removeAll(ignoredHeaders);
        if (MediaCacheConfig.debug) {
            for (int i = 0, size = headers.size(); i < size; i++) {
                final ProxyConfig.KeyValue header = headers.get(i);
                if (header != null) {
                    Log.i(decode("").intern(), header.key + decode("").intern() + header.value);
                }
            }
        }
        return headers;
    }

    /**
     * Turns each character back by XOR with a key chosen by its position modulo 4; every fourth
     * character is complemented. The char cast keeps only the low 16 bits, so only the low 16 bits
     * of each key matter. Nothing is cached, so each call decodes again.
     */
    private static String decode(String value) {
        StringBuilder sb = new StringBuilder();
        char[] charArr = value.toCharArray();
        for (int i = 0; i < charArr.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (charArr[i] ^ 0x3c234));
                    break;
                case 1:
                    sb.append((char) (charArr[i] ^ 0x58486701));
                    break;
                case 2:
                    sb.append((char) (charArr[i] ^ 0xfcf4661));
                    break;
                default:
                    sb.append((char) (charArr[i] ^ -1));
                    break;
            }
        }
        return sb.toString();
    }
}
