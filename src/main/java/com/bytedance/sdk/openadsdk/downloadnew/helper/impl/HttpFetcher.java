/*
 * Supplies download streams over HttpURLConnection for the download library's StreamFactory
 * interface. open asks openConnection for a connection; openConnection sets two fixed request
 * properties plus the caller's headers, connects, and handles 3xx responses itself by calling
 * itself again with a hop counter. When the final status is 2xx, open copies the response headers
 * through readHeaders, wraps the body in a GZIPInputStream if the encoding calls for it, and
 * returns an anonymous StreamResponse bound to that connection and stream. Any other outcome
 * returns null, so callers must check the result before reading.
 */
package com.bytedance.sdk.openadsdk.downloadnew.helper.impl;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.download.pro.HttpHeader;
import com.umeng.download.pro.StreamResponse;
import com.umeng.download.pro.StreamFactory;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class HttpFetcher implements StreamFactory {
    /**
     * Held through a WeakReference so this fetcher does not keep the Context reachable; get() can
     * return null once the Context is collected.
     */
    protected final WeakReference<Context> contextRef;

    public HttpFetcher(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    /**
     * Copies headers by position, using the size of getHeaderFields() as the count. HashMap
     * accepts a null key, and a repeated key overwrites the earlier entry, so a repeated header
     * keeps its last value.
     */
    private Map<String, String> readHeaders(HttpURLConnection httpURLConnection) {
        HashMap hashMap = new HashMap();
        int size = httpURLConnection.getHeaderFields().size();
        for (int i = 0; i < size; i++) {
            hashMap.put(httpURLConnection.getHeaderFieldKey(i), httpURLConnection.getHeaderField(i));
        }
        return hashMap;
    }

    // Opens the connection and follows up to 20 3xx redirects by hand.
    private HttpURLConnection openConnection(String url, List<HttpHeader> headers, int redirects) {
        HttpURLConnection httpURLConnection = null;
        if (!TextUtils.isEmpty(url)) {
            try {
                httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
                // Automatic following is off so every redirect reaches the 3xx branch below and
                // the hop limit applies.
                httpURLConnection.setInstanceFollowRedirects(false);
                // These two properties go on every request, including each redirect hop, before
                // the caller's headers; setRequestProperty replaces earlier values, so a caller
                // header with the same name wins.
                httpURLConnection.setRequestProperty(decodeString14("").intern(), decodeString14("").intern());
                httpURLConnection.setRequestProperty(decodeString14("").intern(), decodeString14("").intern());
                if (headers != null && !headers.isEmpty()) {
                    for (HttpHeader header : headers) {
                        httpURLConnection.setRequestProperty(header.getName(), header.getValue());
                    }
                }
                httpURLConnection.connect();
                int responseCode = httpURLConnection.getResponseCode();
                if (responseCode >= 200 && responseCode < 300) {
                    return httpURLConnection;
                }
                // The target is read from a response header named by a decodeString14 key. If that
                // header is absent, the recursive call gets null, fails the isEmpty check and
                // returns null. Other codes, such as 404, and a 3xx past the limit fall through.
                if (responseCode >= 300 && responseCode < 400 && redirects < 20) {
                    return openConnection(httpURLConnection.getHeaderField(decodeString14("").intern()), headers, redirects + 1);
                }
            } catch (Exception e) {
            }
        }
        // Reached for an empty url (null), a non-2xx status that is not followed, or any
        // exception; after an exception it holds whatever connection was already created, or null
        // if URL parsing failed.
        return httpURLConnection;
    }

    @Override // com.umeng.umzid.pro.vs
    public StreamResponse open(int i, String url, List<HttpHeader> headers) throws IOException {
        // Begins the redirect chain at hop 0.
        HttpURLConnection connection = openConnection(url, headers, 0);
        if (connection != null) {
            // The status is checked again because openConnection can return a connection that
            // ended on a non-2xx code; only 200 to 299 yields a response.
            int responseCode = connection.getResponseCode();
            if (responseCode >= 200 && responseCode < 300) {
                // The headers are copied before the response object exists, so getHeader reads
                // from this snapshot.
                final Map<String, String> responseHeaders = readHeaders(connection);
                InputStream inputStream = connection.getInputStream();
                String contentEncoding = connection.getContentEncoding();
                // The body is wrapped only when the content encoding is non-empty and contains the
                // decoded token. GZIPInputStream reads the gzip header in its constructor, so a
                // body that is not gzip makes open throw IOException.
                final InputStream stream = (TextUtils.isEmpty(contentEncoding) || !contentEncoding.contains(decodeString14("").intern())) ? inputStream : new GZIPInputStream(inputStream);
                // The returned response captures the stream, the header snapshot, the status and
                // the connection; callers read through getStream and end the transfer with
                // disconnect.
                return new StreamResponse() {
                    @Override // com.umeng.umzid.pro.vr
                    public InputStream getStream() {
                        return stream;
                    }

                    @Override // com.umeng.umzid.pro.vr
                    public void release() {
                    }

                    @Override // com.umeng.umzid.pro.vr
                    public String getHeader(String name) {
                        // Exact-key lookup in a HashMap, so name must match the server's casing.
                        return (String) responseHeaders.get(name);
                    }

                    @Override // com.umeng.umzid.pro.vr
                    public int getStatusCode() {
                        return responseCode;
                    }

                    @Override // com.umeng.umzid.pro.vr
                    public void disconnect() {
                        // Exceptions from disconnect are swallowed, so calling it on a closed
                        // connection does not throw.
                        try {
                            connection.disconnect();
                        } catch (Exception e) {
                        }
                    }

                    // Same per-position XOR scheme as decodeString14, with its own four constants.
                    private static String decodeString(String str) {
                        StringBuilder sb = new StringBuilder();
                        char[] charArray = str.toCharArray();
                        for (int i = 0; i < charArray.length; i++) {
                            switch (i % 4) {
                                case 0:
                                    sb.append((char) (charArray[i] ^ 241647));
                                    break;
                                case 1:
                                    sb.append((char) (charArray[i] ^ 1480993962));
                                    break;
                                case 2:
                                    sb.append((char) (charArray[i] ^ (-387865891)));
                                    break;
                                default:
                                    sb.append((char) (charArray[i] ^ (-1)));
                                    break;
                            }
                        }
                        return sb.toString();
                    }
                };
            }
            return null;
        }
        return null;
    }

    /**
     * Each char is XORed with one of four constants chosen by its index modulo 4, and the char
     * cast keeps the low 16 bits. For example, index 5 uses the second constant because 5 % 4 ==
     * 1, and indexes 3, 7 and so on use -1, which flips every bit.
     */
    private static String decodeString14(String str) {
        StringBuilder sb = new StringBuilder();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (charArray[i] ^ 201258));
                    break;
                case 1:
                    sb.append((char) (charArray[i] ^ 1477296066));
                    break;
                case 2:
                    sb.append((char) (charArray[i] ^ (-413441084)));
                    break;
                default:
                    sb.append((char) (charArray[i] ^ (-1)));
                    break;
            }
        }
        return sb.toString();
    }
}
