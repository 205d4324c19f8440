/*
 * Parses a header block read from a stream. The first non-empty line is a request line (method,
 * URI, version), each later line up to the first empty line or end of stream is a key-value
 * header, and ProxyRules then draws query parameters from the request URI and an index range from
 * one header. Any malformed part makes parse throw ParseException rather than return a partial
 * config. buildBody separately assembles a URI-encoded string from a request line, headers and a
 * path list, dropping paths from the end until it fits in 3072 characters.
 */
package com.bytedance.sdk.openadsdk.proxy;

import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.netutil.NetUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 代理配置
 */
public class ProxyConfig {

    /**
     * The config's three parts are set only by the constructor; the headers list is stored as
     * given, not copied, so whoever holds it can still change it.
     */
    public final RequestLine requestLine;
    public final List<KeyValue> headers;
    public final ProxyRules rules;

    /**
     * 拼接请求参数，长度超过 3072 时逐个去掉末尾的路径；只剩一个路径仍超长时返回 null
     */
    static String buildBody(String requestLine, String headers, List<String> endOfHeader) {
        // A single builder is reused by every pass, and result stays null only before the first
        // pass. Each later pass removes the last path from the caller's own list and rebuilds.
        // Example: three paths giving 4000 chars, drop one to get 3100, drop another to get 2900,
        // which is returned with one path. If one path remains and the result is still too long,
        // null is returned.
        StringBuilder sb = new StringBuilder(512);
        String result = null;
        do {
            if (result != null) {
                if (endOfHeader.size() == 1) {
                    return null;
                }
                endOfHeader.remove(endOfHeader.size() - 1);
            }
            result = appendParts(sb, requestLine, headers, endOfHeader);
        } while (result.length() > 3072);
        return result;
    }

