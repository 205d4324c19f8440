package com.umeng.download.pro;

/**
 * Columns of the downloader's two tables, in the order DownloadInfo.bindValue and DownloadChunk.bindTo bind them.
 */
public final class TableSchema {
    public static final String[] TASK_COLUMNS = {"_id", "url", "savePath", "tempPath", "name", "chunkCount", "status",
            "curBytes", "totalBytes", "eTag", "onlyWifi", "force", "retryCount", "extra", "mimeType", "title",
            "notificationEnable", "notificationVisibility", "isFirstDownload", "isFirstSuccess", "needHttpsToHttpRetry",
            "downloadTime", "packageName", "md5", "retryDelay", "curRetryTime", "retryDelayStatus", "defaultHttpServiceBackUp",
            "chunkRunnableReuse", "retryDelayTimeArray", "chunkDowngradeRetry", "backUpUrlsStr", "backUpUrlRetryCount",
            "realDownloadTime", "retryScheduleMinutes", "independentProcess", "auxiliaryJsonobjectString", "iconUrl",
            "appVersionCode"};
    public static final String[] TASK_KEY_COLUMNS = {"_id"};
    public static final String[] CHUNK_COLUMNS = {"_id", "chunk_index", "start_offset", "cur_offset", "end_offset",
            "chunk_content_len", "host_chunk_index"};
    public static final String[] CHUNK_KEY_COLUMNS = {"_id", "chunk_index", "host_chunk_index"};

    private TableSchema() {
    }
}
