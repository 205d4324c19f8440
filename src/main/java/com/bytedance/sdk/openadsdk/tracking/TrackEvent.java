/*
 * One tracking request: an id, a target URL, a flag for whether fillMacros runs, and the number of
 * attempts left. Only the attempt count can change after construction. TrackingManager's SendTask
 * lowers it after each failed try and reports the event's state to the EventStore.
 */
package com.bytedance.sdk.openadsdk.tracking;

class TrackEvent {

	private String eventId;
	private String targetUrl;
	private boolean fillMacros;
	/**
	 * Attempts left. SendTask treats 5 as a fresh event and saves it, and treats 0 as used up and
	 * removes it.
	 */
	private int retryCount;

	TrackEvent(String eventId, String targetUrl, boolean fillMacros, int retryCount) {
		this.eventId = eventId;
		this.targetUrl = targetUrl;
		this.fillMacros = fillMacros;
		this.retryCount = retryCount;
	}

	public boolean shouldFillMacros() {
		return fillMacros;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public String getEventId() {
		return eventId;
	}

	/**
	 * Transforms each char by its index modulo 4, with three XOR constants and a bitwise NOT.
	 */
	private static String decodeString(String inputString) {
		StringBuilder decodeStringBuilder = new StringBuilder();
		char[] encryptedChars = inputString.toCharArray();
		for (int i = 0; i < encryptedChars.length; i++) {
			switch (i % 4) {
				case 0:
					decodeStringBuilder.append((char) (encryptedChars[i] ^ 0x39382));
					break;
				case 1:
					decodeStringBuilder.append((char) (encryptedChars[i] ^ 0x58396759));
					break;
				case 2:
					decodeStringBuilder.append((char) (encryptedChars[i] ^ 0xdb042efe));
					break;
				default:
					decodeStringBuilder.append((char) (~encryptedChars[i]));
					break;
			}
		}
		return decodeStringBuilder.toString();
	}
}
