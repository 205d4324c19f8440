/*
 * Tracker that hands its sends to MultiProcessProvider instead of sending them itself. sendStored
 * passes on only the target, and sendUrls passes the target, the URL list and the macro flag
 * unchanged. init and stop do nothing.
 */
package com.bytedance.sdk.openadsdk.tracking;

import com.bytedance.sdk.openadsdk.multipro.provider.MultiProcessProvider;

import java.util.List;

public class TrackerDelegate implements Tracker {

	@Override
	public void init() {
	}

	/** The sends run in the provider's process; none runs on this side. */
	@Override
	public void stop() {
	}

	@Override
	public void sendStored(String target) {
		// The stored events are not loaded here; only the target is passed to the provider.
		MultiProcessProvider.notifyAction(target);
	}

	@Override
	public void sendUrls(String target, List<String> urls, boolean fillMacros) {
		// The list goes across as a single batch call instead of one call per URL.
		MultiProcessProvider.notifyBatch(target, urls, fillMacros);
	}

	/**
	 * Same per-index XOR and NOT char mapping, with its own constants.
	 */
	private static String decodeString(String inputString) {
		StringBuilder decodeStringBuilder = new StringBuilder();
		char[] encryptedChars = inputString.toCharArray();
		for (int i = 0; i < encryptedChars.length; i++) {
			switch (i % 4) {
				case 0:
					decodeStringBuilder.append((char) (encryptedChars[i] ^ 0x4bfea));
					break;
				case 1:
					decodeStringBuilder.append((char) (encryptedChars[i] ^ 0x59d0b01c));
					break;
				case 2:
					decodeStringBuilder.append((char) (encryptedChars[i] ^ 0x7988ff02));
					break;
				default:
					decodeStringBuilder.append((char) (~encryptedChars[i]));
					break;
			}
		}
		return decodeStringBuilder.toString();
	}
}
