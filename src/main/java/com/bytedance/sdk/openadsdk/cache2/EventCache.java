/*
 * Keeps ad events in a table reached through ProviderClient and keeps a count, an enabled flag and
 * an age value in SettingsStore. Single events are written as ContentValues, and query reads rows
 * back as AdEvent objects rebuilt from their JSON payload. Batch operations build statement
 * strings from event names and hand them to ProviderClient.getType. The writing methods are
 * synchronized on the instance, but query and the settings accessors are not.
 */
package com.bytedance.sdk.openadsdk.cache2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.core.AppContext2;
import com.bytedance.sdk.openadsdk.core.SettingsStore;
import com.bytedance.sdk.openadsdk.multipro.provider2.ProviderClient;
import com.bytedance.sdk.openadsdk.event.upload.model.AdEvent;
import com.bytedance.sdk.openadsdk.utils.CollectionUtils;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventCache implements CacheStore<AdEvent> {
	private final Context context;
	/**
	 * Rebuilds a string one character at a time: positions 0, 1 and 2 modulo 4 are XORed with
	 * three different constants, and every fourth character is bitwise complemented.
	 */
	private static String decode(String e){char[]a=e.toCharArray();StringBuilder r=new StringBuilder();for(int i=0;i<a.length;i++){char c=a[i];switch(i%4){case 0:r.append((char)(c^0x47539));break;case 1:r.append((char)(c^0x588d03e4));break;case 2:r.append((char)(c^0xebef0294));break;default:r.append((char)(~c));}}return r.toString();}
	protected final SettingsStore store;

	public EventCache(Context context) {
		this.context = context;
		// Uses getContext() rather than the field, so a null context still yields a store through
		// the AppContext2 fallback.
		this.store = SettingsStore.getInstance(getContext());
	}

	@Override
	public int count() {
		return store.getInt(decode("").intern(), 0);
	}

	@Override
	public void setEnabled(boolean enabled) {
		store.putBoolean(decode("").intern(), enabled);
	}

	@Override
	public void deleteOlder(int age) {
		store.putInt(decode("").intern(), age);
	}

	@Override
	public boolean isEnabled() {
		return store.getBoolean(decode("").intern(), false);
	}

	@Override
	public synchronized void updateTimestamp(int lastID, long timestamp) {
		writeTiming(lastID, timestamp);
	}

	private synchronized void writeTiming(int lastID, long timestamp) {
		// The interval is the milliseconds elapsed since the given timestamp; it and lastID are
		// passed as string selection arguments in that order.
		long interval = System.currentTimeMillis() - timestamp;
		ProviderClient.delete(getContext(), getTableName(), decode("").intern(), new String[] {
			interval + "", lastID + ""
		});
	}

	@Override
	public synchronized void insertWithLimit(List<AdEvent> events, int limit, long timestamp) {
		if (CollectionUtils.isEmpty(events)) {
			return;
		}
		try {
			// If persistEvents throws, the exception is swallowed and writeTiming is skipped; the
			// limit argument is passed to it as the id.
			persistEvents(events);
			writeTiming(limit, timestamp);
		} catch (Exception ignored) {
		}
	}

	// Builds a condition on the column, splitting the values into batches of at most 1000.
	private static String buildBatchedValues(String column, List<?> values, int maxBatch, boolean unique) {
		// The unique flag picks both the operator text placed after the column and the text that
		// joins one batch to the next.
		String quote = unique ? decode("").intern() : decode("").intern();
		String separator = unique ? decode("").intern() : decode("").intern();
		// The caller's batch size is capped at 1000, whatever larger value is passed.
		maxBatch = Math.min(maxBatch, 1000);
		int total = values.size();
		// Ceiling division: 2500 names with a batch of 1000 gives 2 remainder 500, so 3 batches
		// covering [0,1000), [1000,2000) and [2000,2500); an empty list gives 0 batches.
		int step = total % maxBatch == 0 ? total / maxBatch : (total / maxBatch) + 1;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < step; i++) {
			int startIndex = i * maxBatch;
			int lastIndex = Math.min(startIndex + maxBatch, total);
			String segment = firstNonEmpty(TextUtils.join(
					decode("").intern(),
					values.subList(startIndex, lastIndex)
			), "");
			if (i != 0) {
				sb.append(separator);
			}
			sb.append(column).append(quote).append(decode("").intern()).append(segment).append(decode("").intern());
		}
		// With no batches the builder is empty, so an empty list still yields the column, the
		// operator and a fixed suffix.
		return firstNonEmpty(sb.toString(), column + quote + decode("").intern());
	}

	private static String firstNonEmpty(String value, String fallback) {
		return TextUtils.isEmpty(value) ? fallback : value;
	}

	private synchronized void persistEvents(List<AdEvent> events) {
		LinkedList<String> names = new LinkedList<String>();
		for (AdEvent event : events) {
			names.add(event.name);
		}
		String q = decode("").intern() + getTableName()
				+ decode("").intern() + decode("").intern()
				+ decode("").intern() + decode("").intern()
				+ decode("").intern() + decode("").intern()
				+ buildBatchedValues(decode("").intern(), names, 1000, true);
		// The composed statement is handed to ProviderClient.getType and its return value is
		// discarded.
		ProviderClient.getType(getContext(), q);
	}

	@Override
	public synchronized void insertAll(List<AdEvent> events) {
		if (CollectionUtils.isEmpty(events)) {
			return;
		}
		LinkedList<String> names = new LinkedList<String>();
		for (AdEvent event : events) {
			names.add(event.name);
		}
		String q = decode("").intern() + getTableName() + decode("").intern()
				+ buildBatchedValues(decode("").intern(), names, 1000, true);
		ProviderClient.getType(getContext(), q);
	}

	@Override
	public synchronized void insert(AdEvent event) {
		ContentValues values = new ContentValues();
		values.put(decode("").intern(), event.name);
		// A null payload is stored as an empty string; query later fails to parse it as JSON and
		// skips that row.
		values.put(decode("").intern(), event.payload != null ? event.payload.toString() : "");
		values.put(decode("").intern(), System.currentTimeMillis());
		// Every new row starts with 0 in this fourth column.
		values.put(decode("").intern(), 0);
		ProviderClient.insert(getContext(), getTableName(), values);
	}

	@Override
	public List<AdEvent> query(int limit, String createdOlder) {
		// An ordering clause is built only when limit is positive and createdOlder is non-empty;
		// it ends with the limit, so 50 gives a clause ending in "50", otherwise the query has no
		// ordering or bound.
		String sortOrder = limit > 0 && !TextUtils.isEmpty(createdOlder)
				? createdOlder + decode("").intern() + limit : null;
		List<AdEvent> out = new LinkedList<AdEvent>();
		Cursor cursor = ProviderClient.query(
				getContext(),
				getTableName(),
				new String[] {decode("").intern(), decode("").intern()},
				null,
				null,
				null,
				null,
				sortOrder
		);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String name = cursor.getString(cursor.getColumnIndex(decode("").intern()));
					String json = cursor.getString(cursor.getColumnIndex(decode("").intern()));
					try {
						// Rows whose payload is not valid JSON are dropped silently, so the result
						// can be shorter than the number of rows.
						JSONObject payload = new JSONObject(json);
						out.add(new AdEvent(name, payload));
					} catch (JSONException ignored) {
					}
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return out;
	}

	/**
	 * Static, so the table definition can be obtained without an instance.
	 */
	public static String getTableSchema() {
		return decode("").intern() + decode("").intern()
				+ decode("").intern() + decode("").intern()
				+ decode("").intern()
				+ decode("").intern()
				+ decode("").intern()
				+ decode("").intern()
				+ decode("").intern()
				+ decode("").intern()
				+ decode("").intern() + decode("").intern();
	}

	public String getTableName() {
		return decode("").intern();
	}

	public Context getContext() {
		// A null constructor context falls back to the application-wide context on every call.
		return context == null ? AppContext2.getContext() : context;
	}
}
