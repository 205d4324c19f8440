/*
 * Persists pending tracking pings as JSON strings in a private preferences file keyed by event id.
 * Saving an event whose id is already stored replaces it, so requeueing just rewrites its retry
 * count. Writes go through apply, which stores them in the background.
 */
package com.bytedance.sdk.openadsdk.tracking;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Keeps the tracking pings that are not sent yet in the app's preferences, so that they outlive the process. */
public class AdCacheStore implements EventStore {

	private final SharedPreferences preferences;

	public AdCacheStore(Context context) {
		preferences = context.getSharedPreferences("ad_tracking_events", Context.MODE_PRIVATE);
	}

	@Override
	public List<TrackEvent> loadEvents() {
		List<TrackEvent> events = new ArrayList<>();
		// getAll gives no fixed order, and entries that aren't valid JSON or lack a field are
		// skipped rather than failing the load.
		for (Object value : preferences.getAll().values()) {
			try {
				JSONObject json = new JSONObject(String.valueOf(value));
				events.add(new TrackEvent(json.getString("id"), json.getString("url"), json.getBoolean("fill"),
						json.getInt("retries")));
			} catch (JSONException ignored) {
			}
		}
		return events;
	}

	@Override
	public void saveEvent(TrackEvent event) {
		JSONObject json = new JSONObject();
		try {
			json.put("id", event.getEventId());
			json.put("url", event.getTargetUrl());
			json.put("fill", event.shouldFillMacros());
			json.put("retries", event.getRetryCount());
		} catch (JSONException ignored) {
		}
		preferences.edit().putString(event.getEventId(), json.toString()).apply();
	}

	/** Keeps the event with the tries it has left. */
	@Override
	public void requeueEvent(TrackEvent event) {
		saveEvent(event);
	}

	@Override
	public void removeEvent(TrackEvent event) {
		// Removes by id only; the event's other fields play no part.
		preferences.edit().remove(event.getEventId()).apply();
	}
}
