/*
 * Holds process-wide SDK state in static fields. a(Context, km) records the start time and the
 * context, then builds the kr instance from the config. Getters expose these values along with
 * fixed kz and kc objects, a boolean flag and an integer-keyed string map. c() builds its lh from
 * the context stored by a(...), so that call has to come first.
 */
package com.umeng.umzid.pro;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

public final class mb {
    private static volatile String k;
    private static volatile int j;

    @SuppressLint("StaticFieldLeak")
    private static kr e;

    /**
     * Wall-clock milliseconds set in a(...); f() returns 0 until then.
     */
    private static long b;

    private static Context a;
    private static String c = "default";

    public static boolean h() {
        return d;
    }

    private static boolean d;

    public static kz e() {
        return f;
    }

    private static kz f = new kz();

    public static kc b() {
        return g;
    }

    private static kc g = new kc();

    public static lh c() {
        // The lh instance is built once from mb.a, which is still null unless a(...) has already
        // run.
        if (i == null) {
            synchronized (mb.class) {
                i = new lh(mb.a);
            }
        }

        return i;
    }

    private static lh i;
    private static volatile ConcurrentHashMap<Integer, String> h;

    public static ConcurrentHashMap<Integer, String> i() {
        return h;
    }

    public static String k() {
        return k;
    }

    public static long f() {
        return b;
    }

    public static Context d() {
        return a;
    }

    public static int j() {
        return j;
    }

    static void a(Context context, km config) {

        mb.b = System.currentTimeMillis();
        mb.a = context;

        // kr gets the stored context and the caller's config, and a later call replaces the
        // earlier instance.
        mb.e = new kr(mb.a, config);
    }

    public static String g() {
        return c;
    }

    public static kr a() {
        return e;
    }

    // Reverses a per-position character mask.
    private static String Do(String input) {
        StringBuilder sb = new StringBuilder();
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // The key is chosen by index mod 4, so index 5 uses the second constant and index 7 is
            // bit-inverted; the char cast keeps only the low 16 bits of each XOR result.
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x0004539f));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x587f6fc4));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0xb8cbbb55));
                    break;
                default:
                    sb.append((char) ~chars[i]);
                    break;
            }
        }

        return sb.toString();
    }

}
