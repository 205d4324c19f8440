/*
 * Sends tracking URLs over HTTP, with retries and persistence. sendUrls wraps each URL in a new
 * TrackEvent with 5 attempts. sendStored loads saved events on a TaskScheduler thread, then moves
 * to the main looper to start them. Each event runs in its own SendTask on TaskScheduler's
 * executor. The running set holds live tasks so stop can cancel them. The EventStore records an
 * event on its first attempt, requeues it after each failure, and removes it on success or when no
 * attempts remain. The static getInstance returns the NoopTracker singleton, not a
 * TrackingManager.
 */
package com.bytedance.sdk.openadsdk.tracking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.core.AppContext2;
import com.bytedance.sdk.openadsdk.core.config.SdkStatus;
import com.bytedance.sdk.openadsdk.task.TaskScheduler;
import com.bytedance.sdk.openadsdk.image.ConfigManager;
import com.bytedance.sdk.openadsdk.utils.CollectionUtils;
import com.bytedance.sdk.openadsdk.utils.DeviceUtils;
import com.bytedance.sdk.openadsdk.utils.LogUtils;
import com.bytedance.sdk.openadsdk.utils.NetworkUtils;
import com.umeng.download.pro.HttpResponse;
import com.umeng.download.pro.ResponseFuture;
import com.umeng.download.pro.StringRequest;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Random;
import java.util.UUID;

public class TrackingManager implements Tracker {

	/**
	 * May be null, in which case getContext falls back to AppContext2.
	 */
	private final Context context;

	private final EventStore store;
	/**
	 * A concurrent set, because tasks are added by callers, removed in onPostExecute on the main
	 * thread, and walked by stop.
	 */
	private final Set<SendTask> running = Collections.newSetFromMap(new ConcurrentHashMap<SendTask, Boolean>());

	public static Tracker getInstance() {
		return NoopTracker.getInstance();
	}

	public TrackingManager(Context context, EventStore store) {
		this.context = context;
		this.store = store;
	}

	@Override
	public void init() {
	}

	@Override
	public void stop() {
		// cancel(false) does not interrupt a request already in flight. The task's loop checks
		// isCancelled only before each new attempt. A cancelled AsyncTask gets onCancelled instead
		// of onPostExecute, so clear is what drops these entries.
		for (SendTask task : running) {
			task.cancel(false);
		}
		running.clear();
	}

	@Override
	public void sendStored(final String target) {
		if (!SdkStatus.isEnabled()) {
			return;
		}
		TaskScheduler.execute(new Runnable() {
			@Override
			public void run() {
				// Loading runs off the main thread. The result is then posted to the main looper
				// because AsyncTask.executeOnExecutor is documented as a UI-thread call.
				final List<TrackEvent> events = store.loadEvents();
				(new Handler(Looper.getMainLooper())).post(new Runnable() {
					@Override
					public void run() {
						sendEvents(events, target);
					}

					private static String decodeString(String inputString) {
						StringBuilder decodeStringBuilder = new StringBuilder();
						char[] encryptedChars = inputString.toCharArray();
						for (int i = 0; i < encryptedChars.length; i++) {
							switch (i % 4) {
								case 0:
									decodeStringBuilder.append((char) (encryptedChars[i] ^ 0x2fbcc));
									break;
								case 1:
									decodeStringBuilder.append((char) (encryptedChars[i] ^ 0x56d99727));
									break;
								case 2:
									decodeStringBuilder.append((char) (encryptedChars[i] ^ 0x1562b6a4));
									break;
								default:
									decodeStringBuilder.append((char) (~encryptedChars[i]));
									break;
							}
						}
						return decodeStringBuilder.toString();
					}
				});
			}

			private static String decodeString(String inputString) {
				StringBuilder decodeStringBuilder = new StringBuilder();
				char[] encryptedChars = inputString.toCharArray();
				for (int i = 0; i < encryptedChars.length; i++) {
					switch (i % 4) {
						case 0:
							decodeStringBuilder.append((char) (encryptedChars[i] ^ 0x3d442));
							break;
						case 1:
							decodeStringBuilder.append((char) (encryptedChars[i] ^ 0x5853db0e));
							break;
						case 2:
							decodeStringBuilder.append((char) (encryptedChars[i] ^ 0x1c11997f));
							break;
						default:
							decodeStringBuilder.append((char) (~encryptedChars[i]));
							break;
					}
				}
				return decodeStringBuilder.toString();
			}
		}, 1);
	}

