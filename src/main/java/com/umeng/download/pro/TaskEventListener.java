package com.umeng.download.pro;

import java.util.List;

/**
 * Told which tasks the retry scheduler checked, and whether it retried one.
 */
public interface TaskEventListener {
    void onTasksChecked(List<DownloadInfo> tasks);

    void onRetryChecked(DownloadInfo task, boolean retried);
}
