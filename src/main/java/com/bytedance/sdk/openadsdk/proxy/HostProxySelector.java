/*
 * Installs a process-wide ProxySelector that sends connections for one host and port straight
 * through with no proxy. Every other URI, and every connection-failure report, goes to whichever
 * selector was the default when the instance was built.
 */
package com.bytedance.sdk.openadsdk.proxy;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 *  代理选择器：对指定的 host 和端口不走代理，其余交给原默认选择器
 */
class HostProxySelector extends ProxySelector {

    /**
     * Shared by all instances and returned as is for matching URIs; Collections.singletonList
     * gives an immutable list, so callers cannot alter it.
     */
    private static final List<Proxy> noProxyList = Collections.singletonList(Proxy.NO_PROXY);
    /**
     * Read at construction, and install builds the object before calling setDefault, so this holds
     * the previous default; a second install call wraps the first HostProxySelector.
     */
    private final ProxySelector defaultSelector = ProxySelector.getDefault();
    private final String host;
    private final int port;

    private HostProxySelector(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public List<Proxy> select(URI uri) {
        if (uri == null) {
            // A null URI is rejected with IllegalArgumentException, as the ProxySelector contract
            // requires.
            throw new IllegalArgumentException(decode("").intern());
        }
        return host.equalsIgnoreCase(uri.getHost()) && port == uri.getPort() ? noProxyList :
                defaultSelector.select(uri);
    }

    @Override
    public void connectFailed(URI uri, SocketAddress sa, IOException e) {
        defaultSelector.connectFailed(uri, sa, e);
    }

    static void install(String host, int port) {
        ProxySelector.setDefault(new HostProxySelector(host, port));
    }

    /**
     * 还原混淆的字符串
     */
    private static String decode(final String str) {
        // Each char is XORed with one of three constants chosen by its position modulo 4, and
        // every fourth char is bit-inverted; the cast to char keeps only the low 16 bits of each
        // constant.
        StringBuilder buf = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    buf.append((char) (chars[i] ^ 0x4359e));
                    break;
                case 1:
                    buf.append((char) (chars[i] ^ 0x58724c81));
                    break;
                case 2:
                    buf.append((char) (chars[i] ^ 0x85d2425d));
                    break;
                default:
                    buf.append((char) ~chars[i]);
                    break;
            }
        }
        return buf.toString();
    }
}
