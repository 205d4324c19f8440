package com.umeng.download.pro;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ss.android.socialbase.downloader.impls.DownloadHandleService;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLHandshakeException;

public class DownloadTask implements DownloadService2, Runnable {

    private static final String logTag;

    static {
        logTag = "";
    }

    private final DownloadRequest2 request;
    // 下载信息
    private DownloadInfo downloadInfo;

    private String errorMessage;
    private com.ss.android.socialbase.downloader.downloader.ProgressCalculator primarySizeCalc;
    private final com.ss.android.socialbase.downloader.downloader.ProgressCalculator fallbackSizeCalc;
    private com.ss.android.socialbase.downloader.downloader.DownloadInterceptor primarySelector;
    private final com.ss.android.socialbase.downloader.downloader.DownloadInterceptor fallbackSelector;
    private long startTime;

    private volatile com.ss.android.socialbase.downloader.downloader.SegmentDownloader worker;
    private final com.ss.android.socialbase.downloader.downloader.DownloadTaskRunner notifier;

    private com.ss.android.socialbase.downloader.downloader.DownloadSpeedProvider rateLimiter;

    private final com.ss.android.socialbase.downloader.downloader.DownloadInfoStore database;

    private final AtomicBoolean running;
    private Future workFuture;
    private final ArrayList<ChunkTask> chunkTasks = new ArrayList<ChunkTask>();

    private volatile boolean dataFlushed = false;
    private StreamResponse activeConnection;
    private AtomicInteger retryCount;
    private volatile DownloadException lastException;
    private AlarmManager alarmManager;
    private final SettingsProvider settings;
    private PermissionChecker permissionChecker;
    private boolean hasContentLength;
    private boolean hasExistingChunks;
    private long limitOffset;
    private Response3 secondaryConnection;
    private QuotaChecker quotaChecker;
    private boolean supportsRange;
    private boolean isRetryable;
    private volatile TaskState2 state = TaskState2.IDLE;
    private volatile int retryLimit = 5;
    private boolean shouldRestart = false;
    private boolean singleChunk;
    private boolean secondaryFailed = false;

    public DownloadTask(DownloadRequest2 info, Handler handler) {
        request = info;
        if (info != null) {
            downloadInfo = info.getDownloadInfo();
            primarySizeCalc = info.getProgressCalculator();
            primarySelector = info.getDownloadInterceptor();
            permissionChecker = info.getPermissionChecker();
            quotaChecker = info.getQuotaChecker();
            rateLimiter = createRateLimiter(info);
            settings = SettingsProvider.getInstance(downloadInfo.getDownloadId());
        } else {
            settings = SettingsProvider.getDefault();
        }
        initRetryCounter();
        database = com.ss.android.socialbase.downloader.downloader.DownloadManager.s();
        fallbackSizeCalc = com.ss.android.socialbase.downloader.downloader.DownloadManager.C();
        fallbackSelector = com.ss.android.socialbase.downloader.downloader.DownloadManager.E();
        notifier = new com.ss.android.socialbase.downloader.downloader.DownloadTaskRunner(info, handler);
        alarmManager = com.ss.android.socialbase.downloader.downloader.DownloadManager.h();
        running = new AtomicBoolean(true);
    }

    public void start() {
        startTime = System.currentTimeMillis();
        notifier.a();
    }

    private boolean isMultiChunkEnabled() {
        return downloadInfo != null && (!hasExistingChunks || downloadInfo.getSegmentCount() > 1) && !downloadInfo.isIgnoreCheck() && supportsRange && !hasContentLength;
    }

    /**
     * 下载
     */
    @Override
    public void run() {
        com.ss.android.socialbase.downloader.downloader.DownloadManager.a(request, 3);
        runTask();
        com.ss.android.socialbase.downloader.downloader.DownloadManager.b(request, 3);
    }

    private boolean canStartDownload() {
        int statusValue = downloadInfo.getStatus();

        if (statusValue != 1 && !downloadInfo.isWaitingState()) {
            if (statusValue != -2 && statusValue != -4) {
                pauseTask(new DownloadException(1000, decodeLabel("").intern() + statusValue));
            }

            return false;
        } else {
            return true;
        }
    }

    private List<HttpHeader> buildChunkRecords(DownloadChunk firstSegment) {
        return DownloadUtils.buildRequestHeaders(downloadInfo.getChunks(), downloadInfo.getMimeType(), firstSegment);
    }

    private String resolveFileName(Response3 response) {

        String fileName = "";
        if (TextUtils.isEmpty(downloadInfo.getFileName())) {
            fileName = DownloadUtils.getFileNameFromResponse(response, downloadInfo.getUrl());
        }

        return fileName;
    }

    private long computeExpectedSize(Response3 response, long startBytes, long contentLength) {
        long totalSize = -1L;
        if (!hasContentLength) {
            String contentRange = DownloadUtils.getHeader(response, decodeLabel("").intern());
            if (!TextUtils.isEmpty(contentRange) && FeatureFlags.isEnabled(2)) {
                totalSize = DownloadUtils.parseTotalFromContentRange(contentRange);
            } else {
                totalSize = startBytes + contentLength;
            }
        }

        return totalSize;
    }

    private boolean needsRestart(int statusCode, String originalMime, String responseMime) {

        if (statusCode == 412) {
            return true;
        } else if (!TextUtils.isEmpty(originalMime) && !TextUtils.isEmpty(responseMime) && !originalMime.equals(responseMime) && (isRetryable || supportsRange)) {
            return true;
        } else {
            return (statusCode == 201 || statusCode == 416) && downloadInfo.getDownloadedBytes() > 0L;
        }
    }

    private void validateChunkCount(int threadCount, List<DownloadChunk> chunks) throws DownloadException {

        if (chunks.size() != threadCount) {
            throw new DownloadException(1033, new IllegalArgumentException());
        } else {
            runChunkTasks(chunks, downloadInfo.getTotalSize());
        }
    }

