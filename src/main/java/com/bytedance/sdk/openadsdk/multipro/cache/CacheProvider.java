/*
 * Serves a preference-backed key/value store through the ProviderContract interface, where each
 * Uri names an operation in its path and a preference file in a query parameter. Each method
 * splits the Uri path on a decoded separator, reads segment 2 as a command or type tag and segment
 * 3 as the key, and then delegates to PrefsCache. insert and update store one value taken from
 * ContentValues. getType returns a stored value or an existence flag as a string. query lists a
 * whole file as cursor rows, and delete wipes a file or removes one key.
 */
package com.bytedance.sdk.openadsdk.multipro.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.bytedance.sdk.openadsdk.core.AppContext2;
import com.bytedance.sdk.openadsdk.multipro.ProviderContract;

import java.util.Iterator;
import java.util.Map;

public class CacheProvider implements ProviderContract {
    /**
     * Set only through attachContext; while it is null, getContext supplies the application-wide
     * context instead.
     */
    private Context context;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Segment 3 is read only in the else branch, so a clear request needs just three segments;
        // a shorter path makes the array access throw.
        String[] segments = uri.getPath().split(CacheProvider.decode("").intern());
        // Both branches return 0 whatever was removed, so callers cannot learn a row count from
        // this method.
        if (segments[2].equals(CacheProvider.decode("").intern())) {
            PrefsCache.clear(this.getContext(), uri.getQueryParameter(CacheProvider.decode("").intern()));
            return 0;
        } else {
            String key = segments[3];
            // The contains check means an absent key costs no editor commit.
            if (PrefsCache.contains(this.getContext(), uri.getQueryParameter(CacheProvider.decode("").intern()), key)) {
                PrefsCache.remove(this.getContext(), uri.getQueryParameter(CacheProvider.decode("").intern()), key);
            }
            return 0;
        }
    }

    // Uses the application context when none was set
    private Context getContext() {
        Context result;
        if (this.context == null) {
            result = AppContext2.getContext();
        } else {
            result = this.context;
        }
        return result;
    }

    @Override
    public String getAuthority() {
        return CacheProvider.decode("").intern();
    }

    @Override
    public String getType(Uri uri) {
        String[] segments = uri.getPath().split(CacheProvider.decode("").intern());
        String type = segments[2];
        String key = segments[3];
        // One tag asks only whether the key exists, giving "true" or "false"; any other tag is
        // passed on as the type to read with.
        if (type.equals(CacheProvider.decode("").intern())) {
            return PrefsCache.contains(AppContext2.getContext(), uri.getQueryParameter(CacheProvider.decode("").intern()), key) + "";
        }
        Context current = this.getContext();
        String name = uri.getQueryParameter(CacheProvider.decode("").intern());
        // Concatenation turns a missing value into the text "null" instead of returning a Java
        // null.
        return "" + PrefsCache.getString(current, name, key, type);
    }

    @Override
    public void attachContext(Context ctx) {
        this.context = ctx;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (values == null) {
            return null;
        }
        String[] segments = uri.getPath().split(CacheProvider.decode("").intern());
        String type = segments[2];
        String key = segments[3];
        // Only one ContentValues column is read; put2 picks the storage method from the value's
        // runtime class, and a null value writes nothing.
        Object value = values.get(CacheProvider.decode("").intern());
        if (value != null) {
            PrefsCache.put2(this.getContext(), uri.getQueryParameter(CacheProvider.decode("").intern()), key, value);
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] segments = uri.getPath().split(CacheProvider.decode("").intern());
        // Only the list-all command produces a cursor; any other tag, or a null map, returns null.
        if (segments[2].equals(CacheProvider.decode("").intern())) {
            Map<String, ?> entries = PrefsCache.getAll2(this.getContext(), uri.getQueryParameter(CacheProvider.decode("").intern()));
            if (entries != null) {
                // Each row holds the key, a type tag and the value
                MatrixCursor cursor = new MatrixCursor(new String[]{CacheProvider.decode("").intern(), CacheProvider.decode("").intern(), CacheProvider.decode("").intern()});
                Iterator<String> keys = entries.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = entries.get(key);
                    Object[] row = new Object[3];
                    row[0] = key;
                    row[2] = value;
                    // The tag in column 1 follows the value's Java class; a value of any other
                    // class, such as a string set, leaves column 1 null.
                    if ((row[2] instanceof Boolean)) {
                        row[1] = CacheProvider.decode("").intern();
                    } else {
                        if ((row[2] instanceof String)) {
                            row[1] = CacheProvider.decode("").intern();
                        } else {
                            if ((row[2] instanceof Integer)) {
                                row[1] = CacheProvider.decode("").intern();
                            } else {
                                if ((row[2] instanceof Long)) {
                                    row[1] = CacheProvider.decode("").intern();
                                } else {
                                    if ((row[2] instanceof Float)) {
                                        row[1] = CacheProvider.decode("").intern();
                                    }
                                }
                            }
                        }
                    }
                    cursor.addRow(row);
                }
                return cursor;
            }
        }
        return null;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // An update is the same write as an insert, and it reports 0 either way.
        if (values == null) {
            return 0;
        } else {
            this.insert(uri, values);
            return 0;
        }
    }

    // Decodes an obfuscated string literal character by character
    private static String decode(String encoded) {
        // Each char is XORed with a key chosen by its position modulo 4, and every fourth char is
        // bitwise inverted; the cast to char keeps only the low 16 bits of each XOR result.
        StringBuilder builder = new StringBuilder();
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            switch (index % 4) {
                case 0:
                    builder.append(((char) (chars[index] ^ 0x63b20)));
                    break;
                case 1:
                    builder.append(((char) (chars[index] ^ 0x5b7aa354)));
                    break;
                case 2:
                    builder.append(((char) (chars[index] ^ 0x45c52303)));
                    break;
                case 3:
                    builder.append(((char) ~chars[index]));
                    break;
            }
            index = index + 1;
        }
        return builder.toString();
    }
}
