/*
 * Reacts to service lifecycle events by setting the inherited serviceDisabled and startScheduled
 * flags, depending on bit 262144 as tested through DownloadUtils.hasFlag. onStartCommand marks the
 * service disabled only when that bit is clear, then always runs the inherited flushPendingTasks.
 * onDestroy changes the flags only when the bit is set. bindToService starts DownloadService
 * rather than binding to it, so the ServiceConnection argument goes unused.
 */
package com.ss.android.socialbase.downloader.impls;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.ss.android.socialbase.downloader.downloader.AbstractDownloadService;
import com.ss.android.socialbase.downloader.downloader.DownloadService;
import com.umeng.download.pro.DownloadLogger;
import com.umeng.download.pro.DownloadUtils;
import com.umeng.download.pro.DownloadUtils2;

public class DownloadServiceStarter extends AbstractDownloadService {
    private static final String logTag = "";

    @Override
    public void onStartCommand(Intent intent, int flags, int startId) {
        // The debug message is built only when debug logging is on.
        if (DownloadLogger.isDebugEnabled()) {
            DownloadLogger.debug(logTag, decodeString28("").intern());
        }
        // The flag is set before flushPendingTasks runs, so that call already observes it.
        if (!DownloadUtils.hasFlag(262144)) {
            serviceDisabled = true;
        }
        // Pending tasks are flushed on every start command, whether or not the flag changed.
        flushPendingTasks();
    }

    @Override
    public void bindToService(Context context, ServiceConnection serviceConnection) {
		try {
			// Any failure to start the service is caught and only printed, so the caller is never
			// told that starting failed.
			context.startService(new Intent(context, DownloadService.class));
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

    @Override
    public void onDestroy() {
        // Only with the bit set does destruction mark the service disabled and clear
        // startScheduled; otherwise both flags keep their values.
        if (DownloadUtils.hasFlag(262144)) {
            serviceDisabled = true;
            startScheduled = false;
            if (DownloadLogger.isDebugEnabled()) {
                DownloadLogger.debug(logTag, decodeString28("").intern());
            }
        }
    }
    /**
     * Transforms each character of the argument with one of four fixed operations chosen by its
     * index modulo four, keeping the length.
     */
    private static String decodeString28(String str) {
        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
               case 0:
                    result.append((char)(chars[i] ^ 0x435fe));
                    break;
               case 1:
                    result.append((char)(chars[i] ^ 0x58725029));
                    break;
               case 2:
                    result.append((char)(chars[i] ^ 0x85d2b5fe));
                    break;
               case 3:
                default:
                    result.append((char)~chars[i]);
                    break;
            }
        }
        return result.toString();
    }
}
