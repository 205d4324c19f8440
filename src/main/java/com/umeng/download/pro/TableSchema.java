/*
 * Fixed column name arrays for the task and chunk tables, each with a key array naming the columns
 * that identify a row.
 */
package com.umeng.download.pro;

/**
 * Columns of the downloader's two tables, in the order DownloadInfo.bindValue and DownloadChunk.bindTo bind them.
 */
public final class TableSchema {
    /**
     * Binding follows array position, so inserting a name mid-array shifts every later value into
     * the wrong column.
     */
    public static final String[] TASK_COLUMNS = {"id", "url", "savePath", "tempPath", "name", "chunkCount", "status",
            "curBytes", "totalBytes", "eTag", "onlyWifi", "force", "retryCount", "extra", "mimeType", "title",
            "showNotification", "extraStatus", "firstDownload", "firstSuccess", "needHttpsToHttpRetry", "downloadTime",
            "packageName", "md5", "needRetryDelay", "curRetryTime", "retryDelayStatus", "needDefaultBackUp",
            "reuseFirstConnection", "retryDelayTimeArray", "deleteCacheIfCheckFailed", "backUpUrlsJson",
            "backUpUrlRetryCount", "realDownloadTime", "legacyCount", "independentProcess", "dbJsonData", "taskKey",
            "taskType"};
    public static final String[] TASK_KEY_COLUMNS = {"id"};
    public static final String[] CHUNK_COLUMNS = {"downloadId", "chunkIndex", "startOffset", "currentOffset", "endOffset",
            "contentLength", "hostChunkIndex"};
    /**
     * A chunk row is identified by all three columns together; chunkIndex alone can repeat under
     * different hostChunkIndex values.
     */
    public static final String[] CHUNK_KEY_COLUMNS = {"downloadId", "chunkIndex", "hostChunkIndex"};

    private TableSchema() {
    }
}
