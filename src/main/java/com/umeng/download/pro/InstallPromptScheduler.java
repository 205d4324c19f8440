/*
 * Delays and throttles an install prompt for a finished download, then runs a chain of checks on
 * the main thread. scheduleInstallPrompt posts a message with what 200 through a WeakHandler bound
 * to the main looper, and onMessage passes it to showInstallPrompt. The shared lastSendTime spaces
 * prompts at least the configured interval apart. A setting-driven path can instead report an
 * error at once, or post the message with arg1 2 after its own delay, skipping the throttle.
 */
package com.umeng.download.pro;

import android.os.Looper;
import android.os.Message;

import org.json.JSONObject;

public class InstallPromptScheduler implements WeakHandler.MessageCallback {
    private static InstallPromptScheduler instance;

    /**
     * Bound to the main looper, so showInstallPrompt always runs on the UI thread.
     */
    private WeakHandler handler = new WeakHandler(Looper.getMainLooper(), this);

    private long lastSendTime; //延迟队列 单个上一次发送时间，避免短时间内大量的逻辑执行

    /**
     * Double-checked locking: the lock is taken only while instance is still null.
     */
    public static InstallPromptScheduler getInstance() {
        if (instance == null) {
            synchronized (InstallPromptScheduler.class) {
                if (instance == null) {
                    instance = new InstallPromptScheduler();
                }
            }
        }
        return instance;
    }

    private InstallPromptScheduler() {

    }

    /**
     * A record is dropped with no report if the settings are missing, the prompt is disabled
     * without a forced override, or the record is null. Each later check reports an event keyed by
     * totalBytes and then returns.
     */
    private void showInstallPrompt(DownloadRecord downloadRecord, int arg1) {
        if (AdConfig.getSettings() == null)
            return;

        if (AdConfig.isInstallPromptDisabled() && !AdConfig.isForceEnabled()) {
            return;
        }

        if (downloadRecord == null)
            return;

        SessionInfo2 sessionInfo = null;
        // Only the delayed service path sets arg1 to 2; throttled messages carry the default 0.
        if (2 == arg1) {
            sessionInfo = RecordCache.getInstance().getMessage(downloadRecord.totalBytes);

            // Error code 4 means the package is already installed and 5 means it is not; if a JSON
            // put throws, the code stays -1 and the error is still reported.
            int localInstallCode = -1;
            JSONObject data = new JSONObject();
            try {
                data.put(decodeStrings("").intern(), decodeStrings("").intern());
                if (PackageUtils.isPackageInstalled(AdConfig.getContext(), downloadRecord.fileName)) {
                    data.put(decodeStrings("").intern(), decodeStrings("").intern());
                    localInstallCode = 4;
                } else {
                    data.put(decodeStrings("").intern(), decodeStrings("").intern());
                    localInstallCode = 5;
                }
            } catch (Exception e) {

            }
            DownloadException localInstallError = new DownloadException(localInstallCode, data.toString());
            AdConfig.getEventMonitor().onError(null, localInstallError, localInstallCode);
            DownloadEventReporter.getInstance().reportTaggedSessionEventWithExtra(decodeStrings("").intern(), decodeStrings("").intern(), data, sessionInfo);
        }

        if (PackageUtils.isPackageInstalled(AdConfig.getContext(), downloadRecord.fileName)) {
            DownloadEventReporter.getInstance().reportEventById(decodeStrings("").intern(), downloadRecord.totalBytes);
            return;
        }

        if (!PackageUtils.isApkMimeType(downloadRecord.mimeType)) {
            DownloadEventReporter.getInstance().reportEventById(decodeStrings("").intern(), downloadRecord.totalBytes);
            return;
        }

        if (CachedApkManager.getInstance().isPending(downloadRecord.fileName)) {
            DownloadEventReporter.getInstance().reportEventById(decodeStrings("").intern(), downloadRecord.totalBytes);
            return;
        }

        // All checks passed; the task id is narrowed to int for the manager query.
        DownloadEventReporter.getInstance().reportEventById(decodeStrings("").intern(), downloadRecord.totalBytes);

        com.ss.android.socialbase.appdownloader.AppDownloadManager.isTaskAvailable(AdConfig.getContext(), (int) downloadRecord.taskId);

    }

