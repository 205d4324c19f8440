/*
 * Runs one download from preparation to completion. run calls runTask, which repeats downloadLoop;
 * each pass loads the stored record, checks the directory, duplicate tasks and permissions, then
 * probes the server through connectWithFallback and handleResponse. It then preallocates the
 * target file and picks a thread count, and either hands one chunk to a SegmentDownloader or
 * splits the range into ChunkTask workers. Workers report back through hasEnoughSpace,
 * createRequest, createRequestWithInfo, pauseTask and updateTaskFlag, which write the shared
 * state, lastException and retryCount fields. finishTask then turns the final state into a
 * notifier call, an alarm retry or a restart, and pause and cancel may change state from other
 * threads at any time.
 */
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

/**
 * Serves both as the Runnable that an executor runs and as the DownloadService2 callback target
 * passed to its SegmentDownloader and ChunkTask workers, so most public methods are called from
 * worker threads while downloadLoop runs.
 */
public class DownloadTask implements DownloadService2, Runnable {

    /**
     * Tag passed to every DownloadLogger call in this class; it is assigned once in the static
     * block below.
     */
    private static final String logTag;

    static {
        logTag = "";
    }

    /**
     * Source of the download record, calculators, checkers and listeners; when it is null the
     * constructor skips them all, leaves downloadInfo null and uses the default settings.
     */
    private final DownloadRequest2 request;
    // 下载信息
    private DownloadInfo downloadInfo;

    private String errorMessage;
    /**
     * The primary calculator and selector come from the request and may be null; the fallback pair
     * comes from DownloadManager and is used by resolveThreadCount only when the primary one is
     * null.
     */
    private com.ss.android.socialbase.downloader.downloader.ProgressCalculator primarySizeCalc;
    private final com.ss.android.socialbase.downloader.downloader.ProgressCalculator fallbackSizeCalc;
    private com.ss.android.socialbase.downloader.downloader.DownloadInterceptor primarySelector;
    private final com.ss.android.socialbase.downloader.downloader.DownloadInterceptor fallbackSelector;
    private long startTime;

    /**
     * Volatile because pause and cancel read it from caller threads while downloadLoop assigns it
     * in startWorker; a non-null worker means pause and cancel are forwarded to it instead of
     * finishing the task directly.
     */
    private volatile com.ss.android.socialbase.downloader.downloader.SegmentDownloader worker;
    /**
     * Receives every outward notification (connect, progress, retry, error, finish), so state
     * transitions reach listeners only through this object.
     */
    private final com.ss.android.socialbase.downloader.downloader.DownloadTaskRunner notifier;

    /**
     * Supplies the delay before a retry from the total and current retry counts; built by
     * createRetryDelayPolicy and read by getRetryDelay.
     */
    private com.ss.android.socialbase.downloader.downloader.DownloadSpeedProvider retryDelayPolicy;

    /**
     * Persistent store for the download record and its segments; it is shared with other tasks, so
     * records inserted or removed here are visible to them.
     */
    private final com.ss.android.socialbase.downloader.downloader.DownloadInfoStore database;

    /**
     * Starts true and is cleared only by finishTask when the task ends without a restart;
     * isRunning exposes it.
     */
    private final AtomicBoolean running;
    private Future workFuture;
    /**
     * Filled by runChunkTasks and shrunk by setTaskHandler as workers finish; pause and
     * stopChunkTasks iterate over a clone so removals during iteration do not fail the loop.
     */
    private final ArrayList<ChunkTask> chunkTasks = new ArrayList<ChunkTask>();

    /**
     * Makes isTaskRunnable delete the partial files at most once per task in single-chunk mode.
     */
    private volatile boolean dataFlushed = false;
    /**
     * The full download connection; it is reused by the single worker or by chunk 0, and released
     * by releasePrimary.
     */
    private StreamResponse activeConnection;
    /**
     * Retries left on the current URL, computed by initRetryCounter as retry count minus current
     * retry time, clamped at zero; it is null only when the record was null at construction.
     */
    private AtomicInteger retryCount;
    private volatile DownloadException lastException;
    private AlarmManager alarmManager;
    private final SettingsProvider settings;
    private PermissionChecker permissionChecker;
    /**
     * Set by handleResponse to true when the response length is unknown or missing; while true,
     * computeExpectedSize returns -1 and isMultiChunkEnabled refuses to split.
     */
    private boolean hasContentLength;
    /**
     * True when refreshChunkState finds bytes already on disk; it then selects resuming from the
     * file length and reusing the stored segments instead of splitting anew.
     */
    private boolean hasExistingChunks;
    /**
     * Downloaded-byte position beyond which hasEnoughSpace re-measures free space; 0 means no
     * limit is in force.
     */
    private long limitOffset;
    /**
     * Connection opened by createPrimaryConnection or taken from TaskCache; when its response
     * parses, no full connection is opened during the probe.
     */
    private BaseResponse secondaryConnection;
    private QuotaChecker quotaChecker;
    /**
     * Both are set from the response status by handleResponse; a response that is neither partial
     * nor successful fails the attempt.
     */
    private boolean supportsRange;
    private boolean isRetryable;
    /**
     * Written by pause, cancel and worker callbacks on other threads, hence volatile; finishTask
     * and handleStateChange turn the final value into a notifier call.
     */
    private volatile TaskState2 state = TaskState2.IDLE;
    /**
     * Number of extra downloadLoop passes runTask allows after finishTask asks for a restart;
     * decremented once per pass.
     */
    private volatile int retryLimit = 5;
    /**
     * Set by finishTask when handleStateChange returns false without throwing, and read by runTask
     * to decide on another pass; downloadLoop clears it after its first steps.
     */
    private boolean shouldRestart = false;
    private boolean singleChunk;
    /**
     * Once the probe response fails to parse, later passes skip the probe and runChunkTasks may
     * hand activeConnection to chunk 0.
     */
    private boolean secondaryFailed = false;

    /**
     * handler is given only to the notifier; the settings are looked up per download id so
     * per-task overrides apply.
     */
    public DownloadTask(DownloadRequest2 info, Handler handler) {
        request = info;
        if (info != null) {
            downloadInfo = info.getDownloadInfo();
            primarySizeCalc = info.getProgressCalculator();
            primarySelector = info.getInterceptor();
            permissionChecker = info.getPermissionChecker();
            quotaChecker = info.getQuotaChecker();
            // Resolved once here, so a delay string in the record is parsed only at construction.
            retryDelayPolicy = createRetryDelayPolicy(info);
            settings = SettingsProvider.get(downloadInfo.getId());
        } else {
            settings = SettingsProvider.getDefault();
        }
        // Seeds retryCount from the record before any callback can read it; loadDownloadInfo
        // recomputes it after merging the stored record.
        initRetryCounter();
        database = com.ss.android.socialbase.downloader.downloader.DownloadManager.getDownloadInfoManager();
        fallbackSizeCalc = com.ss.android.socialbase.downloader.downloader.DownloadManager.getDownloadDelegate();
        fallbackSelector = com.ss.android.socialbase.downloader.downloader.DownloadManager.getDownloadStorage();
        notifier = new com.ss.android.socialbase.downloader.downloader.DownloadTaskRunner(info, handler);
        alarmManager = com.ss.android.socialbase.downloader.downloader.DownloadManager.getAlarmManager();
        running = new AtomicBoolean(true);
    }

    /**
     * Records when the task was queued so runTask can add the waiting time to the record as
     * prepare time before the notifier is started.
     */
    public void start() {
        startTime = System.currentTimeMillis();
        notifier.start();
    }

    /**
     * Splitting is allowed only with range support and a known length, when the download is not
     * marked chunk-downgraded, and either nothing is on disk or the stored record already had more
     * than one chunk. A fresh download with range support is eligible; a resume whose record had
     * one chunk is not.
     */
    private boolean isMultiChunkEnabled() {
        return downloadInfo != null && (!hasExistingChunks || downloadInfo.getChunkCount() > 1) && !downloadInfo.isChunkDowngraded() && supportsRange && !hasContentLength;
    }

    /**
     * 下载
     */
    @Override
    public void run() {
        // The whole task is bracketed by two DownloadManager notifications carrying the same code,
        // and the second runs however runTask returns.
        com.ss.android.socialbase.downloader.downloader.DownloadManager.notifyProgress(request, 3);
        runTask();
        com.ss.android.socialbase.downloader.downloader.DownloadManager.notifyFailed(request, 3);
    }

