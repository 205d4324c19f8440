/*
 * Supplies the two inputs that reportCrash needs besides block data: a JSON snapshot of the main
 * thread's stack, and the formatted error state of this process.
 */
package com.umeng.download.pro;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class StackTraceDumper {

	/**
	 * Takes the stack of the thread behind the main Looper at the moment of the call and stores it
	 * as text next to a fixed flag of 1.
	 */
	public static JSONObject dumpMainThreadStack(boolean reportThread) throws JSONException {
		Looper looper = Looper.getMainLooper();
		Thread mainThread = looper.getThread();
		StackTraceElement[] stacks = mainThread.getStackTrace();

		JSONObject threadInfo = new JSONObject();
		threadInfo.put(decode("").intern(), 1);
		threadInfo.put(decode("").intern(), StackTraceUtil.stackTraceToString(stacks));
		return threadInfo;
	}

	/**
	 * Returns text only when the error state found for the given pid belongs to this process. No
	 * state, or a state for another pid, gives null, which makes reportCrash give up.
	 */
	static String findAnrInfo(final Context context, final int pid) {
		final ActivityManager.ProcessErrorStateInfo anr = ProcessMemoryInfo.waitForErrorState(context, pid);
		if (anr != null && android.os.Process.myPid() == anr.pid) {
			return AnrInfoFormatter.describeError(anr);
		} else {
			return null;
		}
	}

	private static String decode(String str) {
		StringBuilder sb = new StringBuilder();
		char[] arr = str.toCharArray();

		for (int iIndex = 0; iIndex < arr.length; iIndex++) {
			switch (iIndex % 4) {
				case 0:
					sb.append(((char) (arr[iIndex] ^ 0x4d10e)));
					break;
				case 1:
					sb.append(((char) (arr[iIndex] ^ 0x59d2907b)));
					break;
				case 2:
					sb.append(((char) (arr[iIndex] ^ 0x7b64ef48)));
					break;
				default:
					sb.append(((char) ~arr[iIndex]));
			}
		}
		return sb.toString();
	}
}
