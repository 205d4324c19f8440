/*
 * Contract for sending tracking URLs. sendUrls sends new URLs, sendStored resends persisted
 * events, and stop ends work in progress. NoopTracker ignores every call, TrackerDelegate forwards
 * calls to MultiProcessProvider, and TrackingManager sends the requests itself.
 */
package com.bytedance.sdk.openadsdk.tracking;

import java.util.List;

public interface Tracker {

	void init();

	/**
	 * In TrackingManager, target becomes the substitution value for one macro pair in each URL,
	 * and fillMacro decides whether fillMacros also runs.
	 */
	void sendUrls(String target, List<String> urls, boolean fillMacro);

	void sendStored(String target);

	/** Ends the sends that are under way. */
	void stop();

	/**
	 * Char-by-char mapping keyed on the index modulo 4.
	 */
	private static String decodeString(String inputString) {
		StringBuilder decodeStringBuilder = new StringBuilder();
		char[] encryptedChars = inputString.toCharArray();
		for (int i = 0; i < encryptedChars.length; i++) {
			switch (i % 4) {
				case 0:
					decodeStringBuilder.append((char) (encryptedChars[i] ^ 0x2a431));
					break;
				case 1:
					decodeStringBuilder.append((char) (encryptedChars[i] ^ 0x56bc7009));
					break;
				case 2:
					decodeStringBuilder.append((char) (encryptedChars[i] ^ 0xac15002e));
					break;
				default:
					decodeStringBuilder.append((char) (~encryptedChars[i]));
					break;
			}
		}
		return decodeStringBuilder.toString();
	}
}
