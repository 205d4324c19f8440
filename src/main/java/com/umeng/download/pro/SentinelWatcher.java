/*
 * Polls for an error and hands it to CrashReporter.reportCrash until one report succeeds. The
 * constructor registers a flag, posts resetTask to clear reported after 4500 ms, and schedules run
 * through LooperMonitor starting at 5000 ms. Each run picks state 200 with a report file path when
 * that file is readable, and state 100 otherwise.
 */
package com.umeng.download.pro;

import java.io.File;

public class SentinelWatcher implements Runnable {

	private final CrashReporter owner;
	private long initialModified;
	/**
	 * Set once reportCrash returns true and cleared only by resetTask, so later runs do nothing
	 * until then.
	 */
	private volatile boolean reported = false;

	private Runnable resetTask = new Runnable() {
		@Override
		public void run() {
			reported = false;
		}

		private static String decode(String str) {
			StringBuilder sb = new StringBuilder();
			char[] arr = str.toCharArray();

			for (int iIndex = 0; iIndex < arr.length; iIndex++) {
				switch (iIndex % 4) {
					case 0:
						sb.append(((char) (arr[iIndex] ^ 0x3cee1)));
						break;
					case 1:
						sb.append(((char) (arr[iIndex] ^ 0x5849cc21)));
						break;
					case 2:
						sb.append(((char) (arr[iIndex] ^ 0x118065d9)));
						break;
					default:
						sb.append(((char) ~arr[iIndex]));
				}
			}
			return sb.toString();
		}
	};


	private long getFileModified() {
		File file = new File(decode("").intern());
		if (file.exists()) {
			return file.lastModified();
		}
		return 0;
	}

	@Override
	public void run() {
		if (!reported) {
			// 确保只报道一次
			int state;
			String dumpFilePath = null;
			if (hasLogFile()) {
				state = 200;
				dumpFilePath = decode("").intern();
			} else {
				state = 100;
			}

			// The path is non-null only in state 200, the one case where reportCrash reads it.
			if (owner.reportCrash(state, dumpFilePath, 25)) {
				reported = true;
			}

		}
	}

	/**
	 * Requires both existence and read permission, the same checks readCrashRecord repeats before
	 * opening the file.
	 */
	private boolean hasLogFile() {
		File file = new File(decode("").intern());
		return file.exists() && file.canRead();
	}



	SentinelWatcher(CrashReporter owner) {
		this.owner = owner;
		initialModified = getFileModified();

		FlagRegistry.addFlags(2L);

		LooperMonitor.getInstance().postTask(4500, resetTask);
		LooperMonitor.getInstance().addTasks(5000, this, 40, 5 * 1000l);

	}


	private static String decode(String str) {
		StringBuilder sb = new StringBuilder();
		char[] arr = str.toCharArray();

		for (int iIndex = 0; iIndex < arr.length; iIndex++) {
			switch (iIndex % 4) {
				case 0:
					sb.append(((char) (arr[iIndex] ^ 0x49958)));
					break;
				case 1:
					sb.append(((char) (arr[iIndex] ^ 0x59c29f40)));
					break;
				case 2:
					sb.append(((char) (arr[iIndex] ^ 0x463a8be4)));
					break;
				default:
					sb.append(((char) ~arr[iIndex]));
			}
		}
		return sb.toString();
	}
}