    /**
     * Status 1 or a pending retry lets the download start. Status -2 and -4, which syncWorkerState
     * sets on pause and cancel, stop it quietly; any other status fails the task through pauseTask
     * with error 1000 carrying the status value.
     */
    private boolean canStartDownload() {
        int statusValue = downloadInfo.getStatus();

        if (statusValue != 1 && !downloadInfo.hasPendingRetry()) {
            if (statusValue != -2 && statusValue != -4) {
                pauseTask(new DownloadException(1000, decodeLabel("").intern() + statusValue));
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Builds the request headers from the record's headers, its MIME value and the first segment,
     * whose current offset decides where the request resumes.
     */
    private List<HttpHeader> buildChunkRecords(DownloadChunk firstSegment) {
        return DownloadUtils2.addChunkHeaders(downloadInfo.getHeaders(), downloadInfo.getMimeType(), firstSegment);
    }

    /**
     * A name is derived from the response and URL only when the record has none; otherwise the
     * method returns an empty string and the stored name is kept.
     */
    private String resolveFileName(BaseResponse response) {

        String fileName = "";
        if (TextUtils.isEmpty(downloadInfo.getName())) {
            fileName = DownloadUtils2.getFileNameFromResponse(response, downloadInfo.getUrl());
        }

        return fileName;
    }

    /**
     * Returns -1 while the length is unknown. Otherwise, if the header looked up here is present
     * and flag 2 is set, its trailing number is the total; if not, the total is the resume offset
     * plus the body length, so resuming at 4,000 with 6,000 bytes left gives 10,000.
     */
    private long computeExpectedSize(BaseResponse response, long startBytes, long contentLength) {
        long totalSize = -1L;
        if (!hasContentLength) {
            String contentRange = DownloadUtils2.getHeaderIgnoreCase(response, decodeLabel("").intern());
            if (!TextUtils.isEmpty(contentRange) && DownloadUtils.hasFlag(2)) {
                totalSize = DownloadUtils2.parseTrailingLong(contentRange);
            } else {
                totalSize = startBytes + contentLength;
            }
        }

        return totalSize;
    }

    /**
     * Restart is required on status 412, on a change between a stored and a reported MIME value
     * when the server answered with success or partial content, or on status 201 or 416 once some
     * bytes were already downloaded.
     */
    private boolean needsRestart(int statusCode, String originalMime, String responseMime) {

        if (statusCode == 412) {
            return true;
        } else if (!TextUtils.isEmpty(originalMime) && !TextUtils.isEmpty(responseMime) && !originalMime.equals(responseMime) && (isRetryable || supportsRange)) {
            return true;
        } else {
            return (statusCode == 201 || statusCode == 416) && downloadInfo.getDownloadedBytes() > 0L;
        }
    }

    /**
     * A resume must use exactly as many stored segments as threads chosen; a mismatch raises 1033
     * rather than running chunk tasks against an inconsistent layout.
     */
    private void validateChunkCount(int threadCount, List<DownloadChunk> chunks) throws DownloadException {

        if (chunks.size() != threadCount) {
            throw new DownloadException(1033, new IllegalArgumentException());
        } else {
            runChunkTasks(chunks, downloadInfo.getTotalBytes());
        }
    }

    /**
     * Copies the HTTP status and its mapped message into the record; a null response, or one whose
     * status cannot be read, stores -1 and an empty message instead.
     */
    @Override
    public void registerProgressListener(BaseResponse response) {
        boolean hasValidCode = false;

        if (response != null) {
            try {
                int httpCode = response.getStatusCode();
                downloadInfo.setAntiHijackErrorCode(httpCode);
                downloadInfo.setETag(StatusCodeMapper.getMessage(httpCode));
                hasValidCode = true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        if (!hasValidCode) {
            downloadInfo.setAntiHijackErrorCode(-1);
            downloadInfo.setETag("");
        }
    }

    /**
     * Discards the record and partial files, resets the record with the given value and stores it
     * again, then throws TaskStopException, which downloadLoop catches to spend a retry and start
     * the next pass from byte 0.
     */
    private void failWithReason(String fileExt, String stopReason) throws TaskStopException {
        database.removeInfo(downloadInfo.getId());
        DownloadUtils2.deleteDownloadFiles(downloadInfo);
        hasExistingChunks = false;
        downloadInfo.resetForRestart(fileExt);
        database.insertInfo(downloadInfo);
        throw new TaskStopException(stopReason);
    }

    /**
     * Returns true when the task is paused or canceled or the record status is -2. If the state
     * itself is not yet a stop state, it is aligned with the record, so a status of -2 becomes
     * PAUSED.
     */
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

    /**
     * Divides the total evenly and gives the remainder to the last segment. For 10,000 bytes in 3
     * segments the size is 3,333, giving 0–3,332, 3,333–6,665 and a last segment from 6,666 whose
     * end of 0 means the end of the file.
     */
    private void splitIntoChunks(long expectedSize, int segmentCount) throws DownloadException {
        long segmentSize = expectedSize / segmentCount;
        int downloadId = downloadInfo.getId();
        List<DownloadChunk> chunks = new ArrayList<DownloadChunk>();
        long startOffset = 0L;

        for (int index = 0; index < segmentCount; ++index) {
            // 最后一块的结束位置为0，表示下载到文件末尾
            long endOffset = index == segmentCount - 1 ? 0L : startOffset + segmentSize - 1L;

            // Each segment starts with its current position at its start offset and is stored
            // before any worker runs, so an interrupted split can later be resumed from the
            // database.
            DownloadChunk chunk = new DownloadChunk.Builder(downloadId).index(index).start(startOffset).current(startOffset).end(endOffset).build();
            chunks.add(chunk);
            database.saveSegment(chunk);
            startOffset = startOffset + segmentSize;
        }

        // The new count is written to the record and passed to database.findInfo before the
        // workers start.
        downloadInfo.setChunkCount(segmentCount);
        database.findInfo(downloadId, segmentCount);
        runChunkTasks(chunks, expectedSize);
    }

    @Override
    public boolean isTaskRunnable(DownloadException error) {
        if (!DownloadUtils2.isRetryableError(error)) {
            // Otherwise the task may continue unless the error is a ContentChangedException or all
            // three hold: no retries left, no backup URL, and the error is not a 1011 or SSL
            // handshake failure eligible for an HTTPS-to-HTTP retry.
            return !((retryCount == null || retryCount.get() <= 0) && !downloadInfo.hasNextBackUpUrl()
                    && (error == null || error.getErrorCode() != 1011 && (error.getCause() == null || !(error.getCause() instanceof SSLHandshakeException))
                    || !downloadInfo.canHttpsToHttpRetry())
                    || error instanceof ContentChangedException);
        } else {
            if (singleChunk && !dataFlushed) {
                DownloadUtils2.deleteDownloadFiles(downloadInfo);
                dataFlushed = true;
            }
            return true;
        }
    }

    /**
     * Opens the full connection only once per pass. A single-chunk download may take a connection
     * that TaskCache prepared earlier; otherwise requestWithRetry is called with two integer
     * settings. A null result raises 1022.
     */
    private void createConnection(String fromUrl, List<HttpHeader> headers) throws DownloadException, TaskStopException {

        if (activeConnection != null) {
            return;
        }

        CachedStreamResponse preloadedConnection = null;

        // Prepared connections are only consulted for single-chunk downloads, since one prepared
        // connection can serve one range only.
        if (downloadInfo.getChunkCount() == 1) {
            preloadedConnection = TaskCache.getInstance().takeAsyncTask(fromUrl, headers);
        }

        if (preloadedConnection != null) {
            registerProgressListener(activeConnection);
            // Preconnect level 2 records that a prepared full connection was used;
            // createPrimaryConnection uses level 1 for a prepared probe.
            downloadInfo.setPreconnectLevel(2);
            activeConnection = preloadedConnection;
        } else {
            try {
                activeConnection = com.ss.android.socialbase.downloader.downloader.DownloadManager.requestWithRetry(downloadInfo.isFirstDownload(), downloadInfo.getMaxBytes(), fromUrl, headers,
                        settings.getIntOrZero(decodeLabel("").intern()),
                        settings.getIntOrZero(decodeLabel("").intern()) > 0, downloadInfo);
            } catch (DownloadException e) {
                throw e;
            } catch (Throwable e) {
                // Precondition-failed and range-not-satisfiable failures mean the partial data no
                // longer matches the server, so failWithReason wipes it and stops this attempt;
                // other failures are converted to a DownloadException.
                if (DownloadUtils2.isPreconditionFailedError(e)) {
                    failWithReason("", decodeLabel("").intern());
                } else if (DownloadUtils2.isRangeNotSatisfiableError(e)) {
                    failWithReason("", decodeLabel("").intern());
                } else {
                    DownloadUtils2.rethrowAsDownloadException(e, decodeLabel("").intern());
                }
            } finally {
                // Runs even when the request fails, so the record's status fields always reflect
                // the last attempt, with -1 when there is no connection.
                registerProgressListener(activeConnection);
            }
        }

        if (activeConnection == null) {
            throw new DownloadException(1022, new IOException(decodeLabel("").intern()));
        }
    }

    /**
     * Preallocates the target file to the full length and checks free space first; unknown lengths
     * skip both. One setting selects a lenient mode that may allocate only part of the file and
     * sets limitOffset so that hasEnoughSpace checks again later.
     */
    private void prepareTargetFile(long totalBytes, String saveDir, String fileName) throws DownloadException {

        if (DownloadUtils2.isUnknownLength(totalBytes)) {
            return;
        }

        ChunkFileWriter fileWriter = DownloadUtils2.createDownloadFile(saveDir, fileName, -1);

        try {
            // requiredSize is what still has to fit: the total minus what is already in the file.
            long existingSize = (new File(saveDir, fileName)).length();
            long requiredSize = totalBytes - existingSize;
            long availableSpace = DownloadUtils2.getAvailableSpace(saveDir);
            SettingsProvider downloadSettings = SettingsProvider.get(downloadInfo.getId());
            boolean mustAllocate;
            long fallbackSize;
            if (downloadSettings.getInt(decodeLabel("").intern(), 0) == 1) {
                // Clears any limit left from an earlier pass before it is recomputed below.
                limitOffset = 0L;
                // A file already at or past the total length gives a non-positive need, so the
                // remainder is taken from the record's downloaded byte count instead.
                if (requiredSize <= 0L) {
                    requiredSize = downloadInfo.getTotalBytes() - downloadInfo.getDownloadedBytes();
                }

                if (availableSpace < requiredSize) {
                    DownloadLogger.warn(logTag, decodeLabel("").intern() + DownloadUtils2.bytesToMegabytes(totalBytes)
                            + decodeLabel("").intern() + DownloadUtils2.bytesToMegabytes(existingSize)
                            + decodeLabel("").intern() + DownloadUtils2.bytesToMegabytes(requiredSize)
                            + decodeLabel("").intern() + DownloadUtils2.bytesToMegabytes(availableSpace) + decodeLabel("").intern());
                    // With no free space at all, a second setting decides between failing with
                    // 1052 and continuing without requiring allocation.
                    if (availableSpace <= 0L) {
                        if (downloadSettings.getInt(decodeLabel("").intern(), 0) != 1) {
                            throw new DownloadException(1052, decodeLabel("").intern()
                                    + (availableSpace == 0L ? decodeLabel("").intern() : decodeLabel("").intern())
                                    + decodeLabel("").intern());
                        }
                        fallbackSize = totalBytes;
                        mustAllocate = false;
                    } else {
                        // Keeps a reserve (100 MB by default) free. For a 500 MB file with 100 MB
                        // existing and 300 MB free, writable space is 200 MB, limitOffset becomes
                        // downloaded plus 200 MB, and fallbackSize becomes 300 MB.
                        int reserveMb = downloadSettings.getInt(decodeLabel("").intern(), 100);
                        if (reserveMb > 0) {
                            long writableSpace = availableSpace - reserveMb * 1048576L;
                            DownloadLogger.warn(logTag, decodeLabel("").intern() + reserveMb
                                    + decodeLabel("").intern() + DownloadUtils2.bytesToMegabytes(writableSpace) + decodeLabel("").intern());
                            // The reserve alone uses up all free space, so the caller gets the
                            // available and required sizes through InsufficientSpaceException.
                            if (writableSpace <= 0L) {
                                throw new InsufficientSpaceException(availableSpace, requiredSize);
                            }

                            limitOffset = downloadInfo.getDownloadedBytes() + writableSpace;
                            availableSpace = writableSpace;
                        }

                        // fallbackSize is the largest length the file can reach with the space at
                        // hand, capped at the total.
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
                // Strict mode: any shortfall fails at once, either as 1052 with no space or as
                // InsufficientSpaceException.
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

            // Tries to reserve the full length first; failure here is not final.
            try {
                fileWriter.setLength(totalBytes);
            } catch (Throwable error) {
                DownloadLogger.error(logTag, decodeLabel("").intern() + error + decodeLabel("").intern() + mustAllocate);
                // 整体预分配失败时尝试按可用空间分配
                if (fallbackSize < totalBytes && fallbackSize > 0L && fallbackSize > existingSize) {
                    // Retries with the smaller fallbackSize only when it is positive, below the
                    // total and above the current file size; a failure of this retry, or a
                    // full-length failure without such a fallback, aborts with 1040 only when
                    // allocation is mandatory.
                    try {
                        fileWriter.setLength(fallbackSize);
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
            // The writer is closed even when a space check throws, since it was opened before the
            // checks.
            DownloadUtils2.closeQuietly(new Closeable[]{fileWriter});
        }
    }

    /**
     * Called from hasEnoughSpace once downloading passes limitOffset. It re-measures free space
     * and either sets a new limit or throws. With 150 MB free, 400 MB left and a 100 MB reserve,
     * the limit becomes downloaded plus 51 MB, one megabyte more than the writable space.
     */
    private void updateLimitOffset() throws DownloadException {
        long freeSpace = 0L;

        try {
            // A failed measurement leaves freeSpace at 0, which clears the limit below instead of
            // failing.
            freeSpace = DownloadUtils2.getAvailableSpace(downloadInfo.getSavePath());
        } catch (DownloadException e) {
        }

        DownloadLogger.debug(logTag, decodeLabel("").intern() + DownloadUtils2.bytesToMegabytes(freeSpace) + decodeLabel("").intern());
        if (freeSpace > 0L) {
            long requiredSize = downloadInfo.getTotalBytes() - downloadInfo.getDownloadedBytes();
            if (freeSpace < requiredSize) {
                int reserveMb = SettingsProvider.get(downloadInfo.getId()).getInt(decodeLabel("").intern(), 100);
                if (reserveMb > 0) {
                    long writableSpace = freeSpace - reserveMb * 1048576L;
                    DownloadLogger.debug(logTag, decodeLabel("").intern() + reserveMb + decodeLabel("").intern() + DownloadUtils2.bytesToMegabytes(writableSpace) + decodeLabel("").intern());
                    if (writableSpace <= 0L) {
                        // The limit is cleared before throwing so that a resumed download does not
                        // keep an out-of-date position.
                        limitOffset = 0L;
                        throw new InsufficientSpaceException(freeSpace, requiredSize);
                    }

                    limitOffset = downloadInfo.getDownloadedBytes() + (writableSpace + 1048576L);
                    return;
                }
            }
        }

        // Reached when enough space exists, space is unknown or no reserve is set; the limit is
        // then removed.
        limitOffset = 0L;
    }

    /**
     * Single-chunk path: the chunk's length is set to what remains after its start offset, the
     * record is set to one chunk, and syncWorkerState applies any pause or cancel that arrived
     * before the worker existed.
     */
    private void startWorker(DownloadChunk actionIdle, String savePath, StreamResponse totalSize) throws DownloadException {
        actionIdle.setContentLength(downloadInfo.getTotalBytes() - actionIdle.getStartOffset());
        downloadInfo.setChunkCount(1);
        database.findInfo(downloadInfo.getId(), 1);
        worker = new com.ss.android.socialbase.downloader.downloader.SegmentDownloader(downloadInfo, savePath, totalSize, actionIdle, this);
        syncWorkerState();
    }

    /**
     * Fails with ContentChangedException 1019 when a resumable download lacks the permission
     * checked here, and with separate exceptions when the network is not allowed for the download
     * or for resuming.
     */
    private void checkPermissions() throws ContentChangedException {
        if (downloadInfo.isResumable() && !DownloadUtils2.hasPermission(com.ss.android.socialbase.downloader.downloader.DownloadManager.getAppContext(), decodeLabel("").intern())) {

            Object[] formatArgs = new Object[]{decodeLabel("").intern()};
            String permission = String.format(decodeLabel("").intern(), formatArgs);
            throw new ContentChangedException(1019, permission);
        } else if (!downloadInfo.isNetworkAllowed()) {
            throw new PermissionDeniedException();
        } else if (!downloadInfo.isNetworkAllowedForResume()) {
            throw new UnsupportedConfigException();
        }
    }

    /**
     * reschedule is taken before handleStateChange, which may change state. A false result without
     * an exception requests another runTask pass and leaves the task running; any other outcome
     * ends the task, and the dispatcher is told unless the task was paused or canceled.
     */
    private void finishTask() {
        boolean reschedule = this.state != TaskState2.PAUSED && this.state != TaskState2.CANCELED;
        boolean failedFlag;
        boolean didScheduleTake = false;

        try {
            failedFlag = this.handleStateChange();
        } catch (Exception e) {
            // An exception from handleStateChange is itself reported to the notifier, as 1046 when
            // it is not a DownloadException, and then treated as the end of the task.
            if (e instanceof DownloadException) {
                this.notifier.handleError((DownloadException) e);
            } else {
                this.notifier.handleError(new DownloadException(1046, e));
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
                    com.ss.android.socialbase.downloader.impls.AbstractTaskCache dispatcher = com.ss.android.socialbase.downloader.downloader.DownloadManager.getDownloadDbHelper();
                    if (dispatcher != null) {
                        dispatcher.onTaskFinished(this);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    // A failing dispatcher is reported as statistic 1014 and does not change the
                    // task's outcome.
                    StatReporter.sendTaskStat(this.request.getFileCheckListener(), this.downloadInfo,
                            new DownloadException(1014, DownloadUtils2.appendErrorMessage(e, decodeLabel("").intern())),
                            this.downloadInfo != null ? this.downloadInfo.getStatus() : 0);
                }
            }
        }

    }

    /**
     * Parses the probe or full response in a fixed order: the MIME value, range support, restart
     * conditions, the status check, the length, the expected-size check, and finally
     * notifier.onConnected. Anything that is not a DownloadException or TaskStopException is
     * converted to a DownloadException.
     */
    private void handleResponse(BaseResponse response, long startBytes) throws DownloadException, TaskStopException {
        if (response == null) {
            return;
        }

        try {
            int code = response.getStatusCode();
            String contentRange = response.getHeader(decodeLabel("").intern());
            String fileExt = response.getHeader(decodeLabel("").intern());
            if (TextUtils.isEmpty(this.downloadInfo.getMimeType()) && !TextUtils.isEmpty(fileExt)) {
                this.downloadInfo.setMimeType(fileExt);
            }

            // These flags drive both the restart decision below and isMultiChunkEnabled later in
            // the pass.
            this.supportsRange = DownloadUtils2.isPartialResponse(code, contentRange);
            this.isRetryable = DownloadUtils2.isSuccessStatus(code);
            this.downloadInfo.setSupportPartial(this.supportsRange);
            String originalMime = this.downloadInfo.getMimeType();
            String responseMime = response.getHeader(decodeLabel("").intern());
            boolean shouldRestart = this.needsRestart(code, originalMime, responseMime);
            if (shouldRestart) {
                // A restart can only be acted on with a full stream response; on a probe response
                // it raises 1002 so that connectWithFallback marks the probe as failed and opens a
                // full connection.
                if (!(response instanceof StreamResponse)) {
                    throw new DownloadHttpException(1002, code, "");
                }

                if (!TextUtils.isEmpty(originalMime) && originalMime.equals(responseMime)) {
                    responseMime = "";
                }

                this.failWithReason(responseMime, decodeLabel("").intern());
            }

            // A response that is neither partial nor successful fails the attempt; 403 gets its
            // own code 1047, which createRequest routes to the permission checker.
            if (!this.supportsRange && !this.isRetryable) {
                if (code == 403) {
                    throw new DownloadException(1047, decodeLabel("").intern());
                }

                throw new DownloadHttpException(1004, code, decodeLabel("").intern() + code);
            }

            // A plain success answer to a request that started past byte 0 means the server
            // ignored the range, so the partial data is discarded and the download restarts.
            if (this.isRetryable && startBytes > 0L) {
                if (!(response instanceof StreamResponse)) {
                    throw new DownloadException(1004, decodeLabel("").intern());
                }

                this.failWithReason("", decodeLabel("").intern());
            }

            long contentLength = DownloadUtils2.getContentLength(response);
            String fileName = this.resolveFileName(response);
            // Flag 8 selects whether an unknown length is judged from the response headers or from
            // the parsed length value.
            if (DownloadUtils.hasFlag(8)) {
                this.hasContentLength = DownloadUtils2.isMissingContentLength(response);
            } else {
                this.hasContentLength = DownloadUtils2.isUnknownLength(contentLength);
            }

            // A known length of zero is accepted only from a stream response; from a probe it
            // fails with 1004.
            if (!this.hasContentLength && contentLength == 0L && !(response instanceof StreamResponse)) {
                throw new DownloadException(1004, "");
            }

            long totalSize = this.computeExpectedSize(response, startBytes, contentLength);
            // Checked before the connected event so that a task paused during the request does not
            // report a new length.
            if (this.shouldStop()) {
                return;
            }

            // When a per-task setting is 1 and the caller gave an expected size, a different
            // server size fails with 1070, which handleRetryOrFail treats as having no retries
            // left on the current URL.
            if (this.downloadInfo.getExpectedSize() > 0L
                    && SettingsProvider.get(this.downloadInfo.getId()).getIntOrZero(decodeLabel("").intern()) == 1
                    && this.downloadInfo.getExpectedSize() != totalSize) {
                throw new DownloadException(1070, decodeLabel("").intern() + this.downloadInfo.getExpectedSize()
                        + decodeLabel("").intern() + totalSize);
            }

            this.notifier.onConnected(totalSize, responseMime, fileName);
        } catch (DownloadException e) {
            throw e;
        } catch (TaskStopException e) {
            throw e;
        } catch (Throwable e) {
            DownloadUtils2.rethrowAsDownloadException(e, decodeLabel("").intern());
        }
    }

    /**
     * state is set first so that running loops see the pause through shouldStop. Without a worker
     * the task releases its connections and finishes right away; chunk tasks are paused in either
     * case.
     */
    public void pause() {
        state = TaskState2.PAUSED;
        if (worker != null) {
            worker.pause();
        } else {
            releaseAll();
            state = TaskState2.PAUSED;
            finishTask();
        }

        try {
            // The list is cloned because chunk tasks remove themselves through setTaskHandler from
            // other threads.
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

    /**
     * Same order as pause, but chunk tasks are canceled through stopChunkTasks instead of paused.
     */
    public void cancel() {
        state = TaskState2.CANCELED;
        if (worker != null) {
            worker.cancel();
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
                downloadInfo.addDownloadPrepareTime(System.currentTimeMillis() - startTime);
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
            notifier.pauseByUser();
            return;
        }

        // 检查是否能够开始下载
        if (!canStartDownload()) {
            // A task that may not start is only reported as a statistic (1003); the notifier is
            // not told of an error.
            final DownloadException exception = new DownloadException(1003, decodeLabel("").intern());
            final int statusCode = downloadInfo != null ? downloadInfo.getStatus() : 0;
            StatReporter.sendTaskStat(request.getFileCheckListener(), downloadInfo, exception, statusCode);
            return;
        }

        // Each pass is a full downloadLoop. finishTask sets shouldRestart when the outcome calls
        // for another try, and up to retryLimit passes (five by default) are spent before the byte
        // counts are checked.
        while (true) {
            // 开始下载
            downloadLoop();
            // 是否需要重新执行下载
            if (!shouldRestart) {
                // No restart was requested, so the outcome has already been delivered by
                // finishTask.
                return;
            }

            if (retryLimit > 0) {
                retryLimit--;
                continue;
            }
            // 已下载的数据量不等于文件总大小
            if (downloadInfo.getDownloadedBytes() != downloadInfo.getTotalBytes()) {
                // Once restarts are used up, a mismatch between downloaded and total bytes fails
                // with 1027; for example 100 of 200 bytes gives 1027.
                DownloadLogger.info(logTag, downloadInfo.getErrorBytesLog());
                notifier.handleError(new ContentChangedException(1027, decodeLabel("").intern() + downloadInfo.getReserveState()));
                return;
            }
            // 已下载的数据量<=0
            if (downloadInfo.getDownloadedBytes() <= 0) {
                // Downloaded and total bytes matched but were zero or less, which fails with 1026.
                DownloadLogger.info(logTag, downloadInfo.getErrorBytesLog());
                notifier.handleError(new ContentChangedException(1026, decodeLabel("").intern() + downloadInfo.getReserveState()));
                return;
            }
            // 文件总大小<=0
            if (downloadInfo.getTotalBytes() <= 0) {
                // A matching but non-positive total leaves the loop and fails with 1044; a
                // matching positive total loops to yet another pass.
                break;
            }
        }
        DownloadLogger.info(logTag, downloadInfo.getErrorBytesLog());
        notifier.handleError(new ContentChangedException(1044, decodeLabel("").intern() + downloadInfo.getReserveState()));
    }

    /**
     * Same wipe as failWithReason but without throwing, and errors are only printed; used after
     * range errors and by updateTaskFlag.
     */
    private void resetDownloadData() {
        try {
            database.removeInfo(downloadInfo.getId());
            DownloadUtils2.deleteDownloadFiles(downloadInfo);
            hasExistingChunks = false;
            downloadInfo.resetForRestart("");
            database.insertInfo(downloadInfo);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void downloadLoop() {
        try {
            // prepareFailed separates a PrepareException, which means the file is already
            // complete, from a normal preparation.
            boolean prepareFailed = false;
            // Each pass starts from IDLE, so a state left by an earlier pass does not leak into
            // this one.
            state = TaskState2.IDLE;
            downloadInfo.markStartDownload();
            downloadInfo.markDownloadStartNanos();
            // This local start time, not the field, measures the time until the first byte request
            // is ready (setFirstSpeedTime).
            final long startTime = System.currentTimeMillis();
            downloadInfo.setFirstSpeedTime(-1L);
            try {
                // 加载下载信息
                loadDownloadInfo();
            } catch (PrepareException exception) {
                // The reason carried by the exception is the stored file name, which the branch
                // below compares.
                DownloadLogger.info(logTag, decodeLabel("").intern() + exception.getReason());
                errorMessage = exception.getReason();
                prepareFailed = true;
            }
            // onFinished runs only on a first pass; shouldRestart is cleared right after so that
            // finishTask can set it again.
            if (!shouldRestart) {
                notifier.onFinished();
            }
            shouldRestart = false;
            if (shouldStop()) {
                return;
            }
            // An already complete file ends the pass without networking. A default setting chooses
            // whether the reason is compared with the name or the target path; a match gives
            // URL_SWITCH, handled by notifier.resumeDownload, and anything else gives URL_ERROR,
            // handled by notifier.updateUrl.
            if (!TextUtils.isEmpty(errorMessage) && prepareFailed) {
                if (SettingsProvider.getDefault().getBoolean(decodeLabel("").intern(), true)) {
                    if (errorMessage.equals(downloadInfo.getName())) {
                        state = TaskState2.URL_SWITCH;
                    } else {
                        state = TaskState2.URL_ERROR;
                    }
                } else if (errorMessage.equals(downloadInfo.getTargetFilePath())) {
                    state = TaskState2.URL_SWITCH;
                } else {
                    state = TaskState2.URL_ERROR;
                }
                return;
            }
            // Starts traffic monitoring; handleStateChange stops it at the end of the task.
            TrafficMonitor.getInstance().start();

            // Each iteration is one attempt. Success and terminal errors return; only a
            // DownloadException or TaskStopException that leaves retries goes around again, after
            // the finally clause releases both connections.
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
                    // Segments are read before refreshChunkState, which deletes the record when
                    // nothing is on disk, so a resume still sees its stored layout.
                    List<DownloadChunk> segments = database.getSegments(downloadInfo.getId());
                    refreshChunkState();
                    String url = downloadInfo.getConnectionUrl();
                    if (shouldStop()) {
                        return;
                    }

                    // A resume continues from the current file length; a fresh download starts at
                    // 0.
                    long curOffset;
                    if (hasExistingChunks) {
                        curOffset = DownloadUtils2.getFileLength(downloadInfo);
                    } else {
                        curOffset = 0L;
                    }
                    // The first request always covers the whole remaining file, so the probe
                    // reports the full size; chunk ranges are chosen only afterward.
                    DownloadChunk firstSegment = createSingleChunk(curOffset);
                    List<HttpHeader> headers = buildChunkRecords(firstSegment);
                    DownloadUtils2.addFileSizeHeader(headers, downloadInfo);
                    // Cleared on every attempt; createPrimaryConnection or createConnection set it
                    // again when a prepared connection is used.
                    downloadInfo.setPreconnectLevel(0);
                    final long connectStartTime = System.currentTimeMillis();
                    // Connection time accumulates across attempts because it is added in a finally
                    // clause even when the connection fails.
                    try {
                        connectWithFallback(url, headers, curOffset);
                    } finally {
                        downloadInfo.addAllConnectTime(System.currentTimeMillis() - connectStartTime);
                    }

                    if (shouldStop()) {
                        return;
                    }

                    long totalSize = downloadInfo.getTotalBytes();
                    // 准备目标文件
                    prepareTargetFile(totalSize, downloadInfo.getSavePath(), downloadInfo.getName());
                    // 解析线程数量
                    int segmentCount = resolveThreadCount(totalSize, segments);
                    // The size and thread count have been computed by this point; a pause that
                    // arrived while computing them ends the pass before any data moves.
                    if (shouldStop()) {
                        return;
                    }

                    // resolveThreadCount returns at least 1, so this guards against a result it
                    // should never give.
                    if (segmentCount <= 0) {
                        throw new DownloadException(1032, decodeLabel("").intern());
                    }

                    this.singleChunk = segmentCount == 1;
                    // With one thread the full connection is opened here if the probe did not
                    // already leave one, and it is handed to a single SegmentDownloader.
                    if (singleChunk) {
                        if (this.activeConnection == null) {
                            long createConnStartTime = System.currentTimeMillis();

                            try {
                                createConnection(url, headers);
                            } finally {
                                this.downloadInfo.addAllConnectTime(System.currentTimeMillis() - createConnStartTime);
                            }
                        }

                        if (shouldStop()) {
                            return;
                        }

                        downloadInfo.setFirstSpeedTime(System.currentTimeMillis() - startTime);
                        startWorker(firstSegment, url, activeConnection);
                        return;
                    }

                    // Unless chunk 0 is to reuse it, the full connection is released before
                    // splitting, because each ChunkTask opens its own.
                    if (!downloadInfo.isReuseFirstConnection()) {
                        releasePrimary();
                    }

                    if (shouldStop()) {
                        return;
                    }

                    downloadInfo.setFirstSpeedTime(System.currentTimeMillis() - startTime);

                    // A resume uses the stored segments as they are; a fresh download creates and
                    // stores new ones.
                    if (hasExistingChunks) {
                        validateChunkCount(segmentCount, segments);
                    } else {
                        splitIntoChunks(totalSize, segmentCount);
                    }
                    return;
                } catch (DownloadException exception) {
                    // PAUSED ends the pass quietly. 1025 (same task active elsewhere) and 1009
                    // (incomplete record) become URL_SWITCH. Errors that isTaskRunnable rejects
                    // fail the task; others go to createRequest, which may sleep or schedule an
                    // alarm before the next iteration.
                    DownloadLogger.warn(logTag, decodeLabel("").intern() + exception);
                    if (state == TaskState2.PAUSED) {
                        return;
                    }
                    if (exception.getErrorCode() == 1025 || exception.getErrorCode() == 1009) {
                        state = TaskState2.URL_SWITCH;
                        return;
                    }
                    if (!isTaskRunnable(exception)) {
                        pauseTask(exception);
                        return;
                    }
                    // Range errors wipe the partial data before retrying so the next attempt
                    // starts from byte 0.
                    if (DownloadUtils2.isRangeError(exception)) {
                        resetDownloadData();
                    }
                    if (createRequest(exception, 0L) == DownloadRequest.ABORT) {
                        return;
                    }
                } catch (TaskStopException exception) {
                    // A TaskStopException spends one retry and marks status 5. With none left, the
                    // task moves to a backup URL with a fresh counter, or fails with 1018 naming
                    // the retry count; with no counter at all it fails with 1043.
                    DownloadLogger.warn(logTag, decodeLabel("").intern() + exception.getReason());
                    if (state == TaskState2.PAUSED) {
                        return;
                    }
                    if (retryCount != null && retryCount.get() > 0) {
                        downloadInfo.updateCurRetryTime(retryCount.decrementAndGet());
                        downloadInfo.setStatus(5);
                    } else if (retryCount != null) {
                        if (!downloadInfo.hasNextBackUpUrl()) {
                            pauseTask(new DownloadException(1018, String.format(decodeLabel("").intern(),
                                    String.valueOf(downloadInfo.getRetryCount()), exception.getReason())));
                            return;
                        }
                        downloadInfo.setStatus(5);
                        retryCount.set(downloadInfo.getRetryCount());
                        downloadInfo.updateCurRetryTime(retryCount.get());
                    } else {
                        pauseTask(new DownloadException(1043, decodeLabel("").intern() + exception.getReason()));
                        return;
                    }
                } catch (Throwable throwable) {
                    // Any other throwable fails the task with 1045 unless it was paused.
                    DownloadLogger.warn(logTag, decodeLabel("").intern() + throwable);
                    if (state != TaskState2.PAUSED) {
                        pauseTask(new DownloadException(1045, throwable));
                    }
                    return;
                } finally {
                    // Runs after every iteration, including those that return after the worker or
                    // chunk tasks, so both connections are released before the next attempt or the
                    // end of the pass.
                    releaseAll();
                }
            }
        } finally {
            // Every pass ends in finishTask, which delivers the state or requests a restart.
            finishTask();
        }
    }

    /**
     * Sets the downloaded count from what is on disk. With nothing there, the record and files are
     * removed so the pass starts fresh.
     */
    private void refreshChunkState() {
        long curBytes = DownloadUtils2.getDownloadedBytes(downloadInfo);
        downloadInfo.setDownloadedBytes(curBytes);
        hasExistingChunks = curBytes > 0L;
        if (!hasExistingChunks) {
            database.removeInfo(downloadInfo.getId());
            DownloadUtils2.deleteDownloadFiles(downloadInfo);
        }
    }

    /**
     * Merges the stored record for this id into downloadInfo, detects an already complete file
     * (PrepareException) and saves the record when needed. Other failures are only reported as
     * statistic 1003, so preparation continues with what is in memory.
     */
    private void loadDownloadInfo() throws PrepareException {
        boolean needSave = false;
        boolean alreadyDownloaded = false;

        try {
            boolean saveInfo = true;
            int downloadId = downloadInfo.getId();
            if (this.database == null) {
                saveInfo = false;
            } else {
                if (DownloadUtils.hasFlag(2048)) {
                    // Flag 2048 makes this query the store once before the lookup below.
                    this.database.isEmpty();
                }

                DownloadInfo cachedInfo = this.database.getInfoById(downloadId);
                // No stored record, or one still pending, means the in-memory record is reset and
                // saved as new.
                if (cachedInfo == null || cachedInfo.isTaskPending()) {
                    this.downloadInfo.resetDownloadData();
                } else {
                    // The directory and MD5 value are captured before the copy, since
                    // copyFromCacheData may overwrite them, and they are used to validate the
                    // stored file.
                    String saveDir = this.downloadInfo.getSavePath();
                    String referrer = this.downloadInfo.getMd5();
                    this.downloadInfo.copyFromCacheData(cachedInfo, true);
                    needSave = DownloadUtils.hasFlag(4096) && cachedInfo != this.downloadInfo;

                    // Same directory and a valid complete file means no download is needed; the
                    // stored name becomes the exception's reason.
                    if (saveDir.equals(cachedInfo.getSavePath()) && DownloadUtils2.isDownloadedFileValid(cachedInfo, false, referrer)) {
                        alreadyDownloaded = true;
                        throw new PrepareException(cachedInfo.getName());
                    }

                    // When DownloadManager.getErrorCode of the stored record differs from this id,
                    // database.isPaused is called for this id and SQLite errors are ignored;
                    // otherwise saving depends on flag 4096 and on whether the stored object is a
                    // different instance.
                    if (com.ss.android.socialbase.downloader.downloader.DownloadManager.getErrorCode(cachedInfo) != downloadId) {
                        try {
                            this.database.isPaused(downloadId);
                        } catch (SQLiteException e) {
                            e.printStackTrace();
                        }
                    } else {
                        saveInfo = needSave;
                    }
                }
            }
            // Not reached after the PrepareException above, so in that case the value set from
            // flag 4096 decides saving.
            needSave = saveInfo;
            initRetryCounter();
        } catch (PrepareException e) {
            throw e;
        } catch (Throwable throwable) {
            if (this.request != null && this.downloadInfo != null) {
                StatReporter.sendTaskStat(
                        this.request.getFileCheckListener(),
                        this.downloadInfo,
                        new DownloadException(1003, DownloadUtils2.appendErrorMessage(throwable, decodeLabel("").intern())),
                        this.downloadInfo.getStatus()
                );
            }
        } finally {
            try {
                // An already complete download is saved only when a setting allows it; any other
                // case is saved whenever saving was decided above.
                if (needSave && (!alreadyDownloaded || settings.isEnabled(decodeLabel("").intern()))) {
                    database.insertInfo(downloadInfo);
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Detects another record for the same task under the id from DownloadManager.getErrorCode. If
     * that task is active this one stops with 1025; otherwise its resumable progress and segments
     * are moved to this id, the old record is removed, and TaskStopException forces a fresh
     * attempt on the moved data.
     */
    private void checkExistingDownload() throws TaskStopException, DownloadException {

        int downloadIdToRemove = downloadInfo.getId();
        int candidateId = com.ss.android.socialbase.downloader.downloader.DownloadManager.getErrorCode(downloadInfo);

        // An incomplete record fails with 1009, which downloadLoop turns into URL_SWITCH.
        if (downloadInfo.isInfoIncomplete()) {
            throw new DownloadException(1009, decodeLabel("").intern());
        }

        DownloadInfo existingInfo = database.getInfoById(candidateId);

        if (existingInfo != null) {
            com.ss.android.socialbase.downloader.impls.AbstractTaskCache dispatcher = com.ss.android.socialbase.downloader.downloader.DownloadManager.getDownloadDbHelper();

            if (dispatcher != null && existingInfo.getId() != downloadIdToRemove && existingInfo.isSameTask(downloadInfo)) {
                if (dispatcher.isTaskActive(existingInfo.getId())) {
                    database.isPaused(downloadIdToRemove);
                    throw new DownloadException(1025, decodeLabel("").intern());
                }

                // The other task's segments are read before its record is removed so they can be
                // saved again under this id.
                List<DownloadChunk> segments = database.getSegments(candidateId);
                DownloadUtils2.deleteDownloadFiles(downloadInfo);
                database.isPaused(candidateId);

                if (existingInfo != null && existingInfo.isResumable()) {
                    downloadInfo.copyFromCacheData(existingInfo, false);
                    database.insertInfo(downloadInfo);
                    if (segments != null) {
                        for (DownloadChunk segment : segments) {
                            segment.setDownloadId(downloadIdToRemove);
                            database.saveSegment(segment);
                        }
                    }
                    throw new TaskStopException(decodeLabel("").intern());
                }
            }
        }
    }

    /**
     * Returns true when the task has been failed and the caller must abort. With retries left the
     * counter is decremented unless an alarm wait is pending. When retries are used up or the
     * error is 1070, a backup URL resets the counter, an HTTPS failure eligible for HTTP resets it
     * and sets the retried flag, and anything else fails the task.
     */
    private boolean handleRetryOrFail(DownloadException exception) {
        if (retryCount != null) {
            boolean decrement = true;
            if (retryCount.get() <= 0 || exception != null && exception.getErrorCode() == 1070) {
                if (downloadInfo.hasNextBackUpUrl()) {
                    retryCount.set(downloadInfo.getBackUpUrlRetryCount());
                    downloadInfo.updateCurRetryTime(retryCount.get());
                } else {
                    if (exception == null || exception.getErrorCode() != 1011
                            && (exception.getCause() == null || !(exception.getCause() instanceof SSLHandshakeException)) || !downloadInfo.canHttpsToHttpRetry()) {
                        // The failure message includes the counter and the configured retry count,
                        // and the original error code is kept.
                        pauseTask(new DownloadException(exception.getErrorCode(), String.format(decodeLabel("").intern(),
                                String.valueOf(retryCount), String.valueOf(downloadInfo.getRetryCount()), exception.getErrorMessage())));
                        return true;
                    }
                    retryCount.set(downloadInfo.getRetryCount());
                    downloadInfo.updateCurRetryTime(retryCount.get());
                    downloadInfo.setRetriedFlag(true);
                }
                // Moving to a backup URL or to HTTP does not use up a retry.
                decrement = false;
            }

            if (state != TaskState2.WAITING && decrement) {
                downloadInfo.updateCurRetryTime(retryCount.decrementAndGet());
            }

            return false;
        } else {
            // Without a counter nothing can be retried, so the task fails with 1043.
            pauseTask(new DownloadException(1043, decodeLabel("").intern() + exception.getErrorMessage()));
            return true;
        }
    }

    @Override
    public boolean hasEnoughSpace(long size) throws DownloadException {

        if (limitOffset > 0L && downloadInfo.getDownloadedBytes() > limitOffset) {
            updateLimitOffset();
        }

        return notifier.addProgress(size);
    }

    /**
     * Returns true only when bytes were downloaded and either the download is forced or the
     * downloaded count equals a positive total. Any other case marks the record invalid, resets
     * and deletes it and removes the files, so 0 of 200 bytes returns false.
     */
    private boolean isReadyToResume() {

        // When the record reports its total as valid, the total is replaced by the downloaded
        // count before the comparison.
        if (downloadInfo.isTotalBytesValid()) {
            downloadInfo.setTotalBytes(downloadInfo.getDownloadedBytes());
        }

        if (downloadInfo.getDownloadedBytes() <= 0L || !downloadInfo.isForce()
                && (downloadInfo.getTotalBytes() <= 0L || downloadInfo.getDownloadedBytes() != downloadInfo.getTotalBytes())) {
            downloadInfo.setValidationState(ValidationState.INVALID);
            downloadInfo.resetDownloadData();
            database.insertInfo(downloadInfo);
            database.removeInfo(downloadInfo.getId());
            DownloadUtils2.deleteDownloadFiles(downloadInfo);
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

    /**
     * Applies the current state to the new worker: cancel with status -4, pause with status -2, or
     * start downloading.
     */
    private void syncWorkerState() throws DownloadException {
        if (worker != null) {
            if (state == TaskState2.CANCELED) {
                downloadInfo.setStatus(-4);
                worker.cancel();
            } else if (state == TaskState2.PAUSED) {
                downloadInfo.setStatus(-2);
                worker.pause();
            } else {
                worker.download();
            }
        }
    }

    private void releaseSecondary() {
        if (secondaryConnection != null) {
            secondaryConnection.disconnect();
            secondaryConnection = null;
        }
    }

    /**
     * For a retry count of 5 and a current retry time of 2, three retries remain; a current time
     * of 7 gives 0. The existing AtomicInteger is updated in place so that threads holding it see
     * the new value.
     */
    private void initRetryCounter() {

        if (downloadInfo == null) {
            return;
        } else {
            int remainingRetries = downloadInfo.getRetryCount() - downloadInfo.getCurRetryTime();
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

    /**
     * Prefers the request's provider, then a delay list parsed from the record's string, then
     * DownloadManager's shared default.
     */
    private com.ss.android.socialbase.downloader.downloader.DownloadSpeedProvider createRetryDelayPolicy(DownloadRequest2 request) {
        com.ss.android.socialbase.downloader.downloader.DownloadSpeedProvider requestPolicy = request.getSpeedProvider();
        if (requestPolicy != null) {
            return requestPolicy;
        } else {
            DownloadInfo info = request.getDownloadInfo();
            if (info != null) {
                String retryDelays = info.getRetryDelayTimeArray();
                if (!TextUtils.isEmpty(retryDelays)) {
                    return new com.ss.android.socialbase.downloader.impls.RetryDelayList(retryDelays);
                }
            }

            return com.ss.android.socialbase.downloader.downloader.DownloadManager.getDownloadServiceAgent();
        }
    }

    /**
     * Sets the field to null after release so that createConnection opens a fresh connection on
     * the next attempt.
     */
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

        if (downloadInfo.getChunkCount() < 2) {
            return null;
        } else {
            List<DownloadChunk> segments = database.getSegments(downloadInfo.getId());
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
        return downloadInfo != null ? downloadInfo.getId() : 0;
    }

    public DownloadRequest2 getRequest() {
        return request;
    }

    private void releaseAll() {
        releaseSecondary();
        releasePrimary();
    }

    /**
     * Returns an unfinished sub-chunk of segment reassigned to bucketIndex, splitting the segment
     * first when it has no children, more than AppInfo.MIN_SPLIT_BYTES remaining and the record
     * needs a default backup; otherwise returns null.
     */
    private DownloadChunk splitChunk(DownloadChunk segment, int bucketIndex) {

        if (!segment.isDownloadable()) {
            return null;
        }

        long totalSize = segment.calculateSize(true);
        DownloadLogger.info(logTag, decodeLabel("").intern() + totalSize + decodeLabel("").intern() + bucketIndex);
        boolean success = false;
        // 分段尚未拆分且剩余大小超过拆分阈值时进行拆分
        if (!segment.hasChildren() && totalSize > AppInfo.MIN_SPLIT_BYTES && downloadInfo.isNeedDefaultBackUp()) {
            // The pieces returned by split are passed to database.deleteSegment one by one.
            List<DownloadChunk> segments = segment.split(downloadInfo.getChunkCount(), downloadInfo.getTotalBytes());
            if (segments != null) {
                for (DownloadChunk seg : segments) {
                    database.deleteSegment(seg);
                }
            }
            success = true;
        } else if (segment.hasChildren()) {
            success = true;
        }
        // Children are scanned from index 1, so the first child is never handed out here.
        if (success && segment.hasChildren()) {
            DownloadChunk newSegment = null;
            for (int i = 1; i < segment.getSubChunks().size(); i++) {
                DownloadChunk tmpSegment = (DownloadChunk) segment.getSubChunks().get(i);
                if (tmpSegment != null) {
                    DownloadLogger.info(logTag, decodeLabel("").intern() + tmpSegment.getChunkIndex()
                            + decodeLabel("").intern() + tmpSegment.getStartOffset()
                            + decodeLabel("").intern() + tmpSegment.getDownloadedBytes()
                            + decodeLabel("").intern() + tmpSegment.isFinished());
                    // A child is free when its index is negative or it is neither finished nor
                    // already being retried.
                    if (tmpSegment.getChunkIndex() < 0 || (!tmpSegment.isFinished() && !tmpSegment.isRetrying())) {
                        newSegment = tmpSegment;
                        break;
                    }
                }
            }
            if (newSegment != null) {
                long segmentStart = segment.getStartOffset();
                DownloadLogger.info(logTag, decodeLabel("").intern() + segment.getChunkIndex()
                        + decodeLabel("").intern() + segmentStart
                        + decodeLabel("").intern() + bucketIndex
                        + decodeLabel("").intern() + newSegment.getChunkIndex());
                // The new index is stored before the child is marked retrying, so a later scan
                // skips it and no other bucket takes the same range.
                database.updateStatus(newSegment.getDownloadId(), newSegment.getChunkIndex(), newSegment.getHostChunkIndex(), bucketIndex);
                newSegment.setChunkIndex(bucketIndex);
                newSegment.setRetrying(true);
            }
            return newSegment;
        }

        return null;
    }

    /**
     * Fills secondaryConnection, not activeConnection. A single-chunk download may take a prepared
     * probe from TaskCache (preconnect level 1); otherwise a request is sent only if none exists,
     * the probe never failed and the record enables it.
     */
    private void createPrimaryConnection(String fromUrl, List<HttpHeader> headers, long segmentId) throws DownloadException, TaskStopException {

        if (downloadInfo.getChunkCount() == 1) {
            CacheEntry cached = TaskCache.getInstance().takeTask(fromUrl, headers);
            if (cached != null) {
                secondaryConnection = cached;
                downloadInfo.setPreconnectLevel(1);
            }
        }

        if (secondaryConnection != null || secondaryFailed || !downloadInfo.isHeadConnectionEnabled()) {
            return;
        }

        try {
            secondaryConnection = com.ss.android.socialbase.downloader.downloader.DownloadManager.sendRequest(fromUrl, headers,
                    settings.getIntOrZero(decodeLabel("").intern()),
                    settings.getIntOrZero(decodeLabel("").intern()) > 0, downloadInfo);
        } catch (Throwable throwable) {
            // A failed probe is recorded as the status message instead of being thrown, and
            // connectWithFallback then opens the full connection.
            downloadInfo.setStatusMessage(DownloadUtils2.getThrowableText(throwable));
        }
    }

    /**
     * Turns the final state into a notifier call and returns whether the task is done; false makes
     * finishTask request another pass. STOPPED_WITH_ERROR, a failed alarm and a record that
     * isReadyToResume rejects all return false.
     */
    private boolean handleStateChange() {
        TrafficMonitor.getInstance().stop();
        if (state == TaskState2.FAILED) {
            notifier.handleError(lastException);
        } else if (state == TaskState2.CANCELED) {
            notifier.stop();
        } else if (state == TaskState2.PAUSED) {
            notifier.cancel();
        } else if (state == TaskState2.URL_SWITCH) {
            try {
                notifier.resumeDownload();
            } catch (DownloadException exception) {
                notifier.handleError(exception);
            }
        } else if (state == TaskState2.URL_ERROR) {
            try {
                notifier.updateUrl(errorMessage);
            } catch (DownloadException exception) {
                notifier.handleError(exception);
            }
        } else if (state == TaskState2.STOPPED_WITH_ERROR) {
            notifier.onStopWithError(lastException, false);
            return false;
        } else if (state == TaskState2.PENDING_CONFIRM) {
            // Waiting for user confirmation ends the task without a notification, since
            // createRequest already told the notifier.
            return true;
        } else if (state == TaskState2.WAITING && !isSingleChunkComplete()) {
            DownloadLogger.info(logTag, decodeLabel("").intern());
            scheduleAlarm();
            // scheduleAlarm sets state back to IDLE when scheduling fails, so this returns false
            // and the task restarts at once.
            return state == TaskState2.WAITING;
        } else {
            // Completion path: the record must check out before the notifier reports the start of
            // the download, and any failure here fails the task with 1008.
            try {
                if (!isReadyToResume()) {
                    return false;
                }
                notifier.startDownload();
                com.ss.android.socialbase.downloader.impls.DownloadRetryScheduler.getInstance().onNetworkUpgraded();
            } catch (Throwable e) {
                pauseTask(new DownloadException(1008, DownloadUtils2.appendErrorMessage(e, decodeLabel("").intern())));
            }
        }
        return true;
    }

    /**
     * Schedules a one-shot wake-up on elapsed real time (type 2, ELAPSED_REALTIME_WAKEUP; flag
     * 1073741824, FLAG_ONE_SHOT) that starts DownloadHandleService for this id after the retry
     * delay. The request code is the download id, so each download has its own pending intent.
     */
    private void scheduleAlarm() {

        long delay = getRetryDelay();
        boolean scheduled = false;

        try {

            Intent newIntent = new Intent(decodeLabel("").intern());
            newIntent.putExtra(decodeLabel("").intern(), downloadInfo.getId());
            newIntent.setClass(com.ss.android.socialbase.downloader.downloader.DownloadManager.getAppContext(), DownloadHandleService.class);

            // setExact exists from API 19 on; on older releases set is used, whose timing the
            // system may adjust.
            if (Build.VERSION.SDK_INT >= 19) {
                alarmManager.setExact(2, SystemClock.elapsedRealtime() + delay,
                        PendingIntent.getService(com.ss.android.socialbase.downloader.downloader.DownloadManager.getAppContext(), downloadInfo.getId(), newIntent, 1073741824));
            } else {
                alarmManager.set(2, SystemClock.elapsedRealtime() + delay,
                        PendingIntent.getService(com.ss.android.socialbase.downloader.downloader.DownloadManager.getAppContext(), downloadInfo.getId(), newIntent, 1073741824));
            }
            scheduled = true;
        } catch (Throwable e) {
            // A NoSuchMethodError falls back to set with a new intent; any other failure leaves
            // the alarm unscheduled.
            if (e instanceof NoSuchMethodError) {
                try {
                    Intent fallbackIntent = new Intent(decodeLabel("").intern());
                    fallbackIntent.setClass(com.ss.android.socialbase.downloader.downloader.DownloadManager.getAppContext(), DownloadHandleService.class);
                    fallbackIntent.putExtra(decodeLabel("").intern(), downloadInfo.getId());
                    alarmManager.set(2, SystemClock.elapsedRealtime() + delay,
                            PendingIntent.getService(com.ss.android.socialbase.downloader.downloader.DownloadManager.getAppContext(), downloadInfo.getId(), fallbackIntent, 1073741824));
                    scheduled = true;
                } catch (Throwable ignored) {
                }
            }
        }

        // Without an alarm the state returns to IDLE so that handleStateChange restarts the task
        // at once.
        if (!scheduled) {
            state = TaskState2.IDLE;
            return;
        }
        // The scheduled status is saved so that the record shows the pending retry.
        state = TaskState2.WAITING;
        downloadInfo.setScheduleStatus(ScheduleStatus.SCHEDULED);
        database.insertInfo(downloadInfo);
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

    /**
     * Called from the quota confirmation callback; it asks the dispatcher to retry this id unless
     * the task was paused or canceled in the meantime.
     */
    private void notifyMonitor() {
        if (shouldStop()) {
            return;
        }
        com.ss.android.socialbase.downloader.impls.AbstractTaskCache dispatcher = com.ss.android.socialbase.downloader.downloader.DownloadManager.getDownloadDbHelper();
        if (dispatcher != null) {
            dispatcher.markTaskRetry(downloadInfo.getId());
        }
    }

    /**
     * Cancels a clone of the list so that workers removing themselves cannot disturb the
     * iteration; failures are only logged.
     */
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

    /**
     * Installs the URLs found by the permission checker, tagged with whether confirmation is
     * pending, and asks the dispatcher to retry the task.
     */
    private void applyUrls(List<String> paths) {
        if (paths != null && !paths.isEmpty()) {
            downloadInfo.setCandidateUrls(paths, state == TaskState2.PENDING_CONFIRM);
            com.ss.android.socialbase.downloader.impls.AbstractTaskCache dispatcher = com.ss.android.socialbase.downloader.downloader.DownloadManager.getDownloadDbHelper();
            if (dispatcher != null) {
                dispatcher.markTaskRetry(downloadInfo.getId());
            }
        }
    }

    /**
     * Tries the probe connection first and parses its response; any failure there sets
     * secondaryFailed and is swallowed. The full connection is then opened and its response is
     * parsed, and errors from that step reach downloadLoop.
     */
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

    /**
     * The delay depends on the configured retry count and the retries used so far.
     */
    private long getRetryDelay() {
        return retryDelayPolicy.getRetryDelay(downloadInfo.getRetryCount(), downloadInfo.getCurRetryTime());
    }

    private boolean isStopped() {
        return state == TaskState2.CANCELED || state == TaskState2.PAUSED;
    }

    @Override
    public void stopTask(DownloadException cause) {
        if (downloadInfo != null) {
            downloadInfo.setTaskResumed(true);
        }

        updateTaskFlag(cause, false);
    }

    public void updateProgress(long chunkOffset) {
        // Progress is forwarded only to connections that implement AbstractCallback; their errors
        // are printed and ignored.
        if (activeConnection == null) {
            return;
        }
        if (activeConnection instanceof AbstractCallback) {
            try {
                ((AbstractCallback) activeConnection).onProgress(chunkOffset);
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

    /**
     * Single-chunk records are complete when downloaded equals a positive total. Multi-chunk
     * records are complete only when more than one stored segment exists and all of them are
     * finished.
     */
    private boolean isSingleChunkComplete() {

        if (downloadInfo.getChunkCount() <= 1) {
            return downloadInfo.getDownloadedBytes() > 0L && downloadInfo.getDownloadedBytes() == downloadInfo.getTotalBytes();
        } else {
            List<DownloadChunk> segments = database.getSegments(downloadInfo.getId());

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

    /**
     * Builds one ChunkTask per segment with a positive length, then runs them, either partly on
     * this thread or all through the queue manager, depending on flag 64. The method returns only
     * after the tasks have run or the task stops.
     */
    private void runChunkTasks(List<DownloadChunk> segments, long totalSize) throws DownloadException {
        for (DownloadChunk segment : segments) {
            if (segment != null) {
                // 解析每块的下载大小
                long chunkSize;
                // An end of 0 means the segment runs to the end of the file. With a 10,000-byte
                // total, a last segment starting at 6,666 gets 3,334 bytes, and 3,333–6,665 gets
                // 3,333.
                if (segment.getEndOffset() == 0L) {
                    chunkSize = totalSize - segment.getStartOffset();
                } else {
                    chunkSize = segment.getEndOffset() - segment.getStartOffset() + 1L;
                }

                if (chunkSize > 0L) {
                    segment.setContentLength(chunkSize);
                    // Chunk 0 reuses the open full connection when the record allows it and there
                    // is no working probe; the other chunks always open their own.
                    if (downloadInfo.isReuseFirstConnection() && activeConnection != null && (!downloadInfo.isHeadConnectionEnabled() || secondaryFailed)) {
                        if (segment.getChunkIndex() == 0) {
                            ChunkTask chunkTask = new ChunkTask(segment, request, activeConnection, this);
                            chunkTasks.add(chunkTask);
                        } else if (segment.getChunkIndex() > 0) {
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

        // Tasks are paused or canceled before running if a stop already arrived.
        if (DownloadUtils.hasFlag(64)) {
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
            Runnable taskRunnable = taskList.isEmpty() ? null : taskList.remove(0);

            // The first task runs on this thread while the rest are submitted; this thread then
            // keeps taking still-queued tasks through removeQueuedTask, stopping early if the task
            // stops, and finally waits for the submitted futures, ignoring their failures.
            try {
                List<Future> futureTasks = com.ss.android.socialbase.downloader.impls.DownloadQueueManager.submitAll(taskList);

                while (taskRunnable != null) {
                    if (shouldStop()) {
                        return;
                    }

                    try {
                        taskRunnable.run();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    taskRunnable = com.ss.android.socialbase.downloader.impls.DownloadQueueManager.removeQueuedTask(futureTasks);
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
            // Without flag 64 all tasks go through invokeAllTasks on the queue manager; an
            // interruption becomes error 1020.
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
                com.ss.android.socialbase.downloader.impls.DownloadQueueManager.invokeAllTasks(taskList);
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
        if (error != null && (error.getErrorCode() == 1047 || DownloadUtils2.isStorageFullError(error))) {
            return createRequest(error, bytes);
        }
        this.lastException = error;
        downloadInfo.addDownloadedBytes(-bytes);
        database.insertInfo(downloadInfo);
        if (handleRetryOrFail(error)) {
            return DownloadRequest.ABORT;
        }
        notifier.onRetry(chunk, error, state == TaskState2.WAITING);
        if (state != TaskState2.WAITING && downloadInfo.isNeedRetryDelay()) {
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
        this.database.insertInfo(this.downloadInfo);
        if (this.isStopped()) {
            return DownloadRequest.ABORT;
        }
        boolean shouldRetry;
        if (error != null && error.getErrorCode() == 1047) {
            // Without a checker, or once the check was already done for this record, 403 is
            // treated as an ordinary retryable error.
            if (this.permissionChecker == null || this.downloadInfo.isSpStateCompleted()) {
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
                // The check runs at most once per record. Returned URLs are applied through
                // applyUrls; a passing check that yields no URLs leaves the task waiting for
                // confirmation, and the notifier is told to delete it.
                boolean checked = this.permissionChecker.check(tracker);
                this.downloadInfo.markSpStateCompleted();
                if (!checked) {
                    shouldRetry = false;
                } else {
                    if (!tracker.isNonEmpty()) {
                        this.stopChunkTasks();
                        this.notifier.delete();
                        this.state = TaskState2.PENDING_CONFIRM;
                        return DownloadRequest.ABORT;
                    }
                    shouldRetry = true;
                }
            }
        } else if (!DownloadUtils2.isStorageFullError(error)) {
            if (this.handleRetryOrFail(error)) {
                return DownloadRequest.ABORT;
            }
            shouldRetry = false;
        } else {
            // Without a quota checker a storage-full error simply fails the task.
            if (this.quotaChecker == null) {
                this.pauseTask(error);
                return DownloadRequest.ABORT;
            }
            final AtomicBoolean hasProceeded = new AtomicBoolean(false);
            // The callback takes the task's monitor, so a confirmation arriving from another
            // thread is recorded only when the block below is not holding it, while a confirmation
            // delivered during check on this thread re-enters the monitor.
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
            // Exact numbers are known only from InsufficientSpaceException; other storage errors
            // report the total as required and -1 as available.
            if (error instanceof InsufficientSpaceException) {
                InsufficientSpaceException spaceException = (InsufficientSpaceException) error;
                available = spaceException.getAvailable();
                required = spaceException.getRequired();
            } else {
                required = this.downloadInfo.getTotalBytes();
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

                // Unless a per-task setting says otherwise, the record is validated again, which
                // may wipe it.
                if (!SettingsProvider.get(this.downloadInfo.getId()).getBoolean(decodeLabel("").intern(), false)) {
                    isReadyToResume();
                }

                // No confirmation yet means the task pauses in PENDING_CONFIRM; its chunk tasks
                // are stopped and the notifier is told to delete it, once only.
                if (!hasProceeded.get()) {
                    if (this.state != TaskState2.PENDING_CONFIRM) {
                        this.state = TaskState2.PENDING_CONFIRM;
                        this.stopChunkTasks();
                        this.notifier.delete();
                    }

                    return DownloadRequest.ABORT;
                }
            }

            if (this.handleRetryOrFail(error)) {
                return DownloadRequest.ABORT;
            }
            shouldRetry = true;
        }

        // When no immediate retry is planned and a delayed retry is possible, the task moves to
        // WAITING and stops its chunk tasks, and finishTask later schedules the alarm.
        if (!shouldRetry && this.shouldScheduleAlarm()) {
            this.stopChunkTasks();
        }

        this.notifier.onStopWithError(error, this.state == TaskState2.WAITING);
        // WAITING returns ABORT so that workers stop and leave the retry to the alarm; otherwise
        // the worker continues.
        return this.state == TaskState2.WAITING ? DownloadRequest.ABORT : DownloadRequest.CONTINUE;
    }

    /**
     * Index -1 marks the whole-file chunk used for the first request. For a 10,000-byte total
     * resumed at 4,000, it covers 0 to end with its current offset at 4,000 and a size of 6,000.
     */
    private DownloadChunk createSingleChunk(long offset) {
        return (new DownloadChunk.Builder(this.downloadInfo.getId())).index(-1).start(0L).current(offset).end(0L).size(this.downloadInfo.getTotalBytes() - offset).build();
    }

    /**
     * Uses the stored layout's size when resuming, or asks the calculator for a count and lets the
     * selector adjust it for the current network type when starting fresh. Values of 0 or less
     * become 1, and a download that cannot be split always gets 1.
     */
    private int resolveThreadCount(long totalSize, List<DownloadChunk> segments) {
        int threadCount;
        if (this.isMultiChunkEnabled()) {
            if (this.hasExistingChunks) {
                if (segments != null) {
                    threadCount = segments.size();
                } else {
                    threadCount = this.downloadInfo.getChunkCount();
                }
            } else {
                int chunkCount;
                if (this.primarySizeCalc != null) {
                    chunkCount = this.primarySizeCalc.computeProgress(totalSize);
                } else {
                    chunkCount = this.fallbackSizeCalc.computeProgress(totalSize);
                }

                NetworkQuality networkType = NetworkManager.getInstance().getCurrentType();
                DownloadLogger.info(logTag, String.format(decodeLabel("").intern(), networkType.name()));
                // The network type used for the decision is stored in the record.
                this.downloadInfo.setNetworkQuality(networkType.name());
                if (this.primarySelector != null) {
                    threadCount = this.primarySelector.intercept(chunkCount, networkType);
                } else {
                    threadCount = this.fallbackSelector.intercept(chunkCount, networkType);
                }
            }

            if (threadCount <= 0) {
                threadCount = 1;
            }
        } else {
            threadCount = 1;
        }

        if (DownloadLogger.isDebugEnabled()) {
            DownloadLogger.info(logTag, String.format(decodeLabel("").intern(), String.valueOf(threadCount), downloadInfo.getName(), String.valueOf(totalSize)));
        }

        return threadCount;
    }

    /**
     * Checks the save path and name in that order, then makes sure the directory exists (creating
     * it if needed) and is a directory, with codes 1028 to 1031 for the four failures.
     */
    private void checkDirectory() throws DownloadException {

        if (TextUtils.isEmpty(downloadInfo.getSavePath())) {
            throw new DownloadException(1028, decodeLabel("").intern());
        } else if (TextUtils.isEmpty(downloadInfo.getName())) {
            throw new DownloadException(1029, decodeLabel("").intern());
        } else {
            File targetDir = new File(downloadInfo.getSavePath());
            if (!targetDir.exists()) {
                if (!targetDir.mkdirs()) {
                    throw new DownloadException(1030, decodeLabel("").intern());
                }
            } else if (!targetDir.isDirectory()) {
                throw new DownloadException(1031, decodeLabel("").intern());
            }
        }
    }

    /**
     * Moves the task to WAITING only when it is not already waiting, an AlarmManager exists, the
     * record needs a retry delay and the delay is positive.
     */
    private boolean shouldScheduleAlarm() {
        if (state != TaskState2.WAITING && alarmManager != null && downloadInfo.isNeedRetryDelay() && getRetryDelay() > 0L) {
            state = TaskState2.WAITING;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Extends Throwable rather than Exception, so only explicit catch clauses for it see it;
     * downloadLoop treats it as a request to retry the attempt on changed data.
     */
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

    /**
     * Rebuilds a string character by character; the operation depends on the index modulo 4 (three
     * different XOR masks, or a bitwise complement), and each result is cast back to a char.
     */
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