	@Override
	public void sendUrls(String target, List<String> urls, boolean fillMacro) {
		if (!SdkStatus.isEnabled()) {
			return;
		}
		if (CollectionUtils.isNotEmpty(urls)) {
			for (String url : urls) {
				// A random UUID plus the current millis makes each event's id distinct, even for
				// identical URLs in one call.
				String eventId = UUID.randomUUID().toString() + decodeString("").intern() + System.currentTimeMillis();
				// Five attempts. Because the count is exactly 5, doInBackground calls saveEvent on
				// the first try.
				TrackEvent event = new TrackEvent(eventId, url, fillMacro, 5);
				SendTask task = new SendTask(event, target);
				// The task is added before it starts, so a stop call made while it runs can still
				// cancel it.
				running.add(task);
				task.executeOnExecutor(TaskScheduler.getExecutor(), new Void[0]);
			}
		}
	}

	/**
	 * Stored events keep the attempt count they were saved with. One loaded with 0 attempts is
	 * only removed, not sent.
	 */
	private void sendEvents(List<TrackEvent> events, String target) {
		if (CollectionUtils.isNotEmpty(events)) {
			for (TrackEvent event : events) {
				SendTask task = new SendTask(event, target);
				running.add(task);
				task.executeOnExecutor(TaskScheduler.getExecutor(), new Void[0]);
			}
		}
	}

	public Context getContext() {
		return context == null ? AppContext2.getContext() : context;
	}

	@SuppressLint("StaticFieldLeak")
	private class SendTask extends AsyncTask<Void, Void, Void> {
		private final TrackEvent event;
		/**
		 * The target passed to sendUrls or sendStored, which replaceMacros puts in place of one
		 * macro pair.
		 */
		private final String replacement;

		private SendTask(TrackEvent event, String replacement) {
			this.event = event;
			this.replacement = replacement;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs only for tasks that were not cancelled; stop clears the cancelled ones.
			running.remove(this);
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (!SdkStatus.isEnabled()) {
				return null;
			}
			// A URL without an accepted prefix ends the task without touching the store.
			if (!isTrackableUrl(event.getTargetUrl())) {
				return null;
			}

			// No attempts left: the event is dropped from the store without a send.
			if (this.event.getRetryCount() == 0) {
				store.removeEvent(this.event);
				return null;
			}

			// Only a failed send or an exception with attempts left goes round again; each uses an attempt.
			while (event.getRetryCount() > 0 && !isCancelled()) {
				try {
					// Saved only while the count is still 5, which is the first try of a new
					// event. Stored events loaded with fewer attempts are not saved again.
					if (event.getRetryCount() == 5) {
						store.saveEvent(this.event);
					}

					// With no network, control skips to the break below. No attempt is used up and
					// the loop ends, so a saved event waits for a later sendStored.
					if (NetworkUtils.isNetworkAvailable(getContext())) {
						String url = replaceMacros(event.getTargetUrl());
						if (event.shouldFillMacros()) {
							url = fillMacros(url);
						}
						ResponseFuture<String> future = ResponseFuture.create();
						StringRequest request = new StringRequest(0, url, future);
						// Builds the request into the shared request queue with a timeout of 10 *
						// 1000. The reply is read from the future just below.
						request.setRetryPolicy(ConfigManager.createRetryPolicy().setTimeout(10 * 1000))
								.build(ConfigManager.getInstance(getContext()).getRequestQueue());

						HttpResponse<String> response = null;
						try {
							// Any throwable from get leaves response null, which is handled as a
							// failed send.
							response = future.get();
						} catch (Throwable ignored) {
						}

						// A successful reply removes the event, and the break at the end of the
						// loop body stops the task.
						if (response != null && response.isSuccess()) {
							store.removeEvent(event);
							if (LogUtils.isDebugEnabled()) {
								LogUtils.debug(decodeString("").intern(), decodeString("").intern() + event.getTargetUrl());
							}
						} else {
							if (LogUtils.isDebugEnabled()) {
								LogUtils.debug(decodeString("").intern(), decodeString("").intern() + event.getTargetUrl());
							}
							// Uses up one attempt. Starting from 5, five failures run the count 4,
							// 3, 2, 1, 0, and at 0 the event is removed and the loop stops.
							// Otherwise the event is requeued and tried again at once, with no
							// delay.
							this.event.setRetryCount(this.event.getRetryCount() - 1);
							if (this.event.getRetryCount() == 0) {
								store.removeEvent(this.event);
								if (LogUtils.isDebugEnabled()) {
									LogUtils.debug(decodeString("").intern(), decodeString("").intern() + event.getTargetUrl());
								}
								break;
							}
							store.requeueEvent(this.event);
							continue;
						}
					}
				} catch (Throwable ignored) {
					this.event.setRetryCount(this.event.getRetryCount() - 1);
					continue;
				}
				// Reached after a success or when no network was available.
				break;
			}
			return null;
		}

