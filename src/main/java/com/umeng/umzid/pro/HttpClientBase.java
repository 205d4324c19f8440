/*
 * Sends one HTTP request at a time on a HandlerThread of its own and hands a successful exchange's
 * status and body to the subclass's onResponse. send stores the method code, content-type code and
 * body, starts the thread and posts a message. Each message runs one attempt, and a failed attempt
 * schedules the next after the timeout, up to the attempt limit. A busy flag makes send ignore
 * calls while a request is underway; it is cleared and the thread quit once an attempt succeeds or
 * the limit is reached. Method names, header names and several header values come from Aa.
 */
package com.umeng.umzid.pro;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public abstract class HttpClientBase {

	/**
	 * Read anew at each attempt, so it must be set before send.
	 */
	public String url = "";

    private Context b_3;

    /**
     * Last response code read, -1 until a response arrives; it is not reset between requests.
     */
    private int g = -1;

    /**
     * Last response body read, null until a body arrives, and not cleared between attempts.
     */
    private byte[] h = null;

    /**
     * In milliseconds, used for the connect timeout, the read timeout and the delay between
     * attempts.
     */
    private int i = 10000;

    /**
     * Method code stored by send and mapped to a method name in a(int).
     */
    private int d;

    /**
     * Content-type code stored by send and mapped in b(int).
     */
    private int e;

    /**
     * Request body; when null or empty, nothing is written.
     */
    private byte[] f;

    /**
     * Attempt limit checked by the handler; send sets it to 2.
     */
    private int j = 1;

    /**
     * Appended after a prefix from Aa in a request header; the constructor turns null into an
     * empty string.
     */
    private String c;

    /**
     * Busy flag: set by send and cleared on the handler thread when the request ends.
     */
    private boolean l = false;

    private Handler n;

    /**
     * Count of failed attempts for the current request.
     */
    private int k = 0;

    /**
     * When true, attempts use an SSLContext from Aa as the default factory and bypass any proxy.
     */
    private boolean o = false;
    private HandlerThread m;

    public HttpClientBase(Context context, String userAgent) {
        if (userAgent == null || userAgent.length() <= 0) {
            userAgent = "";
        }

        this.b_3 = context;
        this.c = userAgent;
    }

    public synchronized void send(int requestId, int requestFlags, byte[] requestBody) {

		// While busy, the call returns at once and its arguments are dropped, not queued.
		if (l) {
			return;
		}

		j = 2;

        b(requestId, requestFlags, requestBody);
        l = true;
        k = 0;

        // A new thread is started for each send and quit when that request ends.
        m = new HandlerThread(Aa("").intern());
        m.start();

        n = new Handler(m.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // With a limit of 2, the first message fails and sets k to 1, the second fails and
                // sets k to 2, and the third ends the request, so a() runs at most twice, 10 s
                // apart.
                if (k >= j) {
                    l = false;
                    k = 0;
                    m.quit();
                    return false;
                }

                // Success clears the busy flag and quits the thread, so a later send can start a
                // new request.
                if (a()) {
                    l = false;
                    k = 0;
                    m.quit();
                    return true;
                } else {
                    // The retry is delayed by the same value as the connection timeouts, 10000 ms
                    // by default.
                    n.sendEmptyMessageDelayed(1, i);
                    k++;
                }

                return false;
            }

            // Reverses a per-position character mask.
            private String MC(String input) {
                StringBuilder sb = new StringBuilder();
                char[] chars = input.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    switch (i % 4) {
                        case 0:
                            sb.append((char) (chars[i] ^ 0x0001b21c));
                            break;
                        case 1:
                            sb.append((char) (chars[i] ^ 0x5666fa9f));
                            break;
                        case 2:
                            sb.append((char) (chars[i] ^ 0x1e96316d));
                            break;
                        default:
                            sb.append((char) ~chars[i]);
                            break;
                    }
                }

                return sb.toString();
            }
        });

        // The first attempt runs at once on the new thread.
        n.sendEmptyMessage(1);
    }

    private HttpURLConnection p = null;

    private void b(int requestId, int requestFlags, byte[] requestBody) {
        this.d = requestId;
        this.e = requestFlags;
        this.f = requestBody;
    }

    // Succeeds once the request went through; the handler's result is not used.
    private boolean a() {
        boolean ret = true;

        try {

            URL urlObj = new URL(url);

            if (o) {
                SSLContext sslcontext = SSLContext.getInstance(Aa("").intern());

                // This replaces the default SSL socket factory of every later HttpsURLConnection
                // in the process, not just this one.
                HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext.getSocketFactory());
                p = (HttpURLConnection) urlObj.openConnection(Proxy.NO_PROXY);
            } else {
                p = (HttpURLConnection) urlObj.openConnection();
            }

            p.setConnectTimeout(i);
            p.setReadTimeout(i);

            // The method and headers are set before the body is written and before connect, after
            // which a connection no longer accepts them.
            a(d);
            b(e);

            if (f != null && f.length > 0) {
                p.setDoOutput(true);

                OutputStream os = p.getOutputStream();
                os.write(f);
                os.flush();
                os.close();
            }

            p.connect();

            InputStream is = null;
            try {
                // Any failure reading the code or body is swallowed, so the attempt still counts
                // as a success.
                g = p.getResponseCode();
                is = p.getInputStream();
                h = a(is);

            } catch (Throwable t) {

            }

            if (is != null) {
                is.close();
            }


        } catch (Throwable e) {
            e.printStackTrace();
            ret = false;
        } finally {
            // Disconnecting in finally also clears the field for the next attempt.
            if (p != null) {
                p.disconnect();
                p = null;
            }
        }

        // onResponse runs only after a successful attempt and after disconnect, with the latest
        // code and body.
        if (ret) {
            onResponse(g, h);
        }

        return ret;
    }


    private byte[] a(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int l;
        // Reading stops when read returns 0 or -1.
        while ((l = is.read(buf, 0, buf.length)) > 0) {
            bos.write(buf, 0, l);
        }

        return bos.toByteArray();
    }

    public abstract boolean onResponse(int responseCode, byte[] responseBody);

    private void a(int requestMethod) throws ProtocolException {
        String method = "";

        // Codes 1, 3, 4, 5 and 6 each pick a name; any other code, 2 included, takes the default
        // branch.
        switch (requestMethod) {
            case 1:
                method = Aa("").intern();
                break;
            case 3:
                method = Aa("").intern();
                break;
            case 4:
                method = Aa("").intern();
                break;
            case 5:
                method = Aa("").intern();
                break;
            case 6:
                method = Aa("").intern();
                break;
            default:
                method = Aa("").intern();
        }

        // setRequestMethod throws ProtocolException for a name the connection rejects, and a()
        // counts that as a failed attempt.
        p.setRequestMethod(method);
    }

    private void b(int flags) {
        String contentType = "";
        // Only codes 1 and 2 add a content type; any other code adds none.
        switch (flags) {
            case 1:
                contentType = Aa("").intern();
                break;
            case 2:
                contentType = Aa("").intern();
                break;
            default:
        }

        if (contentType.length() > 0) {
            p.addRequestProperty(Aa("").intern(), contentType);
        }

        // The value is a prefix from Aa followed by c, so an empty c leaves only the prefix.
        p.addRequestProperty(Aa("").intern(), Aa("").intern() + c);

        try {
            // The header format depends on whether the language equals a string from Aa; any
            // failure is swallowed, so the request goes out without this header.
            String lan = Locale.getDefault().getLanguage();

            if (lan.equalsIgnoreCase(Aa("").intern())) {
                p.addRequestProperty(Aa("").intern(), Locale.getDefault().toString() + Aa("").intern() + lan + Aa("").intern());
            } else {
                p.addRequestProperty(Aa("").intern(), Locale.getDefault().toString() + Aa("").intern() + lan + Aa("").intern());
            }

        } catch (Throwable t) {

        }
    }

    // Reverses a per-position character mask.
    private static String Aa(String input) {
        // Same positional XOR and complement scheme, with this class's own constants.
        StringBuilder sb = new StringBuilder();
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x0004921c));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x58904167));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0xef67c27f));
                    break;
                default:
                    sb.append((char) ~chars[i]);
                    break;
            }
        }

        return sb.toString();
    }
}
