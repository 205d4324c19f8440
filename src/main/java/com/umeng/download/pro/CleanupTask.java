/*
 * Frees storage when a download needs more room, then tells the caller whether enough is now free.
 * check gates on a per-task switch and a minimum interval since the last cleanup recorded in
 * CallbackRegistry. It then measures free space on external storage, runs the cleanup hook and
 * both CacheCleaner scans, and measures again. If space is still short it may wait up to five
 * seconds and measure a third time, then reports timings and sizes before confirming or declining.
 * setDownloadId must be called first, as every lookup uses that id.
 */
package com.umeng.download.pro;

import android.os.Environment;

import java.io.File;

public class CleanupTask implements QuotaChecker {
    /**
     * Stays 0 until setDownloadId is called.
     */
    private int downloadId;

    private void reportProgress(final long currentTime, final long startCode, final long endCode, final long delay, final long endDis) {
        final DownloadInfo taskInfo = com.ss.android.socialbase.downloader.downloader.DownloadManager2.getInstance(AdConfig.getContext()).getTaskInfo(downloadId);
        if (taskInfo == null) {
            return;
        }
        // With the arguments check passes, startCode is the free space after cleaning and endCode
        // the required bytes, so this is true only when free space strictly exceeds the
        // requirement.
        boolean enoughSpace = startCode > endCode;
        try {
            DownloadStatsReporter.getInstance().reportTaskStats(taskInfo, currentTime, startCode, endCode, delay, endDis, enoughSpace);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Waits a configured number of ms, clamped to 5000: a setting of 8000 sleeps 5000 and returns
     * 5000, while 0 or a negative value returns 0 at once. An interrupt is logged and the clamped
     * value is still returned.
     */
    private long reportstatus(SettingsProvider settingsProvider) {
        long requestDistance = settingsProvider.getLong(decode("").intern(), 0);
        if (requestDistance <= 0) {
            return 0;
        }
        long sleepTime = requestDistance > 5000 ? 5000 : requestDistance;
        com.umeng.umzid.pro.LogUtils.logDebug(decode("").intern(), decode("").intern() + sleepTime, null);
        try {
            Thread.sleep(sleepTime);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        com.umeng.umzid.pro.LogUtils.logDebug(decode("").intern(), decode("").intern(), null);
        return sleepTime;
    }

    /**
     * 清理空间
     */
    @Override
    public boolean check(long sentTime, long processed, ConfirmCallback root) {
        SettingsProvider settingsProvider = SettingsProvider.get(downloadId);
        if (!isCleanAllowed(settingsProvider)) {
            return false;
        }
        long startTime = System.currentTimeMillis();
        // The time is stamped before cleaning, so a second call within the interval is refused
        // even while this one is still running.
        CallbackRegistry.getInstance().updateLastTime();
        //获取清理前可用空间
        File sdcard = Environment.getExternalStorageDirectory();
        // Despite the helper's name this is free space, not a directory size.
        final long startDis = getDirSize(sdcard.toString());
        clearCaches();
        long endDis = getDirSize(sdcard.toString());
        final long delay = System.currentTimeMillis() - startTime;
        long reportstatusTime = 0;
        // The wait is tried only when cleaning fell short. A return of 0 means no wait happened,
        // so the extra measurement is skipped.
        if (endDis < processed) {
            reportstatusTime = reportstatus(settingsProvider);
            if (reportstatusTime > 0) {
                endDis = getDirSize(sdcard.toString());
            }
        }
        com.umeng.umzid.pro.LogUtils.logDebug(decode("").intern(), decode("").intern() + processed + decode("").intern() + endDis + decode("").intern() + (endDis - startDis), null);
        // Passed in order: free space before, free space after, required bytes, cleanup time in ms
        // and wait time in ms.
        reportProgress(startDis, endDis, processed, delay, reportstatusTime);
        // Equality counts as enough, so 100 MB free against 100 MB required confirms.
        if (endDis < processed) {
            return false;
        }
        // The callback fires only on success, and only after reporting.
        if (root != null) {
            root.onConfirm();
        }
        return true;

    }

    private boolean isCleanAllowed(SettingsProvider settingsProvider) {
        // Both conditions must hold: the switch must equal 1, and the time since the last stamp
        // must reach the configured interval, which defaults to 600,000 ms (ten minutes).
        return settingsProvider.getInt(decode("").intern(), 0) == 1 && System.currentTimeMillis() - CallbackRegistry.getInstance().getLastTime() >= settingsProvider.getLong(decode("").intern(), 10 * 60 * 1000);
    }

    private long getDirSize(String path) {
        long beginningDis = 0;
        try {
            // Any failure leaves 0, which check then treats as no free space.
            beginningDis = DownloadUtils2.getAvailableSpace(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return beginningDis;
    }

    /**
     * 清理缓存
     */
    private void clearCaches() {
        // The optional hook runs before the two CacheCleaner scans.
        CleanHook s = AdConfig.getCleanHook();
        if (null != s) {
            s.clean();
        }
        //清理过期download
        CacheCleaner.cleanExpiredDownloads();
        //清理旧的下载文件
        CacheCleaner.cleanOldDownloadFiles();
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    // 解码字符串
    private static String decode(String s) {
        // Uses the same index-based scheme as the other decode helpers, with its own three XOR
        // constants.
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    {
                        builder.append((char) (cs[i] ^ 0x43b8b));
                        break;
                    }
                case 1:
                    {
                        builder.append((char) (cs[i] ^ 0x587322a0));
                        break;
                    }
                case 2:
                    {
                        builder.append((char) (cs[i] ^ 0x874c725f));
                        break;
                    }
                default:
                    {
                        builder.append((char) ~cs[i]);
                        break;
                    }
            }
        }
        return builder.toString();
    }
}
