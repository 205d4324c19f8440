/*
 * Schedules and receives delayed download retries through Android's JobScheduler. scheduleRetryJob
 * builds a job whose id is the download's id, with latency, network type and an optional deadline
 * taken from its arguments. When the download is flagged as retry-scheduled, it also reports
 * status changes to the global listener. When the job fires, onStartJob hands the job id back to
 * DownloadRetryScheduler as a task id.
 */
package com.ss.android.socialbase.downloader.impls;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.ss.android.socialbase.downloader.downloader.DownloadManager;
import com.ss.android.socialbase.downloader.downloader.DownloadManager2;
import com.ss.android.socialbase.downloader.downloader.DownloadStatusListener;
import com.umeng.download.pro.DownloadInfo;
import com.umeng.download.pro.DownloadLogger;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RetryJobSchedulerService extends JobService {

    /**
     * Returning false marks the job finished as soon as this method returns. Null parameters are
     * skipped.
     */
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        if (jobParameters != null) {
            int taskId = jobParameters.getJobId();
            DownloadLogger.info(decode("").intern(), decode("").intern() + taskId);
            DownloadRetryScheduler.getInstance().retryAfterDelay(taskId);
        }
        return false;
    }

    /**
     * Returning false asks the system not to reschedule a job that was stopped early.
     */
    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }

    /**
     * Does nothing for a null download, a delay of zero or less, or a missing app context. Any
     * exception during scheduling is printed and swallowed, so callers get no failure signal
     * beyond the log.
     */
    static void scheduleRetryJob(DownloadInfo downloadInfo, long delay, boolean onlyOnWifi, int checkSegmentType) {
        if (downloadInfo == null || delay <= 0) {
            return;
        }
        Context context = DownloadManager.getAppContext();
        if (context == null) {
            return;
        }
        if (downloadInfo.isRetryScheduled()) {
            DownloadStatusListener globalConfig = DownloadManager2.getInstance(DownloadManager.getAppContext()).getGlobalConfig();
            if (globalConfig != null) {
                globalConfig.onStatusChanged(downloadInfo, 2, 3);
            }
        }
        try {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(decode("").intern());
            if (jobScheduler == null) {
                return;
            }
            try {
                // Any pending job for the same download is cancelled first. If the cancel fails,
                // the error is printed and scheduling still goes on.
                jobScheduler.cancel(downloadInfo.getId());
            } catch (Throwable t) {
                t.printStackTrace();
            }
            long overrideDeadline = 0;
            // Type 0, or onlyOnWifi with any type other than 2, replaces the delay with 1000 ms
            // and sets no deadline. Every other case keeps the delay and lets the job run one
            // minute later even if its conditions are unmet. For example, delay 5000 with type 2
            // and onlyOnWifi true gives latency 5000 and deadline 65000; type 1 instead gives
            // latency 1000 and no deadline.
            if (checkSegmentType == 0 || (onlyOnWifi && checkSegmentType != 2)) {
                delay = 1000;
            } else {
                overrideDeadline = delay + 60000;
            }
            ComponentName componentName = new ComponentName(context.getPackageName(), RetryJobSchedulerService.class.getName());
            JobInfo.Builder builder = new JobInfo.Builder(downloadInfo.getId(), componentName).
                    setMinimumLatency(delay).
                    setRequiredNetworkType(onlyOnWifi ? JobInfo.NETWORK_TYPE_UNMETERED : JobInfo.NETWORK_TYPE_ANY)
                    .setRequiresCharging(false).setRequiresDeviceIdle(false);
            if (overrideDeadline > 0) {
                builder.setOverrideDeadline(overrideDeadline);
            }
            JobInfo jobInfo = builder.build();
            // schedule returns RESULT_SUCCESS (1) or RESULT_FAILURE (0), so a positive result
            // means the job was accepted.
            int result = jobScheduler.schedule(jobInfo);
            if (result > 0 && downloadInfo.isRetryScheduled()) {
                DownloadStatusListener globalConfig = DownloadManager2.getInstance(DownloadManager.getAppContext()).getGlobalConfig();
                if (globalConfig != null) {
                    globalConfig.onStatusChanged(downloadInfo, 3, 3);
                }
            }
            if (result <= 0) {
                DownloadLogger.error(decode("").intern(), decode("").intern() + result);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Registering the context here lets the static scheduling path find an application context
        // through DownloadManager.
        DownloadManager.setContext(this);
    }

    // Decodes an obfuscated string literal
    private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x32fed));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x5811051e));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0xec068600));
                    break;
                default:
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
