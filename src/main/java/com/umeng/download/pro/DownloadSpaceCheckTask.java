/*
 * Runs when a download needs space. It finds the cached session record for the task, reports an
 * event, frees storage through the space handler hook and CacheCleaner, and compares free space on
 * external storage with the bytes still needed. When enough is free, the session is saved,
 * reported again and the task resumed. Otherwise, with a space handler set, a StatusListener is
 * registered under the session's device id and the handler is told the needed byte count. Without
 * a handler, an event with code 3 is reported.
 */
package com.umeng.download.pro;

import android.os.Environment;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadSpaceCheckTask implements Runnable {

    /**
     * Set only by the constructor; when it is null, run does nothing.
     */
    private DownloadInfo task;

    /**
     * 下载时检查空间是否足够
     */
    @Override
    public void run() {
        if (task == null) {
            return;
        }
        // Without a cached session record nothing is reported, cleaned or resumed.
        SessionInfo2 cachedPackageInfo = RecordCache.getInstance().findMessageFor(task);
        if (cachedPackageInfo == null) {
            return;
        }
        //上报一次
        DownloadEventReporter.getInstance().reportSessionEvent(decode("").intern(), cachedPackageInfo);

        File sdcard = Environment.getExternalStorageDirectory();
        long lastVersion = 0;
        // Bytes still needed, with a per-task margin. Total 100,000,000, ratio 0.2 and 30,000,000
        // already downloaded give 1.2 * 100,000,000 - 30,000,000 = 90,000,000. A ratio of 0 asks
        // only for the remaining bytes, and the long cast drops any fraction.
        lastVersion = (long) ((1 + ConfigReader.getDoubleDefaultZero(task.getId())) * task.getTotalBytes()) - task.getDownloadedBytes();

        // The hook runs before the built-in cleanup, so any space it frees is included in the
        // measurement below.
        if (AdConfig.getSpaceHandler() != null) {
            AdConfig.getSpaceHandler().beforeClean();
        }
        //过期下载清理
        CacheCleaner.cleanExpiredDownloads();
        //清理旧的下载文件
        CacheCleaner.cleanOldDownloadFiles();
        //cacheDir 清理
        if (ConfigReader.isFlagDisabledU(cachedPackageInfo.getSourceType())) {
            CacheCleaner.clearExternalCache(AdConfig.getContext());
        }

        long afterDis = 0;
        try {
            // A failed measurement leaves 0, which counts as not enough unless nothing more is
            // needed.
            afterDis = DownloadUtils2.getAvailableSpace(sdcard.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean isEnough = afterDis >= lastVersion;
        // The session is marked closed whether or not the space check passed.
        cachedPackageInfo.setClosed(true);
        if (isEnough) {
            cachedPackageInfo.setExtraData(decode("").intern());
            // The session is saved before the event is reported and the task resumed.
            PreferenceStore.getInstance().saveMessage(cachedPackageInfo);
            //上报一次
            DownloadEventReporter.getInstance().reportSessionEvent(decode("").intern(), cachedPackageInfo);
            com.ss.android.socialbase.downloader.downloader.DownloadManager2.getInstance(AdConfig.getContext()).resumeTask(task.getId());
        } else {
            if (null != AdConfig.getSpaceHandler()) {
                cachedPackageInfo.setSentFlag(false);
                // The listener is stored under the session's device id and replaces any listener
                // already under that key; it adds only a private static helper and overrides
                // nothing.
                CallbackRegistry.getInstance().addListener(cachedPackageInfo.getDeviceId(), new StatusListener() {

                    // 解码字符串
                    private static String decode(String s) {
                        // Uses the same index-based transform as the outer decode, with different
                        // constants.
                        StringBuilder builder = new StringBuilder();
                        char[] cs = s.toCharArray();
                        for (int i = 0; i < cs.length; i++) {
                            switch (i % 4) {
                                case 0:
                                    {
                                        builder.append((char) (cs[i] ^ 0x62b7));
                                        break;
                                    }
                                case 1:
                                    {
                                        builder.append((char) (cs[i] ^ 0x2d97169));
                                        break;
                                    }
                                case 2:
                                    {
                                        builder.append((char) (cs[i] ^ 0xd9801bde));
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
                });
                // The handler receives the task id, its URL and the byte count computed above.
                AdConfig.getSpaceHandler().onSpaceInsufficient(task.getId(), task.getUrl(), lastVersion);
            } else {
                //上报空间不足
                JSONObject statusPushedJson = new JSONObject();
                try {
                    // A JSONException is only logged, and the event is still reported without the
                    // field.
                    statusPushedJson.putOpt(decode("").intern(), 3);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
                DownloadEventReporter.getInstance().reportDefaultTagEvent(decode("").intern(), statusPushedJson, cachedPackageInfo);
            }
        }
    }

    public DownloadSpaceCheckTask(DownloadInfo manager2) {
        this.task = manager2;
    }

    // 解码字符串
    private static String decode(String s) {
        // Uses the same scheme as the other decode helpers: three XOR constants chosen by index
        // and a complement on every fourth char.
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    {
                        builder.append((char) (cs[i] ^ 0x3cc4a));
                        break;
                    }
                case 1:
                    {
                        builder.append((char) (cs[i] ^ 0x58496609));
                        break;
                    }
                case 2:
                    {
                        builder.append((char) (cs[i] ^ 0x1157ec99));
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