    @Override
    public void registerProgressListener(Response3 response) {
        boolean hasValidCode = false;

        if (response != null) {
            try {
                int httpCode = response.getStatusCode();
                downloadInfo.setHttpStatusCode(httpCode);
                downloadInfo.setEtag(HttpStatusHelper.getStatusMessage(httpCode));
                hasValidCode = true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        if (!hasValidCode) {
            downloadInfo.setHttpStatusCode(-1);
            downloadInfo.setEtag("");
        }
    }

    private void failWithReason(String fileExt, String stopReason) throws TaskStopException {
        database.d(downloadInfo.getDownloadId());
        DownloadUtils.clearTempFile(downloadInfo);
        hasExistingChunks = false;
        downloadInfo.resetWithMimeType(fileExt);
        database.a(downloadInfo);
        throw new TaskStopException(stopReason);
    }

    private boolean shouldStop() {
        if (!isStopped() && downloadInfo.getStatus() != -2) {
            return false;
        } else {
            if (!isStopped()) {
                if (downloadInfo.getStatus() == -2) {
                    state = TaskState2.PAUSED;
                } else if (downloadInfo.getStatus() == -4) {
                    state = TaskState2.CANCELED;
                }
            }

            return true;
        }
    }

    private void splitIntoChunks(long expectedSize, int segmentCount) throws DownloadException {
        long segmentSize = expectedSize / segmentCount;
        int downloadId = downloadInfo.getDownloadId();
        List<DownloadChunk> chunks = new ArrayList<DownloadChunk>();
        long startOffset = 0L;

        for (int index = 0; index < segmentCount; ++index) {
            // 最后一块的结束位置为0，表示下载到文件末尾
            long endOffset = index == segmentCount - 1 ? 0L : startOffset + segmentSize - 1L;

            DownloadChunk chunk = new DownloadChunk.Builder(downloadId).index(index).start(startOffset).current(startOffset).cached(startOffset).end(endOffset).build();
            chunks.add(chunk);
            database.a(chunk);
            startOffset = startOffset + segmentSize;
        }

        downloadInfo.setSegmentCount(segmentCount);
        database.a(downloadId, segmentCount);
        runChunkTasks(chunks, expectedSize);
    }

    @Override
    public boolean isTaskRunnable(DownloadException error) {
        if (!DownloadUtils.isRetryableError(error)) {
            return !((retryCount == null || retryCount.get() <= 0) && !downloadInfo.isForceRetry()
                    && (error == null || error.getCode() != 1011 && (error.getCause() == null || !(error.getCause() instanceof SSLHandshakeException))
                    || !downloadInfo.isTemporaryUrl())
                    || error instanceof ContentChangedException);
        } else {
            if (singleChunk && !dataFlushed) {
                DownloadUtils.clearTempFile(downloadInfo);
                dataFlushed = true;
            }
            return true;
        }
    }

    private void createConnection(String fromUrl, List<HttpHeader> headers) throws DownloadException, TaskStopException {

        if (activeConnection != null) {
            return;
        }

        CachedStreamResponse preloadedConnection = null;

        if (downloadInfo.getSegmentCount() == 1) {
            preloadedConnection = TaskCache.getInstance().takeAsyncTask(fromUrl, headers);
        }

        if (preloadedConnection != null) {
            registerProgressListener(activeConnection);
            downloadInfo.setPreconnectLevel(2);
            activeConnection = preloadedConnection;
        } else {
            try {
                activeConnection = com.ss.android.socialbase.downloader.downloader.DownloadManager.a(downloadInfo.isNew(), downloadInfo.getThreadCount(), fromUrl, headers,
                        settings.optInt(decodeLabel("").intern()),
                        settings.optInt(decodeLabel("").intern()) > 0, downloadInfo);
            } catch (DownloadException e) {
                throw e;
            } catch (Throwable e) {
                if (DownloadUtils.isNetworkError(e)) {
                    failWithReason("", decodeLabel("").intern());
                } else if (DownloadUtils.isSslHandshakeError(e)) {
                    failWithReason("", decodeLabel("").intern());
                } else {
                    DownloadUtils.throwDownloadException(e, decodeLabel("").intern());
                }
            } finally {
                registerProgressListener(activeConnection);
            }
        }

        if (activeConnection == null) {
            throw new DownloadException(1022, new IOException(decodeLabel("").intern()));
        }
    }

    private void prepareTargetFile(long totalBytes, String saveDir, String fileName) throws DownloadException {

        if (DownloadUtils.isInvalidLength(totalBytes)) {
            return;
        }

        ChunkFileWriter fileWriter = DownloadUtils.openFileWriter(saveDir, fileName, -1);

        try {
            long existingSize = (new File(saveDir, fileName)).length();
            long requiredSize = totalBytes - existingSize;
            long availableSpace = DownloadUtils.getAvailableSpace(saveDir);
            SettingsProvider downloadSettings = SettingsProvider.getInstance(downloadInfo.getDownloadId());
            boolean mustAllocate;
            long fallbackSize;
            if (downloadSettings.getInt(decodeLabel("").intern(), 0) == 1) {
                limitOffset = 0L;
                if (requiredSize <= 0L) {
                    requiredSize = downloadInfo.getTotalSize() - downloadInfo.getDownloadedBytes();
                }

                if (availableSpace < requiredSize) {
                    DownloadLogger.warn(logTag, decodeLabel("").intern() + DownloadUtils.formatBytes(totalBytes)
                            + decodeLabel("").intern() + DownloadUtils.formatBytes(existingSize)
                            + decodeLabel("").intern() + DownloadUtils.formatBytes(requiredSize)
                            + decodeLabel("").intern() + DownloadUtils.formatBytes(availableSpace) + decodeLabel("").intern());
                    if (availableSpace <= 0L) {
                        if (downloadSettings.getInt(decodeLabel("").intern(), 0) != 1) {
                            throw new DownloadException(1052, decodeLabel("").intern()
                                    + (availableSpace == 0L ? decodeLabel("").intern() : decodeLabel("").intern())
                                    + decodeLabel("").intern());
                        }
                        fallbackSize = totalBytes;
                        mustAllocate = false;
                    } else {
                        int reserveMb = downloadSettings.getInt(decodeLabel("").intern(), 100);
                        if (reserveMb > 0) {
                            long writableSpace = availableSpace - reserveMb * 1048576L;
                            DownloadLogger.warn(logTag, decodeLabel("").intern() + reserveMb
                                    + decodeLabel("").intern() + DownloadUtils.formatBytes(writableSpace) + decodeLabel("").intern());
                            if (writableSpace <= 0L) {
                                throw new InsufficientSpaceException(availableSpace, requiredSize);
                            }

                            limitOffset = downloadInfo.getDownloadedBytes() + writableSpace;
                            availableSpace = writableSpace;
                        }

                        if (existingSize < totalBytes) {
                            fallbackSize = availableSpace + existingSize;
                            if (fallbackSize > totalBytes) {
                                fallbackSize = totalBytes;
                            }
                        } else {
                            fallbackSize = totalBytes;
                        }

                        mustAllocate = true;
                    }
                } else {
                    fallbackSize = totalBytes;
                    mustAllocate = true;
                }
            } else {
                if (availableSpace <= 0L) {
                    throw new DownloadException(1052, decodeLabel("").intern()
                            + (availableSpace == 0L ? decodeLabel("").intern() : decodeLabel("").intern())
                            + decodeLabel("").intern());
                }

                if (availableSpace < requiredSize) {
                    throw new InsufficientSpaceException(availableSpace, requiredSize);
                }

                fallbackSize = totalBytes;
                mustAllocate = true;
            }

            try {
                fileWriter.preallocate(totalBytes);
            } catch (Throwable error) {
                DownloadLogger.error(logTag, decodeLabel("").intern() + error + decodeLabel("").intern() + mustAllocate);
                // 整体预分配失败时尝试按可用空间分配
                if (fallbackSize < totalBytes && fallbackSize > 0L && fallbackSize > existingSize) {
                    try {
                        fileWriter.preallocate(fallbackSize);
                    } catch (Throwable retryError) {
                        DownloadLogger.error(logTag, decodeLabel("").intern() + retryError + decodeLabel("").intern() + mustAllocate);
                        if (mustAllocate) {
                            throw new DownloadException(1040, retryError);
                        }
                    }
                } else if (mustAllocate) {
                    throw new DownloadException(1040, error);
                }
            }
        } finally {
            DownloadUtils.closeQuietly(new Closeable[]{fileWriter});
        }
    }

    private void updateLimitOffset() throws DownloadException {
        long freeSpace = 0L;

        try {
            freeSpace = DownloadUtils.getAvailableSpace(downloadInfo.getSavePath());
        } catch (DownloadException e) {
        }

        DownloadLogger.debug(logTag, decodeLabel("").intern() + DownloadUtils.formatBytes(freeSpace) + decodeLabel("").intern());
        if (freeSpace > 0L) {
            long requiredSize = downloadInfo.getTotalSize() - downloadInfo.getDownloadedBytes();
            if (freeSpace < requiredSize) {
                int reserveMb = SettingsProvider.getInstance(downloadInfo.getDownloadId()).getInt(decodeLabel("").intern(), 100);
                if (reserveMb > 0) {
                    long writableSpace = freeSpace - reserveMb * 1048576L;
                    DownloadLogger.debug(logTag, decodeLabel("").intern() + reserveMb + decodeLabel("").intern() + DownloadUtils.formatBytes(writableSpace) + decodeLabel("").intern());
                    if (writableSpace <= 0L) {
                        limitOffset = 0L;
                        throw new InsufficientSpaceException(freeSpace, requiredSize);
                    }

                    limitOffset = downloadInfo.getDownloadedBytes() + (writableSpace + 1048576L);
                    return;
                }
            }
        }

        limitOffset = 0L;
    }

    private void startWorker(DownloadChunk actionIdle, String savePath, StreamResponse totalSize) throws DownloadException {
        actionIdle.setLength(downloadInfo.getTotalSize() - actionIdle.getStart());
        downloadInfo.setSegmentCount(1);
        database.a(downloadInfo.getDownloadId(), 1);
        worker = new com.ss.android.socialbase.downloader.downloader.SegmentDownloader(downloadInfo, savePath, totalSize, actionIdle, this);
        syncWorkerState();
    }

    private void checkPermissions() throws ContentChangedException {
        if (downloadInfo.isResumable() && !DownloadUtils.hasPermission(com.ss.android.socialbase.downloader.downloader.DownloadManager.G(), decodeLabel("").intern())) {

            Object[] formatArgs = new Object[]{decodeLabel("").intern()};
            String permission = String.format(decodeLabel("").intern(), formatArgs);
            throw new ContentChangedException(1019, permission);
        } else if (!downloadInfo.isNetworkAllowed()) {
            throw new PermissionDeniedException();
        } else if (!downloadInfo.canDownloadOnNetwork()) {
            throw new UnsupportedConfigException();
        }
    }

    private void finishTask() {
        boolean reschedule = this.state != TaskState2.PAUSED && this.state != TaskState2.CANCELED;
        boolean failedFlag;
        boolean didScheduleTake = false;

        try {
            failedFlag = this.handleStateChange();
        } catch (Exception e) {
            if (e instanceof DownloadException) {
                this.notifier.a((DownloadException) e);
            } else {
                this.notifier.a(new DownloadException(1046, e));
            }

            failedFlag = true;
            didScheduleTake = true;
        }

        if (!failedFlag && !didScheduleTake) {
            this.shouldRestart = true;
            DownloadLogger.info(logTag, decodeLabel("").intern());
        } else {
            this.running.set(false);
            if (reschedule) {
                try {
                    com.ss.android.socialbase.downloader.impls.AbstractTaskCache dispatcher = com.ss.android.socialbase.downloader.downloader.DownloadManager.x();
                    if (dispatcher != null) {
                        dispatcher.a(this);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    StatReporter.sendTaskStat(this.request.getStatTarget(), this.downloadInfo,
                            new DownloadException(1014, DownloadUtils.getErrorMessage(e, decodeLabel("").intern())),
                            this.downloadInfo != null ? this.downloadInfo.getStatus() : 0);
                }
            }
        }

    }

    private void handleResponse(Response3 response, long startBytes) throws DownloadException, TaskStopException {
        if (response == null) {
            return;
        }

        try {
            int code = response.getStatusCode();
            String contentRange = response.getHeader(decodeLabel("").intern());
            String fileExt = response.getHeader(decodeLabel("").intern());
            if (TextUtils.isEmpty(this.downloadInfo.getFileExt()) && !TextUtils.isEmpty(fileExt)) {
                this.downloadInfo.setFileExt(fileExt);
            }

            this.supportsRange = DownloadUtils.isPartialResponse(code, contentRange);
            this.isRetryable = DownloadUtils.isResponseOk(code);
            this.downloadInfo.setReferrer(this.supportsRange);
            String originalMime = this.downloadInfo.getMimeType();
            String responseMime = response.getHeader(decodeLabel("").intern());
            boolean shouldRestart = this.needsRestart(code, originalMime, responseMime);
            if (shouldRestart) {
                if (!(response instanceof StreamResponse)) {
                    throw new DownloadHttpException(1002, code, "");
                }

                if (!TextUtils.isEmpty(originalMime) && originalMime.equals(responseMime)) {
                    responseMime = "";
                }

                this.failWithReason(responseMime, decodeLabel("").intern());
            }

            if (!this.supportsRange && !this.isRetryable) {
                if (code == 403) {
                    throw new DownloadException(1047, decodeLabel("").intern());
                }

                throw new DownloadHttpException(1004, code, decodeLabel("").intern() + code);
            }

            if (this.isRetryable && startBytes > 0L) {
                if (!(response instanceof StreamResponse)) {
                    throw new DownloadException(1004, decodeLabel("").intern());
                }

                this.failWithReason("", decodeLabel("").intern());
            }

            long contentLength = DownloadUtils.getContentLength(response);
            String fileName = this.resolveFileName(response);
            if (FeatureFlags.isEnabled(8)) {
                this.hasContentLength = DownloadUtils.isChunkedTransfer(response);
            } else {
                this.hasContentLength = DownloadUtils.isInvalidLength(contentLength);
            }

            if (!this.hasContentLength && contentLength == 0L && !(response instanceof StreamResponse)) {
                throw new DownloadException(1004, "");
            }

            long totalSize = this.computeExpectedSize(response, startBytes, contentLength);
            if (this.shouldStop()) {
                return;
            }

            if (this.downloadInfo.getChunkMode() > 0L
                    && SettingsProvider.getInstance(this.downloadInfo.getDownloadId()).optInt(decodeLabel("").intern()) == 1
                    && this.downloadInfo.getChunkMode() != totalSize) {
                throw new DownloadException(1070, decodeLabel("").intern() + this.downloadInfo.getChunkMode()
                        + decodeLabel("").intern() + totalSize);
            }

            this.notifier.a(totalSize, responseMime, fileName);
        } catch (DownloadException e) {
            throw e;
        } catch (TaskStopException e) {
            throw e;
        } catch (Throwable e) {
            DownloadUtils.throwDownloadException(e, decodeLabel("").intern());
        }
    }

    public void cancel() {
        state = TaskState2.PAUSED;
        if (worker != null) {
            worker.b();
        } else {
            releaseAll();
            state = TaskState2.PAUSED;
            finishTask();
        }

        try {
            ArrayList<ChunkTask> chunkTasks = (ArrayList<ChunkTask>) this.chunkTasks.clone();

            for (ChunkTask task : chunkTasks) {
                if (task != null) {
                    task.pause();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void pause() {
        state = TaskState2.CANCELED;
        if (worker != null) {
            worker.c();
        } else {
            releaseAll();
            state = TaskState2.CANCELED;
            finishTask();
        }
        stopChunkTasks();
    }

    /**
     * 下载任务主要逻辑
     */
    private void runTask() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        try {
            if (downloadInfo != null && startTime > 0) {
                downloadInfo.addStoredBytes(System.currentTimeMillis() - startTime);
            }
        } catch (Throwable throwable) {
        }
        boolean networkAvailable = false;
        try {
            final NetworkStatus networkStatus = request.getNetworkStatus();
            networkAvailable = networkStatus != null && networkStatus.isAvailable();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        if (networkAvailable) {
            notifier.e();
            return;
        }

        // 检查是否能够开始下载
        if (!canStartDownload()) {
            final DownloadException exception = new DownloadException(1003, decodeLabel("").intern());
            final int statusCode = downloadInfo != null ? downloadInfo.getStatus() : 0;
            StatReporter.sendTaskStat(request.getStatTarget(), downloadInfo, exception, statusCode);
            return;
        }

        while (true) {
            // 开始下载
            downloadLoop();
            // 是否需要重新执行下载
            if (!shouldRestart) {
                return;
            }

            if (retryLimit > 0) {
                retryLimit--;
                continue;
            }
            // 已下载的数据量不等于文件总大小
            if (downloadInfo.getDownloadedBytes() != downloadInfo.getTotalSize()) {
                DownloadLogger.info(logTag, downloadInfo.getErrorLog());
                notifier.a(new ContentChangedException(1027, decodeLabel("").intern() + downloadInfo.getReserveState()));
                return;
            }
            // 已下载的数据量<=0
            if (downloadInfo.getDownloadedBytes() <= 0) {
                DownloadLogger.info(logTag, downloadInfo.getErrorLog());
                notifier.a(new ContentChangedException(1026, decodeLabel("").intern() + downloadInfo.getReserveState()));
                return;
            }
            // 文件总大小<=0
            if (downloadInfo.getTotalSize() <= 0) {
                break;
            }
        }
        DownloadLogger.info(logTag, downloadInfo.getErrorLog());
        notifier.a(new ContentChangedException(1044, decodeLabel("").intern() + downloadInfo.getReserveState()));
    }

    private void resetDownloadData() {
        try {
            database.d(downloadInfo.getDownloadId());
            DownloadUtils.clearTempFile(downloadInfo);
            hasExistingChunks = false;
            downloadInfo.resetWithMimeType("");
            database.a(downloadInfo);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void downloadLoop() {
        try {
            boolean prepareFailed = false;
            state = TaskState2.IDLE;
            downloadInfo.markStartTime();
            downloadInfo.resetTimer();
            final long startTime = System.currentTimeMillis();
            downloadInfo.putExtraLong(-1L);
            try {
                // 加载下载信息
                loadDownloadInfo();
            } catch (PrepareException exception) {
                DownloadLogger.info(logTag, decodeLabel("").intern() + exception.getReason());
                errorMessage = exception.getReason();
                prepareFailed = true;
            }
            if (!shouldRestart) {
                notifier.b();
            }
            shouldRestart = false;
            if (shouldStop()) {
                return;
            }
            if (!TextUtils.isEmpty(errorMessage) && prepareFailed) {
                if (SettingsProvider.getDefault().getBoolean(decodeLabel("").intern(), true)) {
                    if (errorMessage.equals(downloadInfo.getFileName())) {
                        state = TaskState2.URL_SWITCH;
                    } else {
                        state = TaskState2.URL_ERROR;
                    }
                } else if (errorMessage.equals(downloadInfo.getFullFilePath())) {
                    state = TaskState2.URL_SWITCH;
                } else {
                    state = TaskState2.URL_ERROR;
                }
                return;
            }
            TrafficMonitor.getInstance().start();

            while (true) {
                if (shouldStop()) {
                    return;
                }

                try {
                    // 检查下载目录
                    checkDirectory();
                    // 检查现有下载
                    checkExistingDownload();
                    // 检查权限
                    checkPermissions();
                    List<DownloadChunk> segments = database.c(downloadInfo.getDownloadId());
                    refreshChunkState();
                    String url = downloadInfo.getEffectiveUrl();
                    if (shouldStop()) {
                        return;
                    }

                    long curOffset;
                    if (hasExistingChunks) {
                        curOffset = DownloadUtils.getFirstChunkOffset(downloadInfo);
                    } else {
                        curOffset = 0L;
                    }
                    DownloadChunk firstSegment = createSingleChunk(curOffset);
                    List<HttpHeader> headers = buildChunkRecords(firstSegment);
                    DownloadUtils.addDownloadHeaders(headers, downloadInfo);
                    downloadInfo.setPreconnectLevel(0);
                    final long connectStartTime = System.currentTimeMillis();
                    try {
                        connectWithFallback(url, headers, curOffset);
                    } finally {
                        downloadInfo.addCachedBytes(System.currentTimeMillis() - connectStartTime);
                    }

                    if (shouldStop()) {
                        return;
                    }

                    long totalSize = downloadInfo.getTotalSize();
                    // 准备目标文件
                    prepareTargetFile(totalSize, downloadInfo.getSavePath(), downloadInfo.getFileNameSafe());
                    // 解析线程数量
                    int segmentCount = resolveThreadCount(totalSize, segments);
                    if (shouldStop()) {
                        return;
                    }

                    if (segmentCount <= 0) {
                        throw new DownloadException(1032, decodeLabel("").intern());
                    }

                    this.singleChunk = segmentCount == 1;
                    if (singleChunk) {
                        if (this.activeConnection == null) {
                            long createConnStartTime = System.currentTimeMillis();

                            try {
                                createConnection(url, headers);
                            } finally {
                                this.downloadInfo.addCachedBytes(System.currentTimeMillis() - createConnStartTime);
                            }
                        }

                        if (shouldStop()) {
                            return;
                        }

                        downloadInfo.putExtraLong(System.currentTimeMillis() - startTime);
                        startWorker(firstSegment, url, activeConnection);
                        return;
                    }

                    if (!downloadInfo.isAllowMobile()) {
                        releasePrimary();
                    }

                    if (shouldStop()) {
                        return;
                    }

                    downloadInfo.putExtraLong(System.currentTimeMillis() - startTime);

                    if (hasExistingChunks) {
                        validateChunkCount(segmentCount, segments);
                    } else {
                        splitIntoChunks(totalSize, segmentCount);
                    }
                    return;
                } catch (DownloadException exception) {
                    DownloadLogger.warn(logTag, decodeLabel("").intern() + exception);
                    if (state == TaskState2.PAUSED) {
                        return;
                    }
                    if (exception.getCode() == 1025 || exception.getCode() == 1009) {
                        state = TaskState2.URL_SWITCH;
                        return;
                    }
                    if (!isTaskRunnable(exception)) {
                        pauseTask(exception);
                        return;
                    }
                    if (DownloadUtils.needsRedownload(exception)) {
                        resetDownloadData();
                    }
                    if (createRequest(exception, 0L) == DownloadRequest.ABORT) {
                        return;
                    }
                } catch (TaskStopException exception) {
                    DownloadLogger.warn(logTag, decodeLabel("").intern() + exception.getReason());
                    if (state == TaskState2.PAUSED) {
                        return;
                    }
                    if (retryCount != null && retryCount.get() > 0) {
                        downloadInfo.setRemainingBytes(retryCount.decrementAndGet());
                        downloadInfo.putStatusValue(5);
                    } else if (retryCount != null) {
                        if (!downloadInfo.isAutoRetry()) {
                            pauseTask(new DownloadException(1018, String.format(decodeLabel("").intern(),
                                    String.valueOf(downloadInfo.getFirstSegmentSize()), exception.getReason())));
                            return;
                        }
                        downloadInfo.putStatusValue(5);
                        retryCount.set(downloadInfo.getFirstSegmentSize());
                        downloadInfo.setRemainingBytes(retryCount.get());
                    } else {
                        pauseTask(new DownloadException(1043, decodeLabel("").intern() + exception.getReason()));
                        return;
                    }
                } catch (Throwable throwable) {
                    DownloadLogger.warn(logTag, decodeLabel("").intern() + throwable);
                    if (state != TaskState2.PAUSED) {
                        pauseTask(new DownloadException(1045, throwable));
                    }
                    return;
                } finally {
                    releaseAll();
                }
            }
        } finally {
            finishTask();
        }
    }

    private void refreshChunkState() {
        long curBytes = DownloadUtils.computeCurrentBytes(downloadInfo);
        downloadInfo.setCurBytes(curBytes);
        hasExistingChunks = curBytes > 0L;
        if (!hasExistingChunks) {
            database.d(downloadInfo.getDownloadId());
            DownloadUtils.clearTempFile(downloadInfo);
        }
    }

    private void loadDownloadInfo() throws PrepareException {
        boolean needSave = false;
        boolean alreadyDownloaded = false;

        try {
            boolean saveInfo = true;
            int downloadId = downloadInfo.getDownloadId();
            if (this.database == null) {
                saveInfo = false;
            } else {
                if (FeatureFlags.isEnabled(2048)) {
                    this.database.d();
                }

                DownloadInfo cachedInfo = this.database.b(downloadId);
                if (cachedInfo == null || cachedInfo.isPending()) {
                    this.downloadInfo.resetProgress();
                } else {
                    String saveDir = this.downloadInfo.getSaveDir();
                    String referrer = this.downloadInfo.getReferrer();
                    this.downloadInfo.copyFrom(cachedInfo, true);
                    needSave = FeatureFlags.isEnabled(4096) && cachedInfo != this.downloadInfo;

                    if (saveDir.equals(cachedInfo.getSaveDir()) && DownloadUtils.isFileValid(cachedInfo, false, referrer)) {
                        alreadyDownloaded = true;
                        throw new PrepareException(cachedInfo.getFileName());
                    }

                    if (com.ss.android.socialbase.downloader.downloader.DownloadManager.a(cachedInfo) != downloadId) {
                        try {
                            this.database.f(downloadId);
                        } catch (SQLiteException e) {
                            e.printStackTrace();
                        }
                    } else {
                        saveInfo = needSave;
                    }
                }
            }
            needSave = saveInfo;
            initRetryCounter();
        } catch (PrepareException e) {
            throw e;
        } catch (Throwable throwable) {
            if (this.request != null && this.downloadInfo != null) {
                StatReporter.sendTaskStat(
                        this.request.getStatTarget(),
                        this.downloadInfo,
                        new DownloadException(1003, DownloadUtils.getErrorMessage(throwable, decodeLabel("").intern())),
                        this.downloadInfo.getStatus()
                );
            }
        } finally {
            try {
                if (needSave && (!alreadyDownloaded || settings.isEnabled(decodeLabel("").intern()))) {
                    database.a(downloadInfo);
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
    }

    private void checkExistingDownload() throws TaskStopException, DownloadException {

        int downloadIdToRemove = downloadInfo.getDownloadId();
        int candidateId = com.ss.android.socialbase.downloader.downloader.DownloadManager.a(downloadInfo);

        if (downloadInfo.isIgnoreSize()) {
            throw new DownloadException(1009, decodeLabel("").intern());
        }

        DownloadInfo existingInfo = database.b(candidateId);

        if (existingInfo != null) {
            com.ss.android.socialbase.downloader.impls.AbstractTaskCache dispatcher = com.ss.android.socialbase.downloader.downloader.DownloadManager.x();

            if (dispatcher != null && existingInfo.getDownloadId() != downloadIdToRemove && existingInfo.isSameTask(downloadInfo)) {
                if (dispatcher.a(existingInfo.getDownloadId())) {
                    database.f(downloadIdToRemove);
                    throw new DownloadException(1025, decodeLabel("").intern());
                }

                List<DownloadChunk> segments = database.c(candidateId);
                DownloadUtils.clearTempFile(downloadInfo);
                database.f(candidateId);

                if (existingInfo != null && existingInfo.isReusable()) {
                    downloadInfo.copyFrom(existingInfo, false);
                    database.a(downloadInfo);
                    if (segments != null) {
                        for (DownloadChunk segment : segments) {
                            segment.setParentId(downloadIdToRemove);
                            database.a(segment);
                        }
                    }
                    throw new TaskStopException(decodeLabel("").intern());
                }
            }
        }
    }

    private boolean handleRetryOrFail(DownloadException exception) {
        if (retryCount != null) {
            boolean decrement = true;
            if (retryCount.get() <= 0 || exception != null && exception.getCode() == 1070) {
                if (downloadInfo.isAutoRetry()) {
                    retryCount.set(downloadInfo.getResetRetryCount());
                    downloadInfo.setRemainingBytes(retryCount.get());
                } else {
                    if (exception == null || exception.getCode() != 1011
                            && (exception.getCause() == null || !(exception.getCause() instanceof SSLHandshakeException)) || !downloadInfo.isTemporaryUrl()) {
                        pauseTask(new DownloadException(exception.getCode(), String.format(decodeLabel("").intern(),
                                String.valueOf(retryCount), String.valueOf(downloadInfo.getFirstSegmentSize()), exception.getDetail())));
                        return true;
                    }
                    retryCount.set(downloadInfo.getFirstSegmentSize());
                    downloadInfo.setRemainingBytes(retryCount.get());
                    downloadInfo.setHasFallback(true);
                }
                decrement = false;
            }

            if (state != TaskState2.WAITING && decrement) {
                downloadInfo.setRemainingBytes(retryCount.decrementAndGet());
            }

            return false;
        } else {
            pauseTask(new DownloadException(1043, decodeLabel("").intern() + exception.getDetail()));
            return true;
        }
    }

    @Override
    public boolean hasEnoughSpace(long size) throws DownloadException {

        if (limitOffset > 0L && downloadInfo.getDownloadedBytes() > limitOffset) {
            updateLimitOffset();
        }

        return notifier.a(size);
    }

    private boolean isReadyToResume() {

        if (downloadInfo.isSizeValid()) {
            downloadInfo.setTotalSize(downloadInfo.getDownloadedBytes());
        }

        if (downloadInfo.getDownloadedBytes() <= 0L || !downloadInfo.isForceDownload()
                && (downloadInfo.getTotalSize() <= 0L || downloadInfo.getDownloadedBytes() != downloadInfo.getTotalSize())) {
            downloadInfo.setValidationState(ValidationState.INVALID);
            downloadInfo.resetProgress();
            database.a(downloadInfo);
            database.d(downloadInfo.getDownloadId());
            DownloadUtils.clearTempFile(downloadInfo);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void pauseTask(DownloadException cause) {
        DownloadLogger.info(logTag, decodeLabel("").intern() + cause.getMessage());
        state = TaskState2.FAILED;
        lastException = cause;
        stopChunkTasks();
    }

    private void syncWorkerState() throws DownloadException {
        if (worker != null) {
            if (state == TaskState2.CANCELED) {
                downloadInfo.putStatusValue(-4);
                worker.c();
            } else if (state == TaskState2.PAUSED) {
                downloadInfo.putStatusValue(-2);
                worker.b();
            } else {
                worker.d();
            }
        }
    }

    private void releaseSecondary() {
        if (secondaryConnection != null) {
            secondaryConnection.disconnect();
            secondaryConnection = null;
        }
    }

    private void initRetryCounter() {

        if (downloadInfo == null) {
            return;
        } else {
            int remainingRetries = downloadInfo.getFirstSegmentSize() - downloadInfo.getRemainingBytes();
            if (remainingRetries < 0) {
                remainingRetries = 0;
            }

            if (retryCount == null) {
                retryCount = new AtomicInteger(remainingRetries);
            } else {
                retryCount.set(remainingRetries);
            }
        }
    }

    private com.ss.android.socialbase.downloader.downloader.DownloadSpeedProvider createRateLimiter(DownloadRequest2 request) {
        com.ss.android.socialbase.downloader.downloader.DownloadSpeedProvider reqLimiter = request.getSpeedProvider();
        if (reqLimiter != null) {
            return reqLimiter;
        } else {
            DownloadInfo info = request.getDownloadInfo();
            if (info != null) {
                String userAgent = info.getUserAgent();
                if (!TextUtils.isEmpty(userAgent)) {
                    return new com.ss.android.socialbase.downloader.impls.q(userAgent);
                }
            }

            return com.ss.android.socialbase.downloader.downloader.DownloadManager.F();
        }
    }

    private void releasePrimary() {
        if (activeConnection != null) {
            activeConnection.release();
            activeConnection = null;
        }
    }

    public boolean isRunning() {
        return this.running.get();
    }

    @Override
    public synchronized DownloadChunk getTaskInfo(int bucketIndex) {

        if (downloadInfo.getSegmentCount() < 2) {
            return null;
        } else {
            List<DownloadChunk> segments = database.c(downloadInfo.getDownloadId());
            if (segments != null && !segments.isEmpty()) {

                for (int i = 0; i < segments.size(); ++i) {
                    DownloadChunk segment = segments.get(i);
                    if (segment != null) {
                        DownloadChunk newSegment = splitChunk(segment, bucketIndex);
                        if (newSegment != null) {
                            return newSegment;
                        }
                    }
                }

                return null;
            } else {
                return null;
            }
        }
    }

    public int getId() {
        return downloadInfo != null ? downloadInfo.getDownloadId() : 0;
    }

    public DownloadRequest2 getRequest() {
        return request;
    }

    private void releaseAll() {
        releaseSecondary();
        releasePrimary();
    }

    private DownloadChunk splitChunk(DownloadChunk segment, int bucketIndex) {

        if (!segment.isDownloadable()) {
            return null;
        }

        long totalSize = segment.calculateSize(true);
        DownloadLogger.info(logTag, decodeLabel("").intern() + totalSize + decodeLabel("").intern() + bucketIndex);
        boolean success = false;
        // 分段尚未拆分且剩余大小超过拆分阈值时进行拆分
        if (!segment.isSplit() && totalSize > AppInfo.MIN_SPLIT_BYTES && downloadInfo.isSplitEnabled()) {
            List<DownloadChunk> segments = segment.split(downloadInfo.getSegmentCount(), downloadInfo.getTotalSize());
            if (segments != null) {
                for (DownloadChunk seg : segments) {
                    database.b(seg);
                }
            }
            success = true;
        } else if (segment.isSplit()) {
            success = true;
        }
        if (success && segment.isSplit()) {
            DownloadChunk newSegment = null;
            for (int i = 1; i < segment.getSplitChunks().size(); i++) {
                DownloadChunk tmpSegment = (DownloadChunk) segment.getSplitChunks().get(i);
                if (tmpSegment != null) {
                    DownloadLogger.info(logTag, decodeLabel("").intern() + tmpSegment.getIndex()
                            + decodeLabel("").intern() + tmpSegment.getStart()
                            + decodeLabel("").intern() + tmpSegment.getProgress()
                            + decodeLabel("").intern() + tmpSegment.getState());
                    if (tmpSegment.getIndex() < 0 || (!tmpSegment.isFinished() && !tmpSegment.isPartial())) {
                        newSegment = tmpSegment;
                        break;
                    }
                }
            }
            if (newSegment != null) {
                long segmentStart = segment.getStart();
                DownloadLogger.info(logTag, decodeLabel("").intern() + segment.getIndex()
                        + decodeLabel("").intern() + segmentStart
                        + decodeLabel("").intern() + bucketIndex
                        + decodeLabel("").intern() + newSegment.getIndex());
                database.a(newSegment.getDownloadId(), newSegment.getIndex(), newSegment.getBindIndex(), bucketIndex);
                newSegment.setPriority(bucketIndex);
                newSegment.setRetrying(true);
            }
            return newSegment;
        }

        return null;
    }

    private void createPrimaryConnection(String fromUrl, List<HttpHeader> headers, long segmentId) throws DownloadException, TaskStopException {

        if (downloadInfo.getSegmentCount() == 1) {
            CacheEntry cached = TaskCache.getInstance().takeTask(fromUrl, headers);
            if (cached != null) {
                secondaryConnection = cached;
                downloadInfo.setPreconnectLevel(1);
            }
        }

        if (secondaryConnection != null || secondaryFailed || !downloadInfo.isCancelable()) {
            return;
        }

        try {
            secondaryConnection = com.ss.android.socialbase.downloader.downloader.DownloadManager.a(fromUrl, headers,
                    settings.optInt(decodeLabel("").intern()),
                    settings.optInt(decodeLabel("").intern()) > 0, downloadInfo);
        } catch (Throwable throwable) {
            downloadInfo.setError(DownloadUtils.getThrowableText(throwable));
        }
    }

    private boolean handleStateChange() {
        TrafficMonitor.getInstance().stop();
        if (state == TaskState2.FAILED) {
            notifier.a(lastException);
        } else if (state == TaskState2.CANCELED) {
            notifier.c();
        } else if (state == TaskState2.PAUSED) {
            notifier.d();
        } else if (state == TaskState2.URL_SWITCH) {
            try {
                notifier.g();
            } catch (DownloadException exception) {
                notifier.a(exception);
            }
        } else if (state == TaskState2.URL_ERROR) {
            try {
                notifier.a(errorMessage);
            } catch (DownloadException exception) {
                notifier.a(exception);
            }
        } else if (state == TaskState2.STOPPED_WITH_ERROR) {
            notifier.a(lastException, false);
            return false;
        } else if (state == TaskState2.PENDING_CONFIRM) {
            return true;
        } else if (state == TaskState2.WAITING && !isSingleChunkComplete()) {
            DownloadLogger.info(logTag, decodeLabel("").intern());
            scheduleAlarm();
            return state == TaskState2.WAITING;
        } else {
            try {
                if (!isReadyToResume()) {
                    return false;
                }
                notifier.f();
                com.ss.android.socialbase.downloader.impls.DownloadRetryScheduler.a().d();
            } catch (Throwable e) {
                pauseTask(new DownloadException(1008, DownloadUtils.getErrorMessage(e, decodeLabel("").intern())));
            }
        }
        return true;
    }

    private void scheduleAlarm() {

        long delay = getRetryDelay();
        boolean scheduled = false;

        try {

            Intent newIntent = new Intent(decodeLabel("").intern());
            newIntent.putExtra(decodeLabel("").intern(), downloadInfo.getDownloadId());
            newIntent.setClass(com.ss.android.socialbase.downloader.downloader.DownloadManager.G(), DownloadHandleService.class);

            if (Build.VERSION.SDK_INT >= 19) {
                alarmManager.setExact(2, SystemClock.elapsedRealtime() + delay,
                        PendingIntent.getService(com.ss.android.socialbase.downloader.downloader.DownloadManager.G(), downloadInfo.getDownloadId(), newIntent, 1073741824));
            } else {
                alarmManager.set(2, SystemClock.elapsedRealtime() + delay,
                        PendingIntent.getService(com.ss.android.socialbase.downloader.downloader.DownloadManager.G(), downloadInfo.getDownloadId(), newIntent, 1073741824));
            }
            scheduled = true;
        } catch (Throwable e) {
            if (e instanceof NoSuchMethodError) {
                try {
                    Intent fallbackIntent = new Intent(decodeLabel("").intern());
                    fallbackIntent.setClass(com.ss.android.socialbase.downloader.downloader.DownloadManager.G(), DownloadHandleService.class);
                    fallbackIntent.putExtra(decodeLabel("").intern(), downloadInfo.getDownloadId());
                    alarmManager.set(2, SystemClock.elapsedRealtime() + delay,
                            PendingIntent.getService(com.ss.android.socialbase.downloader.downloader.DownloadManager.G(), downloadInfo.getDownloadId(), fallbackIntent, 1073741824));
                    scheduled = true;
                } catch (Throwable ignored) {
                }
            }
        }

        if (!scheduled) {
            state = TaskState2.IDLE;
            return;
        }
        state = TaskState2.WAITING;
        downloadInfo.setScheduleStatus(ScheduleStatus.SCHEDULED);
        database.a(downloadInfo);
    }

    @Override
    public void updateTaskFlag(DownloadException baseException, boolean cancel) {
        DownloadLogger.info(logTag, decodeLabel("").intern());
        state = TaskState2.STOPPED_WITH_ERROR;
        lastException = baseException;
        stopChunkTasks();
        cancel = cancel ? !handleRetryOrFail(baseException) : true;
        if (cancel) {
            resetDownloadData();
        }
    }

    private void notifyMonitor() {
        if (shouldStop()) {
            return;
        }
        com.ss.android.socialbase.downloader.impls.AbstractTaskCache dispatcher = com.ss.android.socialbase.downloader.downloader.DownloadManager.x();
        if (dispatcher != null) {
            dispatcher.l(downloadInfo.getDownloadId());
        }
    }

    private void stopChunkTasks() {
        try {
            for (ChunkTask task : (ArrayList<ChunkTask>) chunkTasks.clone()) {
                if (task != null) {
                    task.cancel();
                }
            }
        } catch (Throwable e) {
            DownloadLogger.debug(logTag, decodeLabel("").intern() + e.toString());
        }
    }

    private void applyUrls(List<String> paths) {
        if (paths != null && !paths.isEmpty()) {
            downloadInfo.markNonEmpty(paths, state == TaskState2.PENDING_CONFIRM);
            com.ss.android.socialbase.downloader.impls.AbstractTaskCache dispatcher = com.ss.android.socialbase.downloader.downloader.DownloadManager.x();
            if (dispatcher != null) {
                dispatcher.l(downloadInfo.getDownloadId());
            }
        }
    }

    private void connectWithFallback(String fromUrl, List<HttpHeader> headers, long segmentId) throws DownloadException, TaskStopException {
        createPrimaryConnection(fromUrl, headers, segmentId);
        if (secondaryConnection != null) {
            try {
                handleResponse(secondaryConnection, segmentId);
            } catch (Throwable e) {
                secondaryFailed = true;
            }
        }

        if (secondaryConnection == null || secondaryFailed) {
            createConnection(fromUrl, headers);
            handleResponse(activeConnection, segmentId);
        }
    }

    private long getRetryDelay() {
        return rateLimiter.a(downloadInfo.getRetryCount(), downloadInfo.getSegmentSize());
    }

    private boolean isStopped() {
        return state == TaskState2.CANCELED || state == TaskState2.PAUSED;
    }

    @Override
    public void stopTask(DownloadException cause) {
        if (downloadInfo != null) {
            downloadInfo.setPaused(true);
        }

        updateTaskFlag(cause, false);
    }

    public void updateProgress(long chunkOffset) {
        if (activeConnection == null) {
            return;
        }
        if (activeConnection instanceof CallbackHolder) {
            try {
                ((CallbackHolder) activeConnection).onProgress(chunkOffset);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setTaskHandler(ChunkTask chunkTask) {
        if (!singleChunk) {
            synchronized (this) {
                chunkTasks.remove(chunkTask);
            }
        }
    }

    public Future getFuture() {
        return this.workFuture;
    }

    public void setFuture(Future future) {
        this.workFuture = future;
    }

    private boolean isSingleChunkComplete() {

        if (downloadInfo.getSegmentCount() <= 1) {
            return downloadInfo.getDownloadedBytes() > 0L && downloadInfo.getDownloadedBytes() == downloadInfo.getTotalSize();
        } else {
            List<DownloadChunk> segments = database.c(downloadInfo.getDownloadId());

            if (segments != null && segments.size() > 1) {
                for (DownloadChunk segment : segments) {
                    if (segment == null || !segment.isFinished()) {
                        return false;
                    }
                }
                return true;
            } else {
                return false;
            }
        }
    }

    private void runChunkTasks(List<DownloadChunk> segments, long totalSize) throws DownloadException {
        for (DownloadChunk segment : segments) {
            if (segment != null) {
                // 解析每块的下载大小
                long chunkSize;
                if (segment.getEnd() == 0L) {
                    chunkSize = totalSize - segment.getStart();
                } else {
                    chunkSize = segment.getEnd() - segment.getStart() + 1L;
                }

                if (chunkSize > 0L) {
                    segment.setLength(chunkSize);
                    if (downloadInfo.isAllowMobile() && activeConnection != null && (!downloadInfo.isCancelable() || secondaryFailed)) {
                        if (segment.getIndex() == 0) {
                            ChunkTask chunkTask = new ChunkTask(segment, request, activeConnection, this);
                            chunkTasks.add(chunkTask);
                        } else if (segment.getIndex() > 0) {
                            ChunkTask chunkTask = new ChunkTask(segment, request, this);
                            chunkTasks.add(chunkTask);
                        }
                    } else {
                        // 为每个分段开启下载任务
                        ChunkTask chunkTask = new ChunkTask(segment, request, this);
                        chunkTasks.add(chunkTask);
                    }
                }
            }
        }

        if (FeatureFlags.isEnabled(64)) {
            List<Runnable> taskList = new ArrayList<Runnable>(chunkTasks.size());
            for (ChunkTask chunkTask : chunkTasks) {
                if (state == TaskState2.CANCELED) {
                    chunkTask.cancel();
                } else if (state == TaskState2.PAUSED) {
                    chunkTask.pause();
                } else {
                    taskList.add(chunkTask);
                }
            }

            // 第一个任务在当前线程执行，其余提交到线程池
            Runnable taskRunnable = taskList.remove(0);

            try {
                List<Future> futureTasks = com.ss.android.socialbase.downloader.impls.DownloadQueueManager.d(taskList);

                while (taskRunnable != null) {
                    if (shouldStop()) {
                        return;
                    }

                    try {
                        taskRunnable.run();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    taskRunnable = com.ss.android.socialbase.downloader.impls.DownloadQueueManager.e(futureTasks);
                }

                if (futureTasks != null && !futureTasks.isEmpty()) {
                    for (Future futureTask : futureTasks) {
                        if (futureTask != null && !futureTask.isDone()) {
                            try {
                                futureTask.get();
                            } catch (Throwable e) {
                            }
                        }
                    }
                }
            } catch (Throwable e) {
            }
        } else {
            List<Callable<Object>> taskList = new ArrayList<Callable<Object>>(chunkTasks.size());

            for (ChunkTask chunkTask : chunkTasks) {
                if (state == TaskState2.CANCELED) {
                    chunkTask.cancel();
                } else if (state == TaskState2.PAUSED) {
                    chunkTask.pause();
                } else {
                    taskList.add(Executors.callable(chunkTask));
                }
            }

            if (shouldStop()) {
                return;
            }

            try {
                com.ss.android.socialbase.downloader.impls.DownloadQueueManager.c(taskList);
            } catch (InterruptedException e) {
                throw new DownloadException(1020, e);
            }
        }

    }

    @Override
    public DownloadRequest createRequestWithInfo(DownloadChunk chunk, DownloadException error, long bytes) {
        if (isStopped()) {
            return DownloadRequest.ABORT;
        }
        if (error != null && (error.getCode() == 1047 || DownloadUtils.isInsufficientSpaceError(error))) {
            return createRequest(error, bytes);
        }
        this.lastException = error;
        downloadInfo.addDownloadedBytes(-bytes);
        database.a(downloadInfo);
        if (handleRetryOrFail(error)) {
            return DownloadRequest.ABORT;
        }
        notifier.a(chunk, error, state == TaskState2.WAITING);
        if (state != TaskState2.WAITING && downloadInfo.isAutoUpdate()) {
            long delay = getRetryDelay();
            if (delay > 0L) {
                DownloadLogger.debug(logTag, decodeLabel("").intern() + delay);
                try {
                    Thread.sleep(delay);
                } catch (Throwable e) {
                    DownloadLogger.warn(logTag, decodeLabel("").intern() + e.getMessage());
                }
            }
        }
        return DownloadRequest.CONTINUE;
    }

    @Override
    public DownloadRequest createRequest(DownloadException error, long bytes) {
        this.lastException = error;
        this.downloadInfo.addDownloadedBytes(-bytes);
        this.database.a(this.downloadInfo);
        if (this.isStopped()) {
            return DownloadRequest.ABORT;
        }
        boolean shouldRetry;
        if (error != null && error.getCode() == 1047) {
            if (this.permissionChecker == null || this.downloadInfo.isForbiddenHandled()) {
                if (this.handleRetryOrFail(error)) {
                    return DownloadRequest.ABORT;
                }
                shouldRetry = false;
            } else {
                NonEmptyTracker tracker = new NonEmptyTracker() {
                    @Override
                    public void markNonEmpty(List<String> paths) {
                        super.markNonEmpty(paths);
                        applyUrls(paths);
                    }
                };
                boolean checked = this.permissionChecker.check(tracker);
                this.downloadInfo.markCompleted();
                if (!checked) {
                    shouldRetry = false;
                } else {
                    if (!tracker.isNonEmpty()) {
                        this.stopChunkTasks();
                        this.notifier.h();
                        this.state = TaskState2.PENDING_CONFIRM;
                        return DownloadRequest.ABORT;
                    }
                    shouldRetry = true;
                }
            }
        } else if (!DownloadUtils.isInsufficientSpaceError(error)) {
            if (this.handleRetryOrFail(error)) {
                return DownloadRequest.ABORT;
            }
            shouldRetry = false;
        } else {
            if (this.quotaChecker == null) {
                this.pauseTask(error);
                return DownloadRequest.ABORT;
            }
            final AtomicBoolean hasProceeded = new AtomicBoolean(false);
            ConfirmCallback callback = new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    synchronized (DownloadTask.this) {
                        hasProceeded.set(true);
                        DownloadTask.this.notifyMonitor();
                    }
                }
            };
            long available;
            long required;
            if (error instanceof InsufficientSpaceException) {
                InsufficientSpaceException spaceException = (InsufficientSpaceException) error;
                available = spaceException.getAvailable();
                required = spaceException.getRequired();
            } else {
                required = this.downloadInfo.getTotalSize();
                available = -1L;
            }
            synchronized (this) {
                if (!this.quotaChecker.check(available, required, callback)) {
                    if (this.state == TaskState2.PENDING_CONFIRM) {
                        return DownloadRequest.ABORT;
                    }

                    this.pauseTask(error);
                    return DownloadRequest.ABORT;
                }

                if (!SettingsProvider.getInstance(this.downloadInfo.getDownloadId()).getBoolean(decodeLabel("").intern(), false)) {
                    isReadyToResume();
                }

                if (!hasProceeded.get()) {
                    if (this.state != TaskState2.PENDING_CONFIRM) {
                        this.state = TaskState2.PENDING_CONFIRM;
                        this.stopChunkTasks();
                        this.notifier.h();
                    }

                    return DownloadRequest.ABORT;
                }
            }

            if (this.handleRetryOrFail(error)) {
                return DownloadRequest.ABORT;
            }
            shouldRetry = true;
        }

        if (!shouldRetry && this.shouldScheduleAlarm()) {
            this.stopChunkTasks();
        }

        this.notifier.a(error, this.state == TaskState2.WAITING);
        return this.state == TaskState2.WAITING ? DownloadRequest.ABORT : DownloadRequest.CONTINUE;
    }

    private DownloadChunk createSingleChunk(long offset) {
        return (new DownloadChunk.Builder(this.downloadInfo.getDownloadId())).index(-1).start(0L).current(offset).cached(offset).end(0L).size(this.downloadInfo.getTotalSize() - offset).build();
    }

    private int resolveThreadCount(long totalSize, List<DownloadChunk> segments) {
        int threadCount;
        if (this.isMultiChunkEnabled()) {
            if (this.hasExistingChunks) {
                if (segments != null) {
                    threadCount = segments.size();
                } else {
                    threadCount = this.downloadInfo.getSegmentCount();
                }
            } else {
                int chunkCount;
                if (this.primarySizeCalc != null) {
                    chunkCount = this.primarySizeCalc.a(totalSize);
                } else {
                    chunkCount = this.fallbackSizeCalc.a(totalSize);
                }

                NetworkType networkType = NetworkManager.getInstance().getCurrentType();
                DownloadLogger.info(logTag, String.format(decodeLabel("").intern(), networkType.name()));
                this.downloadInfo.setPathSuffix(networkType.name());
                if (this.primarySelector != null) {
                    threadCount = this.primarySelector.a(chunkCount, networkType);
                } else {
                    threadCount = this.fallbackSelector.a(chunkCount, networkType);
                }
            }

            if (threadCount <= 0) {
                threadCount = 1;
            }
        } else {
            threadCount = 1;
        }

        if (DownloadLogger.isDebugEnabled()) {
            DownloadLogger.info(logTag, String.format(decodeLabel("").intern(), String.valueOf(threadCount), downloadInfo.getFileName(), String.valueOf(totalSize)));
        }

        return threadCount;
    }

    private void checkDirectory() throws DownloadException {

        if (TextUtils.isEmpty(downloadInfo.getSaveDir())) {
            throw new DownloadException(1028, decodeLabel("").intern());
        } else if (TextUtils.isEmpty(downloadInfo.getFileName())) {
            throw new DownloadException(1029, decodeLabel("").intern());
        } else {
            File targetDir = new File(downloadInfo.getSaveDir());
            if (!targetDir.exists()) {
                if (!targetDir.mkdirs()) {
                    throw new DownloadException(1030, decodeLabel("").intern());
                }
            } else if (!targetDir.isDirectory()) {
                throw new DownloadException(1031, decodeLabel("").intern());
            }
        }
    }

    private boolean shouldScheduleAlarm() {
        if (state != TaskState2.WAITING && alarmManager != null && downloadInfo.isAutoUpdate() && getRetryDelay() > 0L) {
            state = TaskState2.WAITING;
            return true;
        } else {
            return false;
        }
    }

    private class TaskStopException extends Throwable {
        private String reason;

        public TaskStopException(String localizedMessage) {
            super(localizedMessage);
            reason = localizedMessage;
        }

        public String getReason() {
            return reason;
        }
    }

    private static String decodeLabel(String encoded) {
        StringBuilder out = new StringBuilder();
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    out.append((char) (chars[i] ^ 0x53d7c));
                    break;
                case 1:
                    out.append((char) (chars[i] ^ 0x59fbe640));
                    break;
                case 2:
                    out.append((char) (chars[i] ^ 0x1506b97a));
                    break;
                default:
                    out.append((char) ~chars[i]);
                    break;
            }
        }
        return out.toString();
    }

}
