/*
 * Persistence contract that TrackingManager uses for TrackEvent objects. loadEvents supplies the
 * events that sendStored resends. saveEvent is called on an event's first attempt, requeueEvent
 * after a failed attempt that still has retries left, and removeEvent on success or when no
 * attempts remain.
 */
package com.bytedance.sdk.openadsdk.tracking;

import java.util.List;

public interface EventStore {

	List<TrackEvent> loadEvents();

	void saveEvent(TrackEvent event);

	void requeueEvent(TrackEvent event);

	void removeEvent(TrackEvent event);

	/**
	 * Private static interface methods need Java 9 or later. This one applies the same per-index
	 * XOR and NOT char mapping.
	 */
	private static String decodeString(String inputString) {
		StringBuilder decodeStringBuilder = new StringBuilder();
		char[] encryptedChars = inputString.toCharArray();
		for (int i = 0; i < encryptedChars.length; i++) {
			switch (i % 4) {
				case 0:
					decodeStringBuilder.append((char) (encryptedChars[i] ^ 0x36e53));
					break;
				case 1:
					decodeStringBuilder.append((char) (encryptedChars[i] ^ 0x582b6260));
					break;
				case 2:
					decodeStringBuilder.append((char) (encryptedChars[i] ^ 0x50d43d3c));
					break;
				default:
					decodeStringBuilder.append((char) (~encryptedChars[i]));
					break;
			}
		}
		return decodeStringBuilder.toString();
	}
}
