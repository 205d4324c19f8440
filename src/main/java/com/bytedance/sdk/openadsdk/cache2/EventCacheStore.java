/*
 * Keeps cached event records in a content-provider table reached through ProviderClient, with an
 * enabled flag and an int kept in SettingsStore. query reads rows back as CacheRecord objects, and
 * insert writes one row. insertAll and deleteEntriesBatch gather the record ids, turn them into a
 * chunked condition with buildInClause, and pass the finished statement to ProviderClient.getType.
 * logElapsedTime issues a provider delete bound to an age cutoff and a threshold; insertWithLimit
 * runs it after the batch step, and updateTimestamp runs it alone. Every method that calls the
 * provider, apart from query, is synchronized on the instance.
 */
package com.bytedance.sdk.openadsdk.cache2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.core.AppContext2;
import com.bytedance.sdk.openadsdk.core.SettingsStore;
import com.bytedance.sdk.openadsdk.multipro.provider2.ProviderClient;
import com.bytedance.sdk.openadsdk.utils.CollectionUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventCacheStore implements CacheStore<CacheRecord> {

   /**
    * May be null; getContext then falls back to AppContext2.getContext() on every call.
    */
   private final Context appContext;
   /**
    * Resolved once in the constructor and holds the enabled flag and the int read by count.
    */
   private final SettingsStore settings;

   @Override
   public List<CacheRecord> query(int maxCount, String orderBy) {
      String orderClause = null;
      // The sort argument is built only when there is both a positive limit and a non-empty order
      // column, for example orderBy, then a separator, then 50; otherwise null is passed.
      if (maxCount > 0 && !TextUtils.isEmpty(orderBy)) {
         StringBuilder builder = new StringBuilder();
         orderClause = builder.append(orderBy).append(decryptString("").intern()).append(maxCount).toString();
      }

      LinkedList records = new LinkedList();
      Cursor cursor = ProviderClient.query(this.getContext(), decryptString("").intern(), new String[]{decryptString("").intern(), decryptString("").intern()}, null, null, null, null, orderClause);

      // A null cursor leaves the list empty, so callers get an empty list rather than null.
      if (cursor != null) {
         try {
            while(cursor.moveToNext()) {
               String id = cursor.getString(cursor.getColumnIndex(decryptString("").intern()));
               String json = cursor.getString(cursor.getColumnIndex(decryptString("").intern()));

               // Rows whose stored text does not parse as JSON are skipped, so the result can hold
               // fewer records than the cursor returned.
               try {
                  JSONObject data = new JSONObject(json);
                  records.add(new CacheRecord(id, data));
               } catch (JSONException ignored) {
               }
            }
         } finally {
            // Closing in finally releases the cursor even when reading a column throws.
            if (cursor != null) {
               cursor.close();
            }

         }
      }

      return records;
   }

   public Context getContext() {
      return this.appContext == null?AppContext2.getContext():this.appContext;
   }

   @Override
   public synchronized void insertWithLimit(List<CacheRecord> records, int threshold, long ageMillis) {
      // An empty list does nothing, so no delete runs either.
      if(!CollectionUtils.isEmpty(records)) {
         // Exceptions from both steps are swallowed; if the batch step throws, the age-based
         // delete is skipped.
         try {
            this.deleteEntriesBatch(records);
            this.logElapsedTime(threshold, ageMillis);
         } catch (Exception ignored) {
            ;
         }

      }
   }

   @Override
   public synchronized void insert(CacheRecord record) {
      ContentValues values = new ContentValues();
      values.put(decryptString("").intern(), record.recordId);
      // Null data is stored as an empty string, so this column never receives null.
      values.put(decryptString("").intern(), record.data != null?record.data.toString():"");
      // The insert time in milliseconds, the value logElapsedTime later compares against its
      // cutoff argument.
      values.put(decryptString("").intern(), Long.valueOf(System.currentTimeMillis()));
      values.put(decryptString("").intern(), Integer.valueOf(0));
      ProviderClient.insert(this.getContext(), decryptString("").intern(), values);
   }

   @Override
   public synchronized void insertAll(List<CacheRecord> records) {
      if(!CollectionUtils.isEmpty(records)) {
         List ids = new LinkedList();

         CacheRecord record;
         // Ids are collected in list order, and duplicates are kept.
         for(Iterator iterator = records.iterator(); iterator.hasNext(); ids.add(record.recordId)) {
            record = (CacheRecord)iterator.next();
         }

         StringBuilder sql = new StringBuilder().append(decryptString("").intern());
         // Both callers pass include=true and a chunk size of 1000, so they get the same operator
         // and joiner.
         String inClause = buildInClause(decryptString("").intern(), ids, 1000, true);
         ProviderClient.getType(this.getContext(), sql.append(inClause).toString());
      }
   }

   @Override
   public int count() {
      // Returns 0 when no value has been stored yet.
      return this.settings.getInt(decryptString("").intern(), 0);
   }

   @Override
   public synchronized void updateTimestamp(int threshold, long ageMillis) {
      // Runs the same delete as the second step of insertWithLimit, without the batch step.
      this.logElapsedTime(threshold, ageMillis);
   }

   private synchronized void deleteEntriesBatch(List<CacheRecord> records) {
      List ids = new LinkedList();

      CacheRecord record;
      for(Iterator iterator = records.iterator(); iterator.hasNext(); ids.add(record.recordId)) {
         record = (CacheRecord)iterator.next();
      }


      // A fixed statement prefix; the id condition is appended directly after it.
      StringBuilder sql = new StringBuilder().append(decryptString("").intern()).append(decryptString("").intern()).append(decryptString("").intern()).append(decryptString("").intern()).append(decryptString("").intern()).append(decryptString("").intern()).append(decryptString("").intern()).append(decryptString("").intern());
      String inClause = buildInClause(decryptString("").intern(), ids, 1000, true);
      ProviderClient.getType(this.getContext(), sql.append(inClause).toString());
   }

   public static String buildTableName() {
      return decryptString("").intern() + decryptString("").intern() + decryptString("").intern() + decryptString("").intern() + decryptString("").intern() + decryptString("").intern() + decryptString("").intern() + decryptString("").intern() + decryptString("").intern() + decryptString("").intern() + decryptString("").intern() + decryptString("").intern();
   }

   // Builds the condition in chunks of at most 1000 values each.
   private static String buildInClause(String column, List<?> values, int chunkSize, boolean include) {
      String operator;
      if(include) {
         operator = decryptString("").intern();
      } else {
         operator = decryptString("").intern();
      }

      String joiner;
      if(include) {
         joiner = decryptString("").intern();
      } else {
         joiner = decryptString("").intern();
      }

      byte start = 0;
      // Caps each chunk at 1000 values whatever the caller passes.
      int limit = Math.min(chunkSize, 1000);
      int size = values.size();
      int chunkCount;
      // Ceiling division: 2500 values with a limit of 1000 give 2500 % 1000 = 500, so 2 + 1 = 3
      // chunks.
      if(size % limit == 0) {
         chunkCount = size / limit;
      } else {
         chunkCount = size / limit + 1;
      }

      StringBuilder builder = new StringBuilder();
      int chunk = start;

      while(chunk < chunkCount) {
         int from = chunk * limit;
         // The last chunk stops at size, so the chunks cover [0,1000), [1000,2000) and
         // [2000,2500).
         int to = Math.min(from + limit, size);
         StringBuilder joinedBuilder = (new StringBuilder()).append("");
         String joined = TextUtils.join(decryptString("").intern(), values.subList(from, to));
         String list = firstNonEmpty(joinedBuilder.append(joined).toString(), "");
         // The joiner goes only between chunks, never before the first.
         if(chunk != 0) {
            builder.append(joiner);
         }

         StringBuilder part = builder.append(column).append(operator).append(decryptString("").intern()).append(list);
         ++chunk;
         String closing = decryptString("").intern();
         part.append(closing);
      }

      String result = builder.toString();
      // With no values, chunkCount is 0 and result is empty, so the column, the operator and a
      // fixed suffix are returned instead.
      StringBuilder fallback = (new StringBuilder()).append(column).append(operator).append(decryptString("").intern());
      return firstNonEmpty(result, fallback.toString());
   }

   private synchronized void logElapsedTime(int threshold, long ageMillis) {
      StringBuilder timeBuilder = (new StringBuilder()).append("");
      // The cutoff is now minus the age; with now 1000000 and ageMillis 600000 the first argument
      // is "400000".
      long cutoff = System.currentTimeMillis() - ageMillis;
      String cutoffArg = timeBuilder.append(cutoff).toString();
      StringBuilder thresholdBuilder = (new StringBuilder()).append("");
      int thresholdValue = threshold;
      String thresholdArg = thresholdBuilder.append(thresholdValue).toString();
      // The cutoff and threshold are bound as strings in this order to the selection's
      // placeholders.
      String[] args = new String[]{cutoffArg, thresholdArg};
      ProviderClient.delete(this.getContext(), decryptString("").intern(), decryptString("").intern(), args);
   }

   @Override
   public boolean isEnabled() {
      // Reads false when the flag was never set.
      return this.settings.getBoolean(decryptString("").intern(), false);
   }

   public EventCacheStore(Context appContext) {
      this.appContext = appContext;
      // appContext is assigned first because getContext reads it, so a null argument makes
      // settings use the fallback context.
      this.settings = SettingsStore.getInstance(this.getContext());
   }

   @Override
   public void setEnabled(boolean enabled) {
      boolean value = enabled;
      this.settings.putBoolean(decryptString("").intern(), value);
   }

   /**
    * Null and empty strings both select the fallback.
    */
   private static String firstNonEmpty(String value, String fallback) {
      String result;
      if(TextUtils.isEmpty(value)) {
         result = fallback;
      } else {
         result = value;
      }

      return result;
   }

   @Override
   public void deleteOlder(int value) {
      this.settings.putInt(decryptString("").intern(), value);
   }

   // Decodes an obfuscated string literal.
   private static String decryptString(String s){
      StringBuilder ds= new StringBuilder();
      char[] cs = s.toCharArray();

      for (int i = 0; i < cs.length; i++) {
         // The transform repeats every four characters: positions 0 to 2 are XORed with fixed
         // constants and position 3 is bitwise complemented, each cast back to a 16-bit char.
         switch (i % 4){
            case 0:
               ds.append((char)(cs[i]^0x37139));
               break;
            case 1:
               ds.append((char)(cs[i]^0x582bcbfa));
               break;
            case 2:
               ds.append((char)(cs[i]^0x50fd2703));
               break;
            default:
               ds.append((char)(~cs[i]));
         }
      }
      return ds.toString();
   }
}