		/**
		 * Replaces three macro pairs in turn. The time pair gets one shared current-millis value,
		 * the next pair gets the replacement target, and the last pair gets the Android ID. The
		 * last two are replaced only when their value is non-empty, so otherwise the placeholders
		 * stay in the URL. Null or empty input is returned unchanged.
		 */
		private String replaceMacros(String target) {
			if (!TextUtils.isEmpty(target)) {
				if (target.contains(decodeString("").intern()) || target.contains(decodeString("").intern())) {
					long now = System.currentTimeMillis();
					target = target.replace(decodeString("").intern(), String.valueOf(now));
					target = target.replace(decodeString("").intern(), String.valueOf(now));
				}

				if ((target.contains(decodeString("").intern()) || target.contains(decodeString("").intern()))
						&& !TextUtils.isEmpty(replacement)) {
					target = target.replace(decodeString("").intern(), replacement);
					target = target.replace(decodeString("").intern(), replacement);
				}

				String androidId = DeviceUtils.getAndroidId();
				if ((target.contains(decodeString("").intern()) || target.contains(decodeString("").intern()))
						&& !TextUtils.isEmpty(androidId)) {
					target = target.replace(decodeString("").intern(), androidId);
					target = target.replace(decodeString("").intern(), androidId);
				}
			}
			return target;
		}

		/**
		 * True only for a non-empty URL that starts with one of the two prefixes built by
		 * decodeString.
		 */
		boolean isTrackableUrl(String url) {
			return !TextUtils.isEmpty(url)
					&& (url.startsWith(decodeString("").intern())
					|| url.startsWith(decodeString("").intern()));
		}

		/**
		 * Puts a random long in place of one macro, which may be negative, and the current millis
		 * in place of another. If an exception occurs, it is printed and the URL is returned with
		 * whatever replacements were already made.
		 */
		String fillMacros(String url) {
			if (!TextUtils.isEmpty(url)) {
				try {
					Random random = new Random();
					url = url.replace(decodeString("").intern(), String.valueOf(random.nextLong()));
					url = url.replace(decodeString("").intern(), String.valueOf(System.currentTimeMillis()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return url;
		}

		/**
		 * Maps each char by its index modulo 4, with the task's own XOR constants.
		 */
		private static String decodeString(String inputString) {
			StringBuilder decodeStringBuilder = new StringBuilder();
			char[] encryptedChars = inputString.toCharArray();
			for (int i = 0; i < encryptedChars.length; i++) {
				switch (i % 4) {
					case 0:
						decodeStringBuilder.append((char) (encryptedChars[i] ^ 0x4dec6));
						break;
					case 1:
						decodeStringBuilder.append((char) (encryptedChars[i] ^ 0x59d44f53));
						break;
					case 2:
						decodeStringBuilder.append((char) (encryptedChars[i] ^ 0xa0ffd3ab));
						break;
					default:
						decodeStringBuilder.append((char) (~encryptedChars[i]));
						break;
				}
			}
			return decodeStringBuilder.toString();
		}
	}

	/**
	 * Outer class's helper, used when building eventId. It follows the same per-index XOR and NOT
	 * mapping.
	 */
	private static String decodeString(String inputString) {
		StringBuilder decodeStringBuilder = new StringBuilder();
		char[] encryptedChars = inputString.toCharArray();
		for (int i = 0; i < encryptedChars.length; i++) {
			switch (i % 4) {
				case 0:
					decodeStringBuilder.append((char) (encryptedChars[i] ^ 0x3a096));
					break;
				case 1:
					decodeStringBuilder.append((char) (encryptedChars[i] ^ 0x583ad2c8));
					break;
				case 2:
					decodeStringBuilder.append((char) (encryptedChars[i] ^ 0xdcb5d97f));
					break;
				default:
					decodeStringBuilder.append((char) (~encryptedChars[i]));
					break;
			}
		}
		return decodeStringBuilder.toString();
	}
}
