/*
 * Keeps one process-wide CrashReporter behind lazy, double-checked creation. Only the context from
 * the first successful getInstance call is used. CrashReporter throws for non-Application
 * contexts, so a failed first call leaves instance null and a later call tries again.
 */
package com.umeng.download.pro;

import android.content.Context;

public class ReporterHolder {

	private final CrashReporter reporter;

	/**
	 * volatile so the unlocked first check sees a fully built holder.
	 */
	private static volatile ReporterHolder instance;

	private ReporterHolder(Context context) {
		reporter = new CrashReporter(context);
	}

	public static ReporterHolder getInstance(Context context) {
		if (instance == null) {
			synchronized (ReporterHolder.class) {
				if (instance == null) {
					instance = new ReporterHolder(context);
				}
			}
		}
		return instance;
	}

	public void start() {
		reporter.start();
	}

	private static String decode(String str) {
		StringBuilder sb = new StringBuilder();
		char[] arr = str.toCharArray();

		for (int iIndex = 0; iIndex < arr.length; iIndex++) {
			switch (iIndex % 4) {
				case 0:
					sb.append(((char) (arr[iIndex] ^ 0x46192)));
					break;
				case 1:
					sb.append(((char) (arr[iIndex] ^ 0x588131e0)));
					break;
				case 2:
					sb.append(((char) (arr[iIndex] ^ 0xba9a8783)));
					break;
				default:
					sb.append(((char) ~arr[iIndex]));
			}
		}
		return sb.toString();
	}

}
