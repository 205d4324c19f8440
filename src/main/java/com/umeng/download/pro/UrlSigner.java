/*
 * Rewrites a URL so that chosen query parameters are also carried in an encrypted, Base64 form.
 * encodeUrl uses parseQuery to parse the query into an ordered multimap and collectParam to move
 * up to five named parameters into a separate list. buildQuery joins those unencoded,
 * TTEncryptUtils.a encrypts the bytes, and the result is Base64-encoded. Depending on the static
 * SignConfig, the encoded value becomes the first query parameter, is appended to the caller's
 * extProps, or both. buildUri then reassembles the URL. While config is null or disabled is true,
 * URLs pass through unchanged.
 */
package com.umeng.download.pro;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.bytedance.embedapplog.util.TTEncryptUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class UrlSigner {
    /**
     * Adds to extProps when it is non-null, so the caller must pass a modifiable list. The method
     * returns sourceUrl unchanged for a null or empty URL, a null config, disabled set, no
     * collected values, a null encryption result or any thrown Throwable.
     */
    public static String encodeUrl(String sourceUrl, List<Pair<String, String>> extProps) {
        if (TextUtils.isEmpty(sourceUrl)) {
            return sourceUrl;
        }
        if (config == null) {
            return sourceUrl;
        }
        if (disabled) {
            return sourceUrl;
        }
        // LinkedHashMap keeps first-seen key order, so the remaining parameters are written back
        // in their original order.
        Map<String, List<String>> params = new LinkedHashMap<>();
        try {
            Uri uri = Uri.parse(sourceUrl);
            parseQuery(uri, params);
            List<Pair<String, List<String>>> extracts = new LinkedList<>();
            // Each call looks up one decoded key and appends it if found. The raw string therefore
            // lists the keys in this call order, whatever their order in the URL.
            collectParam(params, extracts, xorDecode("").intern());
            collectParam(params, extracts, xorDecode("").intern());
            collectParam(params, extracts, xorDecode("").intern());
            collectParam(params, extracts, xorDecode("").intern());
            collectParam(params, extracts, xorDecode("").intern());
            // With encode false, names and values are joined exactly as parseQuery decoded them.
            // If no key matched, raw is empty and the URL is returned unchanged.
            String raw = buildQuery(extracts, false, xorDecode("").intern());
            if (TextUtils.isEmpty(raw)) {
                return sourceUrl;
            }
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            byte[] tmp = raw.getBytes();
            // The full array length is passed, so the whole string is encrypted.
            tmp = TTEncryptUtils.a(tmp, tmp.length);
            if (tmp == null) {
                return sourceUrl;
            }
            // NO_WRAP keeps the Base64 text on a single line, with no line breaks.
            String encoded = Base64.encodeToString(tmp, Base64.NO_WRAP);

            List<Pair<String, List<String>>> result = new LinkedList<>();
            // This is added to result before the remaining parameters, so the encoded value comes
            // first in the rebuilt query.
            if (config.isHeaderEnabled()) {
                List<String> itemValues = new LinkedList<>();
                itemValues.add(encoded);
                result.add(new Pair<>(xorDecode("").intern(), itemValues));
            }
            if (config.isParamEnabled() && extProps != null) {
                // The value is URL-encoded here, because extProps pairs receive no later encoding.
                // The query copy is encoded later by buildQuery(result, true, ...).
                extProps.add(new Pair<String, String>(xorDecode("").intern(), urlEncode(encoded, xorDecode("").intern())));
            }
            // When isKeepSourceParams is true, the collected parameters are still in params. They
            // then appear both inside the encrypted value and in plain form.
            if (!params.isEmpty()) {
                for (Map.Entry<String, List<String>> entry : params.entrySet()) {
                    if (entry == null) {
                        continue;
                    }
                    result.add(new Pair<>(entry.getKey(), entry.getValue()));
                }
            }
            // With encode true, names and values are URL-encoded now and null values become empty.
            // For example, a value "x y" is written as "x+y".
            String query = buildQuery(result, true, xorDecode("").intern());
            // Uri.getPort returns -1 when no port is given, and buildUri skips it because it only
            // appends ports above zero.
            Uri retUri = buildUri(uri.getScheme(),
                    uri.getHost(),
                    uri.getPort(),
                    uri.getPath(),
                    query,
                    uri.getFragment());
            return retUri.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return sourceUrl;
    }

    // Decodes an obfuscated string literal.
    private static String xorDecode(String content) {
        final int intKey = 0x1d6ed;
        final int intValue = 0x5674ad08;
        final int intK = 0xa8a9791f;
        int mode = 0;
        StringBuilder builder = new StringBuilder();
        char[] in = content.toCharArray();
        int len = in.length;
        // Index modulo four selects the operation: XOR with one of three constants truncated to 16
        // bits for positions 0 to 2, and complement for position 3.
        for (int i = 0; i < len; i++) {
            mode = i % 4;
            switch (mode) {
                case 0: {
                    builder.append((char) (in[i] ^ intKey));
                    break;
                }
                case 1: {
                    builder.append((char) (in[i] ^ intValue));
                    break;
                }
                case 2: {
                    builder.append((char) (in[i] ^ intK));
                    break;
                }
                default: {
                    builder.append((char) ~in[i]);
                    break;
                }
            }
        }
        return builder.toString();
    }

    /**
     * Writes each value as key, separator and value. A key with a null or empty value list adds
     * nothing, and a key with two values is written twice.
     */
    private static String buildQuery(List<Pair<String, List<String>>> queryParams, boolean encode, String charset) {
        StringBuilder sb = new StringBuilder();
        for (Pair<String, List<String>> pair : queryParams) {
            String key = pair.first;
            if (encode) {
                key = urlEncode(pair.first, charset);
            }
            List<String> subValues = pair.second;
            if (subValues != null && subValues.size() > 0) {
                for (String subValue : subValues) {
                    if (encode) {
                        if (subValue != null) {
                            subValue = urlEncode(subValue, charset);
                        } else {
                            subValue = "";
                        }
                    }
                    // The separator goes only between entries, never before the first one.
                    if (sb.length() > 0) {
                        sb.append(xorDecode("").intern());
                    }
                    sb.append(key);
                    sb.append(xorDecode("").intern());
                    sb.append(subValue);
                }
            }
        }
        return sb.toString();
    }


    /**
     * Appends into the caller's map, so existing entries are extended rather than replaced, and a
     * repeated key collects all its values in order. A null uri throws, and a null map returns
     * without parsing anything.
     */
    public static void parseQuery(Uri uri, Map<String, List<String>> queryParams) throws IOException {
        if (uri == null) {
            throw new IOException(xorDecode("").intern());
        }
        if (queryParams == null) {
            return;
        }
        try {
            final String query = uri.getQuery();
            // A null query means the URI has no query part, so the map is left as it was.
            if (query == null) {
                return;
            }
            int idx = 0;
            String[] paramArray = query.split(xorDecode("").intern());
            for (String param : paramArray) {
                // Only the first occurrence of the separator splits the parameter, so later
                // occurrences stay in the value.
                idx = param.indexOf(xorDecode("").intern());
                if (idx >= 0) {
                    String key = URLDecoder.decode(param.substring(0, idx),
                            xorDecode("").intern());
                    List<String> paramValues = queryParams.get(key);
                    if (paramValues == null) {
                        paramValues = new LinkedList<>();
                    }

                    paramValues.add(URLDecoder.decode(param.substring(idx + 1),
                            xorDecode("").intern()));
                    queryParams.put(key, paramValues);
                } else {
                    // A parameter without the separator is kept under its decoded name with an
                    // empty-string value.
                    String key = URLDecoder.decode(param,
                            xorDecode("").intern());
                    List<String> paramValues = queryParams.get(key);
                    if (paramValues == null) {
                        paramValues = new LinkedList<>();
                    }

                    paramValues.add("");
                    queryParams.put(key, paramValues);
                }
            }
        } catch (Throwable e) {
            // Any failure, such as an unsupported charset name, is rethrown as IOException, so
            // callers handle one exception type.
            e.printStackTrace();
            throw new IOException(xorDecode("").intern());
        }
    }

    /**
     * A null charset falls back to a decoded default name. An unsupported charset is turned into
     * an unchecked IllegalArgumentException.
     */
    private static String urlEncode(String str, String charset) {
        try {
            return URLEncoder.encode(str,
                    charset == null ? xorDecode("").intern()
                            : charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Returns true when the key was present and its whole value list was moved into paramValues.
     * It dereferences config, so it relies on encodeUrl having checked config for null first.
     */
    private static boolean collectParam(Map<String, List<String>> queryParams,
                                        List<Pair<String, List<String>>> paramValues,
                                        String key) throws UnsupportedEncodingException {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        if (paramValues == null) {
            return false;
        }
        if (queryParams.containsKey(key)) {
            paramValues.add(new Pair<String, List<String>>(key, queryParams.get(key)));
            // Removing the key keeps the plain parameter out of the rebuilt URL. Keeping it leaves
            // the same list object shared by both collections.
            if (!config.isKeepSourceParams()) {
                queryParams.remove(key);
            }
            return true;
        }
        return false;
    }

    private static Uri buildUri(String scheme, String host, int port, String path, String query,
                                String fragment) {
        StringBuilder builder = new StringBuilder();
        // Scheme, host and port are written only when host is non-null, and the port only when it
        // is above zero.
        boolean authorityPresent = (host != null);
        if (authorityPresent) {
            if (scheme != null) {
                builder.append(scheme);
                builder.append(xorDecode("").intern());
            }
            builder.append(host);
            if (port > 0) {
                builder.append(':');
                builder.append(port);
            }
        }
        // A slash is inserted when the path is null or does not start with the decoded prefix, so
        // a null path still yields "/".
        if (path == null || !path.startsWith(xorDecode("").intern())) {
            builder.append('/');
        }
        if (path != null) {
            builder.append(path);
        }
        // Query and fragment are appended as given; buildQuery has already encoded the query.
        if (query != null) {
            builder.append('?');
            builder.append(query);
        }
        if (fragment != null) {
            builder.append('#');
            builder.append(fragment);
        }
        return Uri.parse(builder.toString());
    }

    /**
     * Read by encodeUrl and collectParam. While it is null, encodeUrl returns URLs unchanged.
     */
    private static SignConfig config;

    /**
     * Defaults to false. While it is true, encodeUrl returns every URL unchanged.
     */
    private static boolean disabled;

    /**
     * Three switches that encodeUrl reads on each call: whether collected parameters also stay in
     * the plain query, whether the encoded value is added to the rebuilt query, and whether it is
     * added to extProps.
     */
    public interface SignConfig {
        // Decodes an obfuscated string literal.
        private static String xorDecodeConfig(String content) {
            final int intKey = 0x2943d;
            final int intValue = 0x56b10f3b;
            final int intK = 0x7c08b644;
            int mode = 0;
            StringBuilder builder = new StringBuilder();
            char[] in = content.toCharArray();
            int len = in.length;
            // The operation depends on i % 4: XOR with this interface's constants cut to 16 bits
            // for positions 0 to 2, and complement for position 3.
            for (int i = 0; i < len; i++) {
                mode = i % 4;
                switch (mode) {
                    case 0: {
                        builder.append((char) (in[i] ^ intKey));
                        break;
                    }
                    case 1: {
                        builder.append((char) (in[i] ^ intValue));
                        break;
                    }
                    case 2: {
                        builder.append((char) (in[i] ^ intK));
                        break;
                    }
                    default: {
                        builder.append((char) ~in[i]);
                        break;
                    }
                }
            }
            return builder.toString();
        }

        boolean isKeepSourceParams();

        boolean isHeaderEnabled();

        boolean isParamEnabled();
    }
}