    private static String appendParts(StringBuilder sb, String requestLine, String headers,
                                      List<String> endOfHeader) {
        // The builder is cleared first because buildBody passes the same instance on every retry;
        // otherwise each pass would be appended to the text of the pass before.
        sb.delete(0, sb.length());
        // The request line and headers are URI-encoded with Uri.encode and placed between fixed
        // decoded pieces.
        sb.append(decode("").intern()).append(decode("").intern()).append(Uri.encode(requestLine))
                .append(decode("").intern()).append(decode("").intern()).append(decode("").intern())
                .append(Uri.encode(headers));
        int limit = endOfHeader.size();
        // Each path is written with its position i, so a list of three yields indexes 0, 1 and 2.
        // Because buildBody trims only from the end, the indexes stay contiguous after trimming.
        for (int i = 0; i < limit; i++) {
            sb.append(decode("").intern())
                    .append(decode("").intern())
                    .append(i)
                    .append(decode("").intern())
                    .append(Uri.encode(endOfHeader.get(i)));
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return decode("").intern() + requestLine +
                decode("").intern() + headers +
                decode("").intern() + rules + "";
    }

    public static ProxyConfig parse(InputStream inputStream) throws IOException, ParseException {
        // Lines are decoded with the charset held in NetUtils.charset.
        BufferedReader inputDataReader = new BufferedReader(new InputStreamReader(inputStream, NetUtils.charset));
        RequestLine requestLine = null;
        List<KeyValue> keyValues = new ArrayList<>();
        while (true) {
            // readLine returns null at end of stream, and TextUtils.isEmpty treats null and ""
            // alike, so both end the header block.
            String line = inputDataReader.readLine();
            if (TextUtils.isEmpty(line)) {
                break;
            }
            // Only trailing and leading whitespace is trimmed, after the emptiness check. A line
            // of only spaces therefore passes the check and reaches a parser; as the request line
            // it trims to "" and is rejected because it has no space.
            line = line.trim();
            // Only the first line read is parsed as the request line; all later lines are parsed
            // as headers.
            if (requestLine == null) {
                requestLine = RequestLine.parseRequestLine(line);
            } else {
                KeyValue keyValue = KeyValue.parseLine(line);
                keyValues.add(keyValue);
            }
        }
        // A stream that is empty or starts with an empty line leaves requestLine null, which is
        // reported as a parse failure.
        if (requestLine == null) {
            throw new ParseException(decode("").intern());
        }
        // The rules are built last because they need both the request URI and the full header
        // list; their ParseException passes straight out of parse.
        return new ProxyConfig(requestLine, keyValues, ProxyRules.parseRules(requestLine, keyValues));
    }

    public ProxyConfig(RequestLine requestLine, List<KeyValue> headers, ProxyRules rules) {
        this.requestLine = requestLine;
        this.headers = headers;
        this.rules = rules;
    }

    /**
     * A checked exception, so parse and every helper that throws it must declare it or handle it.
     */
    final static class ParseException extends Exception {
        ParseException(String message) {
            super(message);
        }

        /**
         * 还原混淆的字符串
         */
        private static String decode(final String str) {
            // Same per-position XOR-and-invert scheme as the other decode methods, with its own
            // three constants.
            StringBuilder buf = new StringBuilder();
            char[] chars = str.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0:
                        buf.append((char) (chars[i] ^ 0x3e245));
                        break;
                    case 1:
                        buf.append((char) (chars[i] ^ 0x58559d64));
                        break;
                    case 2:
                        buf.append((char) (chars[i] ^ 0x42d48d3a));
                        break;
                    default:
                        buf.append((char) ~chars[i]);
                        break;
                }
            }
            return buf.toString();
        }
    }


    /**
     * Holds what parseRules drew from the request URI's query and from one range header; minIndex
     * and maxIndex default to 0 and rule to null when no such header is present.
     */
    final static class ProxyRules {
        final int flag;
        final String firstValue;
        final String secondValue;
        final int minIndex;
        final int maxIndex;
        final String rule;
        final List<String> paths;

        static ProxyRules parseRules(RequestLine requestLine, List<KeyValue> headers) throws ParseException {
            // The query starts after the first decoded marker in the URI; a URI without it cannot
            // hold the required parameters and is rejected at once.
            int index = requestLine.uri.indexOf(decode("").intern());
            if (index == -1) {
                throw new ParseException(decode("").intern() + requestLine.uri);
            }
            int flag = 0;
            String firstValue = null;
            String secondValue = null;
            List<String> paths = new ArrayList<>();
            // Each parameter is split into a name and a value, and any piece that does not give
            // exactly two parts is skipped. A repeated name for the first or second value
            // overwrites the earlier one, while every parameter whose name starts with the path
            // prefix adds a path, in URI order.
            String[] requestUrlParams = requestLine.uri.substring(index + 1).split(decode("").intern());
            for (String param : requestUrlParams) {
                String[] subParams = param.split(decode("").intern());
                if (subParams.length != 2) {
                    continue;
                }
                if (decode("").intern().equals(subParams[0])) {
                    firstValue = Uri.decode(subParams[1]);
                } else if (decode("").intern().equals(subParams[0])) {
                    secondValue = Uri.decode(subParams[1]);
                } else if (subParams[0].startsWith(decode("").intern())) {
                    paths.add(Uri.decode(subParams[1]));
                } else if (decode("").intern().equals(subParams[0])) {
                    // Only a parsed value of 1 sets the flag; any other value leaves it at 0.
                    int downloaderFlag = NetUtils.parseInt(subParams[1]);
                    if (downloaderFlag == 1) {
                        flag = downloaderFlag;
                    }
                }
            }
            // Both values must be present and non-empty after decoding, or the whole config is
            // rejected.
            if (TextUtils.isEmpty(firstValue) || TextUtils.isEmpty(secondValue)) {
                throw new ParseException(decode("").intern() + requestLine.uri);
            }
            int minIndex = 0;
            int maxIndex = 0;
            String rule = null;

            // Headers are matched by key without regard to case. If several match, each is checked
            // in turn and the last one sets rule, but a later header with an empty bound keeps the
            // bound parsed from the earlier one.
            if (headers != null) {
                for (KeyValue header : headers) {
                    if ((header == null) || !decode("").intern().equalsIgnoreCase(header.key)) {
                        continue;
                    }
                    rule = header.value;
                    index = rule.indexOf(decode("").intern());
                    if (index == -1) {
                        throw new ParseException(decode("").intern() + rule);
                    }
                    // The text before the first separator must equal a fixed decoded type name,
                    // compared without regard to case.
                    String indexType = rule.substring(0, index).trim();
                    if (!decode("").intern().equalsIgnoreCase(indexType)) {
                        throw new ParseException(decode("").intern() + rule);
                    }
                    String indexRange = rule.substring(index + 1);
                    // A range containing a certain decoded substring is rejected outright, before
                    // any bounds are read.
                    if (indexRange.contains(decode("").intern())) {
                        throw new ParseException(decode("").intern() + rule);
                    }
                    index = indexRange.indexOf(decode("").intern());
                    if (index == -1) {
                        throw new ParseException(decode("").intern() + rule);
                    }
                    // The range splits at the first decoded delimiter, and both sides are trimmed.
                    String minBuffer = indexRange.substring(0, index).trim();
                    String maxBuffer = indexRange.substring(index + 1).trim();
                    try {
                        // An empty bound leaves its value at 0. With max empty, the order check is
                        // skipped, so min "100" gives minIndex 100 and maxIndex 0 without error.
                        // Min "200" with max "100" throws, and non-numeric text throws as a
                        // NumberFormatException turned into ParseException.
                        if (minBuffer.length() > 0) {
                            minIndex = Integer.parseInt(minBuffer);
                        }
                        if (maxBuffer.length() > 0) {
                            maxIndex = Integer.parseInt(maxBuffer);
                            if (minIndex > maxIndex) {
                                throw new ParseException(decode("").intern() + rule);
                            }
                        }
                    } catch (NumberFormatException e) {
                        throw new ParseException(decode("").intern() + rule);
                    }
                }
            }
            // At least one path is required. This is checked after the headers, so a bad range
            // header is reported first.
            if (paths.isEmpty()) {
                throw new ParseException(decode("").intern() + requestLine.uri);
            }
            return new ProxyRules(flag, firstValue, secondValue, minIndex, maxIndex, rule, paths);
        }

        @Override
        public String toString() {
            // rule is left out of the string; only the parsed parts are shown.
            return decode("").intern() + flag +
                    decode("").intern() + firstValue + "" +
                    decode("").intern() + secondValue + "" +
                    decode("").intern() + minIndex +
                    decode("").intern() + maxIndex +
                    decode("").intern() + paths + "";
        }

        private ProxyRules(int flag, String firstValue, String secondValue, int minIndex, int maxIndex, String rule,
                           List<String> paths) {
            this.flag = flag;
            this.firstValue = firstValue;
            this.secondValue = secondValue;
            this.minIndex = minIndex;
            this.maxIndex = maxIndex;
            this.rule = rule;
            this.paths = paths;
        }

        /**
         * 还原混淆的字符串
         */
        private static String decode(final String str) {
            StringBuilder buf = new StringBuilder();
            char[] chars = str.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0:
                        buf.append((char) (chars[i] ^ 0x30ac0));
                        break;
                    case 1:
                        buf.append((char) (chars[i] ^ 0x56db617c));
                        break;
                    case 2:
                        buf.append((char) (chars[i] ^ 0x1728e38b));
                        break;
                    default:
                        buf.append((char) ~chars[i]);
                        break;
                }
            }
            return buf.toString();
        }
    }

    final static class RequestLine {
        final String type;
        final String uri;
        final String version;

        static RequestLine parseRequestLine(String line) throws ParseException {
            // The split uses the first and the last space, so "GET /a b HTTP/1.1" gives type GET,
            // URI "/a b" and version HTTP/1.1. A line with a single space has equal indexes and is
            // rejected.
            int indexOfFirstSpace = line.indexOf(' ');
            if (indexOfFirstSpace == -1) {
                throw new ParseException(decode("").intern() + line);
            }
            int indexOfLastSpace = line.lastIndexOf(' ');
            if (indexOfLastSpace <= indexOfFirstSpace) {
                throw new ParseException(decode("").intern() + line);
            }
            String type = line.substring(0, indexOfFirstSpace).trim();
            String uri = line.substring(indexOfFirstSpace + 1, indexOfLastSpace).trim();
            String version = line.substring(indexOfLastSpace + 1).trim();
            // Each part must be non-empty after trimming; "GET  HTTP/1.1", with two spaces, has an
            // empty URI and fails here.
            if (type.length() == 0 || uri.length() == 0 || version.length() == 0) {
                throw new ParseException(decode("").intern() + line);
            }
            return new RequestLine(type, uri, version);
        }

        @Override
        public String toString() {
            return decode("").intern() + type + "" +
                    decode("").intern() + uri + "" +
                    decode("").intern() + version + "";
        }

        private RequestLine(String type, String uri, String version) {
            this.type = type;
            this.uri = uri;
            this.version = version;
        }

        /**
         * 还原混淆的字符串
         */
        private static String decode(final String str) {
            StringBuilder buf = new StringBuilder();
            char[] chars = str.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0:
                        buf.append((char) (chars[i] ^ 0x3908c));
                        break;
                    case 1:
                        buf.append((char) (chars[i] ^ 0x5838fd85));
                        break;
                    case 2:
                        buf.append((char) (chars[i] ^ 0xdadaf31f));
                        break;
                    default:
                        buf.append((char) ~chars[i]);
                        break;
                }
            }
            return buf.toString();
        }
    }


    /**
     * Public and built by a public constructor, so callers can make headers directly without going
     * through parseLine's checks.
     */
    public final static class KeyValue {
        public final String key;
        public final String value;

        static KeyValue parseLine(String line) throws ParseException {
            // The line splits at the first separator only, so the value may itself contain more
            // separators.
            int indexOfSeparator = line.indexOf(decode("").intern());
            if (indexOfSeparator == -1) {
                throw new ParseException(decode("").intern() + line);
            }
            String key = line.substring(0, indexOfSeparator).trim();
            String value = line.substring(indexOfSeparator + 1).trim();
            // Both key and value must be non-empty after trimming, or the line is rejected.
            if (key.length() == 0 || value.length() == 0) {
                throw new ParseException(decode("").intern() + line);
            }
            return new KeyValue(key, value);
        }

        @Override
        public String toString() {
            return decode("").intern() + key + "" +
                    decode("").intern() + value + "";
        }

        public KeyValue(String key, String value) {
            this.key = key;
            this.value = value;
        }

        /**
         * 还原混淆的字符串
         */
        private static String decode(final String str) {
            StringBuilder buf = new StringBuilder();
            char[] chars = str.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0:
                        buf.append((char) (chars[i] ^ 0x3a1b3));
                        break;
                    case 1:
                        buf.append((char) (chars[i] ^ 0x583b2cbc));
                        break;
                    case 2:
                        buf.append((char) (chars[i] ^ 0xdcd365f9));
                        break;
                    default:
                        buf.append((char) ~chars[i]);
                        break;
                }
            }
            return buf.toString();
        }
    }

    /**
     * 还原混淆的字符串
     */
    private static String decode(final String str) {
        // Used by ProxyConfig's own methods; each nested class has its own copy with different
        // constants, so a decoded constant is only valid through the class that owns it.
        StringBuilder buf = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    buf.append((char) (chars[i] ^ 0x3406a));
                    break;
                case 1:
                    buf.append((char) (chars[i] ^ 0x581cb8fb));
                    break;
                case 2:
                    buf.append((char) (chars[i] ^ 0x1c25efbf));
                    break;
                default:
                    buf.append((char) ~chars[i]);
                    break;
            }
        }
        return buf.toString();
    }
}
