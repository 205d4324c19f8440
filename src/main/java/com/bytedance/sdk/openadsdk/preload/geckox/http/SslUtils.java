/*
 * Builds the TLS pieces that HttpDownloader hands to OkHttp: an SSLSocketFactory whose trust
 * managers come from the platform's default TrustManagerFactory, and the default HostnameVerifier
 * of HttpsURLConnection. Certificate and hostname checks therefore follow the platform defaults.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.http;

import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SslUtils {

    /**
     * 使用系统默认的证书校验
     */
    private static TrustManager[] trustManagers() throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the system's default trusted certificates.
        factory.init((KeyStore) null);
        return factory.getTrustManagers();
    }

    public static SSLSocketFactory createSocketFactory() {
        try {
            SSLContext sc = SSLContext.getInstance(decodeString("")
                    .intern());
            TrustManager[] trustManagers = trustManagers();
            // Key managers are null, so no client certificate is presented; a new SecureRandom
            // seeds the context.
            sc.init(null, trustManagers, new SecureRandom());

            return sc.getSocketFactory();
        } catch (Exception e) {
            // Checked setup failures are wrapped, so callers such as the HttpDownloader
            // constructor get an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    public static HostnameVerifier createHostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }

    /**
     * Maps each char by its index mod 4: XOR with one of three constants, or complement at every
     * fourth position.
     */
    private static String decodeString(String str) {
        StringBuilder sb = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x32b67));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x58108c46));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0xeaaa527c));
                    break;
                default:
                    sb.append((char) ~chars[i]);
                    break;
            }
        }
        return sb.toString();
    }

}
