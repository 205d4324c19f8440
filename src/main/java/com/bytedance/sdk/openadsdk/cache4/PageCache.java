/*
 * Two-level key/value cache. get checks an in-memory map picked by entry type, then falls back to
 * a SQLite table opened through DbHelper and copies any hit into the map. put and clearType change
 * memory at once and queue their database work on one background thread, so those writes run in
 * submission order without blocking callers. removeAll deletes on the caller's thread instead.
 * Only types 0 and 1 have memory maps; other types always go to the database.
 */
package com.bytedance.sdk.openadsdk.cache4;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.SparseArray;

import com.bytedance.sdk.openadsdk.j.PoolThreadFactory;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PageCache {

    private static volatile PageCache instance;
    private final DbHelper dbHelper;
    /**
     * Indexed by entry type; keys 0 and 1 are filled in the constructor and the array is never
     * changed afterwards, while the ConcurrentHashMap values take concurrent updates.
     */
    private final SparseArray<Map<String, CacheEntry>> cacheMaps = new SparseArray<>(2);
    /**
     * Compiled lazily on the executor thread in put and reused for later inserts; volatile so a
     * reference written by one pool thread is seen by the thread that replaces it.
     */
    private volatile SQLiteStatement insertStatement;
    /**
     * Core size 0, maximum 1 and an unbounded queue mean at most one worker, so tasks run one at a
     * time in order; the worker exits after 60 idle seconds and a new one starts with the next
     * task.
     */
    private final Executor executor = new ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS, new LinkedBlockingDeque<>(),
            new PoolThreadFactory(5, decodeString("").intern()));

    public CacheEntry get(String key, int type) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        // SparseArray.get returns null for types other than 0 and 1, so those lookups skip memory.
        Map<String, CacheEntry> cacheMap = cacheMaps.get(type);
        CacheEntry entry = (cacheMap == null) ? null : cacheMap.get(key);
        if (entry != null) {
            return entry;
        }
        try {
            // Eight-argument query: null columns selects all columns, key and type fill the
            // selection arguments, and the last argument is the row limit.
            Cursor cursor = dbHelper.getReadableDatabase().query(decodeString("").intern(), null,
                    decodeString("").intern(), new String[]{key, String.valueOf(type)}, null, null, null,
                    decodeString("").intern());
            if (cursor != null) {
                // Only the first row is read, and the entry takes the requested type rather than a
                // column value.
                if (cursor.getCount() > 0 && cursor.moveToNext()) {
                    String tKey = cursor.getString(cursor.getColumnIndex(decodeString("").intern()));
                    String tValue = cursor.getString(cursor.getColumnIndex(decodeString("").intern()));
                    int tExpiry = cursor.getInt(cursor.getColumnIndex(decodeString("").intern()));
                    String tExtra = cursor.getString(cursor.getColumnIndex(decodeString("").intern()));
                    entry = new CacheEntry(tKey, tValue, tExpiry, type, tExtra);
                }
                cursor.close();
            }
            if (entry != null && cacheMap != null) {
                cacheMap.put(key, entry);
            }
            return entry;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Removes the keys from memory, then deletes the rows synchronously on the caller's thread,
     * outside the executor's ordering of put and clearType work.
     */
    public void removeAll(Collection<String> key, final int type) {
        if (key == null || key.isEmpty()) {
            return;
        }
        // The keys come first in iteration order, then the type. For keys {a, b} and type 1 this
        // gives [a, b, 1]: i starts at -1 so pre-increment fills index 0 first, and length 3 is
        // the count passed to buildPlaceholders.
        String[] args = new String[key.size() + 1];
        int i = -1;
        Map<String, CacheEntry> cacheMap = cacheMaps.get(type);
        for (String key1 : key) {
            if (cacheMap != null) {
                cacheMap.remove(key1);
            }
            args[++i] = key1;
        }
        args[++i] = String.valueOf(type);
        try {
            dbHelper.getWritableDatabase().delete(decodeString("").intern(), decodeString("").intern() + buildPlaceholders(args.length)
                    + decodeString("").intern() + decodeString("").intern() + decodeString("").intern(), args);
        } catch (Throwable ignored) {
        }
    }


    /**
     * 单例的获取方法，采用二次判空的方式，保证线程安全
     *
     * @param context 上下文对象
     * @return 返回单例对象
     */
    public static PageCache getInstance(Context context) {

        // Only the first caller's context is used; later calls ignore their argument.
        if (instance == null) {
            synchronized (PageCache.class) {
                if (instance == null) {
                    instance = new PageCache(context);
                }
            }
        }
        return instance;
    }

    private PageCache(Context context) {
        dbHelper = new DbHelper(context.getApplicationContext());
        cacheMaps.put(0, new ConcurrentHashMap<String, CacheEntry>());
        cacheMaps.put(1, new ConcurrentHashMap<String, CacheEntry>());
    }


    /**
     * Builds len pieces: the first fragment once, then the second fragment len-1 times. For
     * example, 3 gives the first plus two copies of the second, and zero or negative gives an
     * empty string.
     */
    private String buildPlaceholders(int len) {
        if (len <= 0) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder(len << 1);
        stringBuilder.append(decodeString("").intern());
        for (int i = 1; i < len; i++) {
            stringBuilder.append(decodeString("").intern());
        }
        return stringBuilder.toString();
    }


    public void put(final CacheEntry entry) {
        if (entry == null) {
            return;
        }

        // Memory is updated before the write is queued, so a get right after put returns the entry
        // even if its row doesn't exist yet.
        Map<String, CacheEntry> cacheMap = cacheMaps.get(entry.type);
        if (cacheMap != null) {
            cacheMap.put(entry.key, entry);
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the single executor thread binds the shared statement, one task at a
                    // time; clearBindings drops the previous entry's values first.
                    if (insertStatement == null) {
                        insertStatement = dbHelper.getWritableDatabase().compileStatement(decodeString("").intern());
                    } else {
                        insertStatement.clearBindings();
                    }
                    // Indexes 1 to 5 are key, value, expiry, type, extra; expiry and type widen to
                    // long.
                    insertStatement.bindString(1, entry.key);
                    insertStatement.bindString(2, entry.value);
                    insertStatement.bindLong(3, entry.expiry);
                    insertStatement.bindLong(4, entry.type);
                    insertStatement.bindString(5, entry.extra);
                    // Errors are dropped, so memory keeps the entry even when the row was never
                    // written.
                    insertStatement.executeInsert();
                } catch (Throwable ignored) {
                }
            }

            /**
             * 解密字符串
             *
             * @param encryptedString 加密的字符串
             * @return 解密后的字符串
             */
            private static String decodeString(String encryptedString) {

                // Inside run, decodeString resolves to this nested method, which shadows
                // PageCache's and uses its own constants.
                StringBuilder decryptedString = new StringBuilder();
                char[] chars = encryptedString.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    switch (i % 4) {
                        case 0:
                            decryptedString.append((char) (chars[i] ^ 0x34427));
                            break;
                        case 1:
                            decryptedString.append((char) (chars[i] ^ 0x581d2cdb));
                            break;
                        case 2:
                            decryptedString.append((char) (chars[i] ^ 0x1d78181c));
                            break;
                        default:
                            decryptedString.append((char) ~chars[i]);
                            break;
                    }
                }
                return decryptedString.toString();
            }
        });
    }


    /**
     * Clears the memory map at once and queues the row delete behind pending inserts, so rows from
     * earlier puts of this type are deleted too.
     */
    public void clearType(final int type) {
        Map<String, CacheEntry> cacheMap = cacheMaps.get(type);
        if (cacheMap != null) {
            cacheMap.clear();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    dbHelper.getWritableDatabase().delete(decodeString("").intern(), decodeString("").intern(), new String[]{String.valueOf(type)});
                } catch (Throwable ignored) {
                }
            }

            /**
             * 解密方法
             * @param encryptedString 加密字符串
             * @return 解密后的字符串
             */
            private static String decodeString(String encryptedString) {
                // As in put, run's decodeString calls resolve to this nested decoder.
                StringBuilder decodedString = new StringBuilder();
                char[] charArray = encryptedString.toCharArray();

                for (int i = 0; i < charArray.length; i++) {
                    switch (i % 4) {
                        case 0:
                            decodedString.append((char) (charArray[i] ^ 0x323bf));
                            break;
                        case 1:
                            decodedString.append((char) (charArray[i] ^ 0x580fa404));
                            break;
                        case 2:
                            decodedString.append((char) (charArray[i] ^ 0xea5fb5e4));
                            break;
                        default:
                            decodedString.append((char) ~charArray[i]);
                            break;
                    }
                }
                return decodedString.toString();
            }

        });
    }


    /**
     * Used by get, removeAll, buildPlaceholders and the executor's thread name; each char is XORed
     * with a 16-bit-truncated constant by index mod 4, or inverted at position 3.
     */
    private static String decodeString(String encryptedStr) {
        StringBuilder decodedStrBuilder = new StringBuilder();
        char[] charArray = encryptedStr.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    decodedStrBuilder.append((char) (charArray[i] ^ 0x36fcd));
                    break;
                case 1:
                    decodedStrBuilder.append((char) (charArray[i] ^ 0x582bbfe4));
                    break;
                case 2:
                    decodedStrBuilder.append((char) (charArray[i] ^ 0x50fbc640));
                    break;
                default:
                    decodedStrBuilder.append((char) ~charArray[i]);
                    break;
            }
        }

        return decodedStrBuilder.toString();
    }

}
