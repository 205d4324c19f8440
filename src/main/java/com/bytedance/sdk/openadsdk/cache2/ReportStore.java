/*
 * An EventCache subclass that supplies a table name and keeps an int value in the inherited store
 * under a fixed key. deleteOlder writes the given value under that key, and count reads it back,
 * with 0 when nothing has been written. buildKey joins twelve decoded pieces into one string, and
 * every name here is produced by decodeString7 at call time.
 */
package com.bytedance.sdk.openadsdk.cache2;

import android.content.Context;

public class ReportStore extends EventCache {

    /**
     * Concatenates the twelve pieces in order and interns each piece, not the joined result.
     */
    public static String buildKey() {
        return decodeString7("").intern()
                + decodeString7("").intern()
                + decodeString7("").intern()
                + decodeString7("").intern()
                + decodeString7("").intern()
                + decodeString7("").intern()
                + decodeString7("").intern()
                + decodeString7("").intern()
                + decodeString7("").intern()
                + decodeString7("").intern()
                + decodeString7("").intern()
                + decodeString7("").intern();
    }

    @Override
    public String getTableName() {
        return decodeString7("").intern();
    }

    @Override
    public void deleteOlder(int ms) {
        store.putInt(decodeString7("")
                .intern(), ms);
    }

    @Override
    public int count() {
        // The default 0 is returned when no value has been stored under that key.
        return store.getInt(decodeString7("")
                .intern(), 0);
    }

    /**
     * The context goes straight to EventCache, which owns the store used by deleteOlder and count.
     */
    public ReportStore(Context context) {
        super(context);
    }

    // XOR decoder; the key rotates every four characters.
    private static String decodeString7(String value) {
        StringBuilder str = new StringBuilder();
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    str.append((char) (chars[i] ^ 0x4a3f2));
                    break;
                case 1:
                    str.append((char) (chars[i] ^ 0x59c3f13d));
                    break;
                case 2:
                    str.append((char) (chars[i] ^ 0x6bb5a50e));
                    break;
                default:
                    str.append((char) ~chars[i]);
                    break;
            }
        }
        return str.toString();
    }
}
