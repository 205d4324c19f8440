/*
 * Tracker whose every method returns at once without doing anything. It is a lazily created
 * singleton, and TrackingManager.getInstance hands it out.
 */
package com.bytedance.sdk.openadsdk.tracking;

import java.util.List;

class NoopTracker implements Tracker {

	/**
	 * The field is volatile so that the double-checked locking in getInstance never publishes a
	 * half-built instance to another thread.
	 */
	private static volatile NoopTracker instance;

	public static NoopTracker getInstance() {
		if (instance == null) {
			synchronized (NoopTracker.class) {
				if (instance == null) {
					instance = new NoopTracker();
				}
			}
		}
		return instance;
	}

	/**
	 * With the constructor private, getInstance is the only way to get one.
	 */
	private NoopTracker() {
	}

	@Override
	public void init() {
	}

	@Override
	public void sendUrls(String target, List<String> urls, boolean fillMacro) {
	}

	@Override
	public void sendStored(String target) {
	}

	@Override
	public void stop() {
	}

	/**
	 * Per-index char mapping: XOR for indexes 0 to 2 and NOT for index 3, one output char per
	 * input char.
	 */
	private static String decodeString(String inputString) {
		StringBuilder decodeStringBuilder = new StringBuilder();
		char[] encryptedChars = inputString.toCharArray();
		for (int i = 0; i < encryptedChars.length; i++) {
			switch (i % 4) {
				case 0:
					decodeStringBuilder.append((char) (encryptedChars[i] ^ 0x3e5b4));
					break;
				case 1:
					decodeStringBuilder.append((char) (encryptedChars[i] ^ 0x58560dc3));
					break;
				case 2:
					decodeStringBuilder.append((char) (encryptedChars[i] ^ 0x42fe5767));
					break;
				default:
					decodeStringBuilder.append((char) (~encryptedChars[i]));
					break;
			}
		}
		return decodeStringBuilder.toString();
	}
}
