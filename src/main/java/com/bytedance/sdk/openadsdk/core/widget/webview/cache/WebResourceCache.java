/*
 * Keeps records keyed by a request URL in a size-bounded in-memory LruCache that sits in front of
 * a table reached through ProviderClient. Reads check memory first, then query the provider and
 * copy any hit into memory. saveEntry checks for an existing row, then updates it or inserts a new
 * one, and always refreshes memory afterwards. removeKeys drops entries from both layers. loadAll
 * reads every row and warms the cache, while queryKeys lists the keys matching an origin. A single
 * shared instance comes from getInstance, and every provider column and table name is produced at
 * call time by decodeString.
 */
package com.bytedance.sdk.openadsdk.core.widget.webview.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.LruCache;

import com.bytedance.sdk.openadsdk.core.data.TrackingEvent;
import com.bytedance.sdk.openadsdk.core.AppContext2;
import com.bytedance.sdk.openadsdk.multipro.provider2.ProviderClient;
import com.bytedance.sdk.openadsdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class WebResourceCache {

  /**
   * The capacity of 524288 (512 × 1024) is measured in the units returned by sizeOf, so it bounds
   * the summed field byte counts of all entries. Once that total is exceeded, the least recently
   * used entries are evicted.
   */
  private LruCache<String, TrackingEvent> memoryCache = new LruCache<String, TrackingEvent>(
          524288) {
    @Override
    protected int sizeOf(String key, TrackingEvent value) {
      return byteSize(key, value);
    }

    // Sums the byte lengths of the entry's fields; falls back to the default size when nothing counts.
    protected int byteSize(String key, TrackingEvent value) {
      int size = 0;
      if (value != null) {
        if (!TextUtils.isEmpty(value.getLabel())) {
          try {
            // getBytes uses the platform default charset, so a multibyte character counts as
            // several bytes; for example, "abc" adds 3.
            size += value.getLabel().getBytes().length;
          } catch (Throwable e) {
          }
        }

        if (!TextUtils.isEmpty(value.getAdId())) {
          try {
            size += value.getAdId().getBytes().length;
          } catch (Throwable e) {
          }
        }

        if (!TextUtils.isEmpty(value.getExtra())) {
          try {
            size += value.getExtra().getBytes().length;
          } catch (Throwable e) {
          }
        }

        if (!TextUtils.isEmpty(value.getTag())) {
          try {
            size += value.getTag().getBytes().length;
          } catch (Throwable e) {
          }
        }

        if (!TextUtils.isEmpty(value.getSource())) {
          try {
            size += value.getSource().getBytes().length;
          } catch (Throwable e) {
          }
        }

        if (!TextUtils.isEmpty(value.getPkg())) {
          try {
            size += value.getPkg().getBytes().length;
          } catch (Throwable e) {
          }
        }

        // byteValue keeps only the low 8 bits of the Long, so a duration of 300 adds 44 (300 -
        // 256), and some values add a negative amount.
        if (value.getDuration() != null) {
          try {
            size += value.getDuration().byteValue();
          } catch (Throwable e) {
          }
        }
      }

      // The default LruCache sizeOf returns 1, so an entry whose fields add nothing, or sum to a
      // negative number, still counts as one unit.
      if (size <= 0) {
        size = super.sizeOf(key, value);
      }

      return size;
    }
  };

  /**
   * Records each key put into memoryCache by loadAll, getEntry or saveEntry; the synchronized
   * wrapper lets callers on different threads add to it through the shared instance.
   */
  private Set<String> cachedUrls = Collections.synchronizedSet(new HashSet<String>());

  /**
   * Queries with no selection or arguments, builds one TrackingEvent per row, and puts each into
   * memoryCache under its label. If reading fails partway, the error is logged and the entries
   * read so far are still returned.
   */
  List<TrackingEvent> loadAll() {
    List<TrackingEvent> entries = new ArrayList<TrackingEvent>();
    Cursor cursor = ProviderClient.query(AppContext2.getContext(), decodeString(
            "").intern(), null, null, null, null, null, null);
    if (cursor != null) {
      try {
        while (cursor.moveToNext()) {
          String url = cursor
                  .getString(cursor.getColumnIndex(decodeString("").intern()));
          String requestUrl = cursor.getString(cursor.getColumnIndex(decodeString("").intern()));
          String refRequestUrl = cursor.getString(cursor
                  .getColumnIndex(decodeString("").intern()));
          String httpRequestExtra = cursor.getString(cursor
                  .getColumnIndex(decodeString("").intern()));
          String refTitle = cursor
                  .getString(cursor.getColumnIndex(decodeString("").intern()));
          String refDesc = cursor.getString(cursor.getColumnIndex(decodeString("").intern()));
          Long refSize = cursor.getLong(cursor.getColumnIndex(decodeString("").intern()));

          TrackingEvent entry = new TrackingEvent();
          // Each column lands in a fixed setter, and getEntry and saveEntry use the same
          // column-to-field mapping.
          entry.setExtra(url).setLabel(requestUrl).setAdId(refRequestUrl).setTag(httpRequestExtra).setPkg(refTitle).setSource(refDesc)
                  .setDuration(refSize);
          entries.add(entry);

          // The last list element is the entry just added, so memory and the returned list share
          // the same object.
          memoryCache.put(requestUrl, entries.get(entries.size() - 1));
          cachedUrls.add(requestUrl);
        }
      } catch (Throwable e) {
        LogUtils.error(decodeString("").intern(), decodeString(
                "").intern(), e);
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    }

    return entries;
  }

  /**
   * Returns null for an empty origin or a null cursor, and otherwise a set, possibly empty, of
   * key-column values from rows whose selection argument is the origin. Callers can therefore tell
   * "nothing asked or no cursor" apart from "no matches".
   */
  Set<String> queryKeys(String origin) {
    if (TextUtils.isEmpty(origin)) {
      return null;
    }

    Set<String> keys = new HashSet<>();

    Cursor cursor = null;
    cursor = ProviderClient.query(AppContext2.getContext(), decodeString("")
                    .intern(), null,
            decodeString("")
                    .intern(), new String[]
                    {origin}, null, null, null);

    if (cursor != null) {
      // There is no catch here, so a read failure propagates to the caller, but only after the
      // finally block closes the cursor.
      try {
        while (cursor.moveToNext()) {
          String requestUrl = cursor.getString(cursor.getColumnIndex(decodeString("").intern()));
          keys.add(requestUrl);

        }
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }

      return keys;
    }

    return null;

  }

  private static String xorDecode(String message) {
    StringBuilder sb = new StringBuilder();
    char[] chars = message.toCharArray();
    int key0 = 0x4c222;
    int key1 = 0x59d0c643;
    int key2 = 0x79953968;
    for (int i = 0; i < chars.length; i++) {
      switch (i % 4) {
        case 0:
          sb.append((char) (chars[i] ^ key0));
          break;
        case 1:
          sb.append((char) (chars[i] ^ key1));
          break;
        case 2:
          sb.append((char) (chars[i] ^ key2));
          break;
        default:
          sb.append((char) (~chars[i]));
          break;
      }
    }

    return sb.toString();
  }


  /**
   * Builds a single string by concatenating decoded fragments in a fixed order; it is static, so
   * no instance is needed to call it.
   */
  public static String getCreateSql() {
    return decodeString("").intern() + decodeString("").intern() +
            decodeString("").intern() + decodeString("").intern() + decodeString("").intern() + decodeString("").intern() + decodeString("").intern() + decodeString("").intern() +
            decodeString("").intern() + decodeString("").intern() + decodeString("").intern() + decodeString("").intern() + decodeString("").intern() + decodeString("").intern() +
            decodeString("").intern() + decodeString("").intern() + decodeString("").intern() + decodeString("").intern();
  }

  /**
   * Returns a memory hit directly; otherwise it queries the provider with requestUrl as the only
   * selection argument. Returns null for an empty argument, when no row matches, or when reading
   * the row throws.
   */
  TrackingEvent getEntry(String requestUrl) {
    if (TextUtils.isEmpty(requestUrl)) {
      return null;
    }
    TrackingEvent memoryEntry = memoryCache.get(String.valueOf(requestUrl));
    if (memoryEntry != null) {
      return memoryEntry;
    }

    Cursor cursor = null;

    String whereClause = decodeString("").intern();
    String whereArgs[] = new String[1];
    whereArgs[0] = requestUrl;
    cursor = ProviderClient.query(AppContext2.getContext(), decodeString("").intern(), null, whereClause, whereArgs, null, null, null);
    if (cursor != null) {
      try {
        // Only the first matching row is used, even if the query returns several.
        if (cursor.moveToNext()) {
          String url = cursor
                  .getString(cursor.getColumnIndex(decodeString("").intern()));
          String url2 = cursor.getString(cursor.getColumnIndex(decodeString("").intern()));
          String refUrl = cursor.getString(cursor
                  .getColumnIndex(decodeString("").intern()));
          String refRequest = cursor.getString(cursor
                  .getColumnIndex(decodeString("").intern()));
          String refTitle = cursor
                  .getString(cursor.getColumnIndex(decodeString("").intern()));
          String refDesc = cursor.getString(cursor.getColumnIndex(decodeString("").intern()));
          Long refSize = cursor.getLong(cursor.getColumnIndex(decodeString("").intern()));

          TrackingEvent entry = new TrackingEvent();
          entry.setExtra(url).setLabel(url2).setAdId(refUrl).setTag(refRequest).setPkg(refTitle).setSource(refDesc).setDuration(refSize);
          // The entry is cached under the label read from the row, not under the argument passed
          // in.
          memoryCache.put(url2, entry);
          cachedUrls.add(url2);
          return entry;
        }
      } catch (Throwable e) {
        LogUtils.error(decodeString("").intern(), decodeString("").intern(), e);
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    }
    return null;
  }

  /**
   * Works on an array snapshot of the set, then evicts each key from memory before issuing a
   * separate provider delete for it. A null or empty set does nothing.
   */
  void removeKeys(Set<String> keys) {
    if (keys == null || keys.isEmpty()) {
      return;
    }
    String[] keyList = keys.toArray(new String[keys.size()]);
    if (keyList.length > 0) {
      for (int i = 0; i < keyList.length; i++) {
        evictFromMemory(keyList[i]);
        String whereClause = decodeString("").intern();
        String whereArgs[] = new String[1];
        whereArgs[0] = keyList[i];
        ProviderClient.delete(AppContext2.getContext(),
                decodeString("").intern(), whereClause, whereArgs);
      }
    }
  }

  /**
   * Entries without a label are ignored because the label is the key used for both the lookup and
   * the memory cache.
   */
  void saveEntry(TrackingEvent entry) {
    if (entry == null) {
      return;
    }
    if (TextUtils.isEmpty(entry.getLabel())) {
      return;
    }

    // This existence check only decides between update and insert, so its cursor is closed
    // immediately after counting.
    Cursor cursor = ProviderClient.query(AppContext2.getContext(), decodeString("")
            .intern(), null, decodeString("").intern(), new String[]{entry.getLabel()}, null, null, null);
    // A null cursor counts as "no existing row", so the entry is inserted.
    boolean updated = cursor != null && cursor.getCount() > 0;
    if (cursor != null) {
      try {
        cursor.close();
      } catch (Throwable e) {
      }
    }
    ContentValues cv = new ContentValues();
    cv.put(decodeString("").intern(), entry.getExtra());
    cv.put(decodeString("").intern(), entry.getLabel());
    cv.put(decodeString("").intern(), entry.getAdId());
    cv.put(decodeString("").intern(), entry.getTag());
    cv.put(decodeString("").intern(), entry.getPkg());
    cv.put(decodeString("").intern(), entry.getSource());
    // getDuration is a Long, so this uses the ContentValues put overload for Long.
    cv.put(decodeString("").intern(), entry.getDuration());
    if (updated) {
      String whereClause = decodeString("").intern();
      String whereArgs[] = new String[1];
      whereArgs[0] = entry.getLabel();
      ProviderClient
              .update(AppContext2.getContext(), decodeString("").intern(), cv,
                      whereClause, whereArgs);
    } else {
      ProviderClient
              .insert(AppContext2.getContext(), decodeString("").intern(), cv);
    }
    // Memory is refreshed after the provider write without checking its result. An exception from
    // the cache is logged and does not reach the caller.
    try {
      memoryCache.put(entry.getLabel(), entry);
      cachedUrls.add(entry.getLabel());
    } catch (Throwable e) {
      LogUtils.error(decodeString("").intern(), decodeString(
              "").intern(), e);
    }

  }

  /**
   * An empty or null key, or an empty cache, skips the remove call.
   */
  private void evictFromMemory(String requestUrl) {
    if (TextUtils.isEmpty(requestUrl)) {
      return;
    }
    if (memoryCache != null && memoryCache.size() > 0) {
      memoryCache.remove(requestUrl);
    }
  }

  /**
   * Declared volatile so that the double-checked locking in getInstance publishes a fully
   * constructed object to other threads.
   */
  private static volatile WebResourceCache instance;

  /**
   * Private, so getInstance is the only way to create an instance.
   */
  private WebResourceCache() {

  }

  public static WebResourceCache getInstance() {
    // The first check avoids locking once the instance exists; the second check, made inside the
    // lock, stops two threads that both saw null from each creating an object.
    if (instance == null) {
      synchronized (WebResourceCache.class) {
        if (instance == null) {
          instance = new WebResourceCache();
        }
      }
    }
    return instance;
  }


  /**
   * Transforms each character by its position modulo 4: positions 0 to 2 are XORed with key0, key1
   * and key2, and position 3 is bitwise inverted. The cast to char keeps only the low 16 bits of
   * each key's effect, and the output always has the same length as the input.
   */
  private static String decodeString(String message) {
    StringBuilder sb = new StringBuilder();
    char[] chars = message.toCharArray();
    int key0 = 0x39d43;
    int key1 = 0x583a62c4;
    int key2 = 0xdc8c12f5;
    for (int i = 0; i < chars.length; i++) {
      switch (i % 4) {
        case 0:
          sb.append((char) (chars[i] ^ key0));
          break;
        case 1:
          sb.append((char) (chars[i] ^ key1));
          break;
        case 2:
          sb.append((char) (chars[i] ^ key2));
          break;
        default:
          sb.append((char) (~chars[i]));
          break;
      }
    }

    return sb.toString();
  }

}