    public void scheduleInstallPrompt(DownloadInfo downloadInfo, long totalSize, long lastSize, String appName, String downloadPath, String mime, String fileName) {
        DownloadRecord downloadRecord = new DownloadRecord(downloadInfo.getId(), totalSize, lastSize, appName, downloadPath, mime, fileName);
        SettingsProvider settingsProvider = SettingsProvider.get(downloadInfo.getId());

        // The default of 1 skips the combined detection; only 0 enters it.
        int enableCombinedDetection = settingsProvider.getInt(decodeStrings("").intern(), 1);
        if (enableCombinedDetection == 0) {
            if (RomDetector2.isPropertyMatched() || RomDetector2.isPropertyMatchedAgain()) {
                if (ServiceChecker.isServiceExported(AdConfig.getContext(), decodeStrings("").intern(), decodeStrings("").intern())) {
                    // A false flag reports error 5 and then falls through to normal scheduling; a
                    // true flag schedules arg1 2 with a default 60000 ms delay and returns,
                    // bypassing the enable switch and the throttle.
                    if (!downloadInfo.getTempCacheData().getBoolean(decodeStrings("").intern(), false)) {
                        SessionInfo2 sessionInfo = RecordCache.getInstance().getMessage(downloadRecord.totalBytes);

                        JSONObject data = new JSONObject();
                        int launchServiceCode = -1;
                        try {
                            data.put(decodeStrings("").intern(), decodeStrings("").intern());
                            data.put(decodeStrings("").intern(), decodeStrings("").intern());
                            launchServiceCode = 5;
                        } catch (Exception e) {

                        }
                        DownloadException downloadException = new DownloadException(launchServiceCode, data.toString());
                        AdConfig.getEventMonitor().onError(null, downloadException, launchServiceCode);
                        DownloadEventReporter.getInstance().reportTaggedSessionEventWithExtra(decodeStrings("").intern(), decodeStrings("").intern(), data, sessionInfo);

                    } else {
                        Message message = handler.obtainMessage(200, downloadRecord);
                        message.arg1 = 2;
                        int serviceDelay = settingsProvider.getInt(decodeStrings("").intern(), 60 * 1000);
                        handler.sendMessageDelayed(message, serviceDelay);
                        return;
                    }
                }
            }
        }

        if (!AdConfig.isInstallPromptEnabled()) return;//开关控制

        // Example: with an interval of 10000 and a send 4000 ms ago, extraDelay is 6000 and
        // lastSendTime moves 6000 ms ahead. A call 1000 ms later sees -5000, adds 15000 and lands
        // 10000 ms after the previous slot.
        long timeSinceLastSend = System.currentTimeMillis() - lastSendTime;
        long delay = AdConfig.getInstallPromptDelay();
        if (timeSinceLastSend < AdConfig.getInstallPromptInterval()) {//如果小于最低时间限制就叠加时间值
            long extraDelay = AdConfig.getInstallPromptInterval() - timeSinceLastSend;
            delay += extraDelay;
            // This stores the time the delayed send is due, not the current time, so the next call
            // queues behind it.
            lastSendTime = System.currentTimeMillis() + extraDelay;//提前保存最新的上传时间，这时候可能时间还没到
        } else {
            lastSendTime = System.currentTimeMillis();
        }
        handler.sendMessageDelayed(handler.obtainMessage(200, downloadRecord), delay);
    }

    @Override
    public void onMessage(Message msg) {
        if (msg.what == 200) {
            showInstallPrompt((DownloadRecord) msg.obj, msg.arg1);
        }
    }

    private static final String EMPTY = "";

    private static String decodeStrings(String value) {
        StringBuilder builder = new StringBuilder();
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            switch (index % 4) {
                case 0:
                    builder.append((char) (chars[index] ^ 0x00049c36));
                    break;
                case 1:
                    builder.append((char) (chars[index] ^ 0x59c308bd));
                    break;
                case 2:
                    builder.append((char) (chars[index] ^ 0x46637564));
                    break;
                default:
                    builder.append((char) (~chars[index]));
                    break;
            }
        }
        return builder.toString();
    }
}
