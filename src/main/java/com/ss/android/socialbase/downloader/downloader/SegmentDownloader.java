/*
 * Streams one chunk of a download from an already-open response into the task's temp file at the
 * chunk's offset, keeps the stored progress in step while doing so, and reports timing statistics
 * at the end. The constructor fixes the start offset, the expected segment length and the switches
 * read from the task's settings. download() then loops: it reads a buffer, writes it, updates
 * progress under the shared service lock, and flushes by a byte-and-time rule or a pure time
 * interval. cancel() and pause() may run on another thread; they set volatile flags that the loop
 * checks, and they release the response on an executor.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ss.android.socialbase.downloader.impls.DownloadTaskManager;
import com.ss.android.socialbase.downloader.impls.DownloadServiceLocator;
import com.ss.android.socialbase.downloader.impls.DownloadTaskStore;
import com.umeng.download.pro.ForegroundTracker;
import com.umeng.download.pro.DownloadCacheDao;
import com.umeng.download.pro.DownloadException;
import com.umeng.download.pro.SegmentPausedException;
import com.umeng.download.pro.SegmentCanceledException;
import com.umeng.download.pro.NoResponseBodyException;
import com.umeng.download.pro.DownloadLogger;
import com.umeng.download.pro.DownloadChunk;
import com.umeng.download.pro.DownloadInfo;
import com.umeng.download.pro.ChunkFileWriter;
import com.umeng.download.pro.ReportListener;
import com.umeng.download.pro.EventListener;
import com.umeng.download.pro.AbstractCallback;
import com.umeng.download.pro.ResponseStream;
import com.umeng.download.pro.StreamResponse;
import com.umeng.download.pro.ReadAheadBufferReader;
import com.umeng.download.pro.ReadBuffer;
import com.umeng.download.pro.BufferReader;
import com.umeng.download.pro.SingleBufferReader;
import com.umeng.download.pro.SettingsProvider;
import com.umeng.download.pro.DownloadService2;
import com.umeng.download.pro.DownloadUtils;
import com.umeng.download.pro.DownloadUtils2;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Downloads an assigned segment of data from its url connection.
 */
public class SegmentDownloader {
    private static String TAG = "";

    private final DownloadInfo task;
    private final DownloadService2 lock;
    private final StreamResponse source;
    private final String url;
    /**
     * Absolute file offset of the next byte to write; starts at the chunk's current offset and
     * advances by each clamped write.
     */
    private long position;
    /**
     * Segment length counted from startPosition, not an absolute offset; a negative value means no
     * bound, so the loop runs until the stream ends. It is volatile so setRangeBounds can move it
     * during a run.
     */
    private volatile long endPosition;
    private final DownloadChunk info;
    private volatile boolean canceled;//可被外部修改

    private volatile boolean paused;//可被外部修改
    private ChunkFileWriter output;

    private volatile long totalLength;
    /**
     * Last DownloadException raised by download(); reportStats derives the error code and message
     * from it.
     */
    private DownloadException error;

    /**
     * primaryHandler receives progress after every write, and fallbackHandler after each
     * successful flush. Both stay null unless listener is a DownloadTaskManager.
     */
    private DownloadInfoStore listener;
    private DownloadInfoCache fallbackHandler;
    private DownloadTaskStore primaryHandler;

    private final ForegroundTracker networkMonitor;

    /**
     * When on, flushing is paced only by elapsed time: fastNetworkInterval applies while
     * networkMonitor.isForeground() is true, slowNetworkInterval otherwise.
     */
    private final boolean timeThrottled;
    private final long fastNetworkInterval;
    private final long slowNetworkInterval;
    /**
     * Position and uptime of the last flush; lastFlushPosition moves only on a successful flush,
     * lastFlushTime after any attempt made by flushIfNeeded.
     */
    private volatile long lastFlushPosition = 0;
    private volatile long lastFlushTime = 0;
    private final SettingsProvider settings;

    /**
     * When on, readNanos, writeNanos and flushNanos add up the time spent in each phase, and
     * reportStats reports each as a fraction of elapsedNanos.
     */
    private final boolean measureTime;
    private long readNanos;
    private long writeNanos;
    private long flushNanos;
    private long elapsedNanos;
    /**
     * Offset where this run began; position minus startPosition is the number of bytes written in
     * this run.
     */
    private long startPosition;
    private boolean usingBuffer;

    /**
     * When on, progress updates and flushes are skipped once paused. The check happens under lock,
     * so pause() cannot interleave with an update.
     */
    private final boolean syncProgress;


    /**
     * Both position and startPosition start at the chunk's current offset, endPosition comes from
     * calculateSize(false), and totalLength is the chunk's content length.
     */
    public SegmentDownloader(DownloadInfo task, String url, StreamResponse source, DownloadChunk info, DownloadService2 service2) {
        this.task = task;
        this.url = url;

        listener = DownloadManager.getDownloadInfoManager();
        if (listener instanceof DownloadTaskManager) {
            DownloadTaskManager al = (DownloadTaskManager) listener;
            primaryHandler = al.getCache();
            fallbackHandler = al.getDownloader();
        }
        this.source = source;
        this.info = info;
        lock = service2;
        position = info.getCurrentOffset();
        startPosition = position;

        if (info.isSubChunk()) {
            endPosition = info.calculateSize(false);
        } else {
            endPosition = info.calculateSize(false);
        }

        totalLength = info.getContentLength();

        networkMonitor = ForegroundTracker.getInstance();

        settings = SettingsProvider.get(task.getId());
        // Throttling is on only when the setting equals exactly 1; the default is 0.
        timeThrottled = settings.getInt(decodeString("").intern(), 0) == 1;
        if (timeThrottled) {
            long fast = settings.getInt(decodeString("").intern(), 5000);
            long slow = settings.getInt(decodeString("").intern(), 1000);

            // Both intervals have a floor of 500 ms, so a configured 200 becomes 500 while 5000
            // stays 5000.
            fastNetworkInterval = Math.max(fast, 500);
            slowNetworkInterval = Math.max(slow, 500);
        } else {
            fastNetworkInterval = 0;
            slowNetworkInterval = 0;
        }

        measureTime = settings.getIntOrZero(decodeString("").intern()) == 1;
        syncProgress = DownloadUtils.hasFlag(65536);
    }

    /**
     * Runs the transfer on the caller's thread. It returns quietly when stopped; otherwise it
     * throws DownloadException on failure, or 1051 when the bytes written differ from a known
     * segment length.
     */
    public void download() throws DownloadException {
        // Returns before any file is opened if cancel() or pause() already ran.
        if (isStopped()) {
            return;
        }

        if (info == null) {
            return;
        }

        // Only a content length of exactly zero aborts with 1004; any other value goes ahead and
        // is used only in the 1051 message.
        long downloadedLength = DownloadUtils2.getContentLength(source);
        if (downloadedLength == 0) {
            throw new NoResponseBodyException(1004, decodeString("").intern());
        }

        // Snapshot used only in the mismatch message.
        long totalCount = info.getDownloadedBytes();

        long startNanos = System.nanoTime();
        InputStream inputStream;
        long startTime = 0;

        boolean measureTime = this.measureTime;
        // Lets a failure that is not a DownloadException be passed back to the response through
        // onError.
        boolean isCallback = source instanceof AbstractCallback;
        BufferReader reader = null;


        try {
            output = DownloadUtils2.createDownloadFile(
                    task.getTempPath(), task.getTempName(), settings.getInt(decodeString("").intern(), -1));
            // 重置文件指针
            try {
                // Moves the write pointer to the chunk's offset so this segment does not overwrite
                // others; a seek failure maps to 1054.
                output.seek(position);
            } catch (IOException e) {
                throw new DownloadException(1054, e);
            }
            inputStream = source.getStream();
            // A missing body stream maps to 1042.
            if (inputStream == null) {
                throw new DownloadException(1042, new IOException(decodeString("").intern()));
            }

            task.markDownloadStartNanos();

            reader = createReader(inputStream);
            task.setUsingBuffer(usingBuffer);

            while (true) {
                // Checked at the top of each pass, so a cancel or pause from another thread ends
                // the run after the current buffer at most.
                if (isStopped()) {
                    return;
                }

                if (measureTime) {
                    startTime = System.nanoTime();
                }
                ReadBuffer chunk = reader.read();

                if (measureTime) {
                    readNanos += (System.nanoTime() - startTime);
                }

                int read = chunk.length;
                // A length of -1 marks the end of the stream.
                if (read == -1) {
                    break;
                } else if (!task.isChunkDowngraded()) {
                    // Clamps the last write to the segment bound. Example: startPosition 1000,
                    // endPosition 500, position 1400 (400 written), read 300 gives totalRead 700,
                    // so read becomes 100 and exactly 500 bytes are written.
                    long totalRead = this.position - startPosition + read;

                    // Do not read past the expected length of this segment
                    if (this.endPosition > this.position - startPosition &&
                            this.endPosition < totalRead) {
                        read = (int) (this.endPosition - (this.position - startPosition));
                    }
                }

                if (measureTime) {
                    startTime = System.nanoTime();
                }
                output.write(chunk.data, 0, read);

                if (measureTime) {
                    writeNanos += (System.nanoTime() - startTime);
                }

                // The buffer goes back to the reader only after the write, since the reader may
                // refill it.
                reader.recycle(chunk);
                position += read;

                // The service lock is shared with pause() and the task's other segments. A true
                // result from hasEnoughSpace forces a flush.
                synchronized (lock) {
                    if (!syncProgress) {
                        boolean streamEnough = lock.hasEnoughSpace(read);
                        notifyListener(primaryHandler);
                        flushIfNeeded(streamEnough);
                    } else if (!paused) {
                        boolean streamEnough = lock.hasEnoughSpace(read);
                        notifyListener(primaryHandler);
                        flushIfNeeded(streamEnough);
                    }
                }


                // Task-level pause or cancel is turned into an exception so it leaves the loop
                // through the catch blocks below.
                if (!task.isNotPaused()) {
                    throw new SegmentPausedException();
                } else if (!task.isNotCanceled()) {
                    throw new SegmentCanceledException();
                }

                // A downgraded task ignores the segment bound and reads to the end of the stream.
                if (task.isChunkDowngraded()) {
                    continue;
                }

                if (this.endPosition < 0) {
                    continue;
                }

                // Ends once the bytes written in this run reach the segment length.
                if (this.endPosition <= this.position - startPosition) {
                    break;  // Download finish!!
                }
            }
        } catch (DownloadException e) {
            DownloadLogger.warn(TAG, decodeString("").intern() + e);
            // When this setting is on, an error raised after a stop is swallowed instead of
            // rethrown.
            if (settings.isEnabled(decodeString("").intern()) && isStopped()) {
                return;
            }

            if (DownloadLogger.isDebugEnabled())
                e.printStackTrace();

            // Stored so that reportStats, running in the finally block, can report it.
            error = e;

            throw e;
        } catch (Throwable tr) {

            if (isCallback) {
                ((AbstractCallback) source).onError(tr);
            }

            DownloadLogger.warn(TAG, decodeString("").intern() + tr);
            // A stop is usually what broke the read, through closeSourceAsync, so the resulting
            // exception is dropped.
            if (isStopped()) {
                return;
            }

            if (DownloadLogger.isDebugEnabled())
                tr.printStackTrace();

            try {
                // Converts the throwable into a DownloadException, which is caught here only to
                // record it before rethrowing.
                DownloadUtils2.rethrowAsDownloadException(tr, decodeString("").intern());
            } catch (DownloadException e) {
                error = e;

                throw e;
            }
        } finally {

            if (source != null) {
                source.release();
            }

            if (reader != null) {
                reader.close();
            }

            // Progress is recorded and the file flushed before the output is closed, because
            // flush() writes through output. The inner finally closes the file even if that step
            // throws.
            try {
                if (!syncProgress) {
                    notifyListener(primaryHandler);
                    if (output != null) {
                        flush();
                    }
                } else {
                    synchronized (lock) {
                        if (!paused) {
                            notifyListener(primaryHandler);
                            if (output != null) {
                                flush();
                            }
                        }
                    }
                }

            } finally {
                DownloadUtils2.closeQuietly(new Closeable[]{output});
            }

            // Converts the bytes of this run to MiB; for example, 3,145,728 bytes gives 3.0.
            double totalSize = this.position - startPosition;
            totalSize = totalSize / (1024 * 1024);

            // Measured from method entry, so it includes opening the file and seeking.
            elapsedNanos = System.nanoTime() - startNanos;
            reportStats(totalSize);
        }

        if (task.isChunkDowngraded()) return;

        // Reached only when the loop ended by break. Example: endPosition 500 with 480 bytes
        // written throws 1051 because the stream ended early.
        boolean hasEndPosition = this.endPosition >= 0;
        long currentTime = this.position - startPosition;

        if (currentTime >= 0 && hasEndPosition && this.endPosition != currentTime) {
            throw new DownloadException(1051,
                    String.format(
                            decodeString("").intern(),
                            this.position - startPosition,
                            downloadedLength,
                            this.endPosition,
                            totalCount,
                            totalLength,
                            this.position,
                            startPosition
                    )
            );
        }
    }

    /**
     * Chooses the read-ahead reader only when its setting is 1, the task has a single chunk and
     * the total exceeds 20 MiB (20,971,520 bytes); capacity defaults to 4. If construction throws,
     * it falls back to the single-buffer reader and resets usingBuffer.
     */
    private BufferReader createReader(InputStream inputStream) {
        int bufferSize = DownloadManager.getBufferSize();
        if (settings.getInt(decodeString("").intern(), 0) == 1
                && task.getChunkCount() == 1 && task.getTotalBytes() > 20 * 1024 * 1024) {
            int capacity = settings.getInt(decodeString("").intern(), 4);
            try {
                usingBuffer = true;
                return new ReadAheadBufferReader(inputStream, bufferSize, capacity);
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
        }
        usingBuffer = false;
        return new SingleBufferReader(inputStream, bufferSize);
    }

    /**
     * Mode 0, or no measured time, sends nothing. Mode 1 goes to the global EventListener, 2 to
     * the ReportListener, 3 to both; other nonzero values build the JSON but send it nowhere.
     */
    private void reportStats(double downloaded) {
        int statsMode = settings.getIntOrZero(decodeString("").intern());
        if (statsMode == 0 || elapsedNanos <= 0) return;

        try {
            Uri ur = Uri.parse(url);
            String domain = ur.getHost();
            String path = ur.getPath();
            String last = ur.getLastPathSegment();
            // Cuts the path back to its directory: "/a/b/file.apk" with last segment "file.apk"
            // becomes "/a/b/".
            if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(last)) {
                try {
                    path = path.substring(0, path.length() - last.length());
                } catch (Throwable ignored) {
                }
            }

            // Cancel (1) wins over pause (2), which wins over a recorded error. An error's code
            // becomes 1049 when no network is connected; 0 means success.
            String eMsg = null;
            int eCode = 0;
            if (canceled) {
                eCode = 1;
            } else if (paused) {
                eCode = 2;
            } else if (error != null) {
                if (!DownloadUtils2.isNetworkConnected(DownloadManager.getAppContext())) {
                    eCode = 1049;
                } else {
                    eCode = error.getErrorCode();
                }
                eMsg = error.getErrorMessage();
            }

            // 1 when the source is null or not a ResponseStream, otherwise 0.
            int isAppendStats = source == null || !(source instanceof ResponseStream) ? 1 : 0;

            double elapsed = elapsedNanos / (double) TimeUnit.SECONDS.toNanos(1);

            JSONObject stats = new JSONObject();

            stats.put(decodeString("").intern(), settings.getStringOrEmpty(decodeString("").intern()));
            stats.put(decodeString("").intern(), domain);
            stats.put(decodeString("").intern(), path);
            stats.put(decodeString("").intern(), last);
            stats.put(decodeString("").intern(), isAppendStats);
            stats.put(decodeString("").intern(), eCode);

            if (eMsg != null) {
                // The error message is cut to the configured length, 500 by default.
                int eMaxLength = settings.getInt(decodeString("").intern(), 500);
                stats.put(decodeString("").intern(), DownloadUtils2.truncateString(eMsg, eMaxLength));
            }

            stats.put(decodeString("").intern(), elapsed);
            stats.put(decodeString("").intern(), downloaded);
            if (elapsed > 0) {
                stats.put(decodeString("").intern(), downloaded / elapsed);
            }

            stats.put(decodeString("").intern(), usingBuffer ? 1 : 0);

            if (measureTime) {
                // Example: readNanos of 2e9 against elapsedNanos of 4e9 reports 0.5.
                stats.put(decodeString("").intern(), (double) this.readNanos / elapsedNanos);
                stats.put(decodeString("").intern(), (double) this.writeNanos / elapsedNanos);
                stats.put(decodeString("").intern(), (double) this.flushNanos / elapsedNanos);
            }

            stats.put(decodeString("").intern(), this.task.getPackageName());
            stats.put(decodeString("").intern(), this.task.getTitle());

            if (statsMode == 1 || statsMode == 3) {
                EventListener globalConfig = DownloadManager.getGlobalConfig();
                if (globalConfig != null) {
                    globalConfig.onEvent(decodeString("").intern(), stats);
                }
            }

            if (statsMode == 2 || statsMode == 3) {
                ReportListener eventInterceptor = DownloadManager.getEventInterceptor();
                if (eventInterceptor != null) {
                    eventInterceptor.onReport(this.task, decodeString("").intern(), stats);
                }
            }
        } catch (Throwable tr) {
            // Every failure here is printed and swallowed because this runs inside download's
            // finally block, where a throw would replace its result.
            tr.printStackTrace();
        }
    }

    /**
     * Releases the response on the default executor so that cancel() and pause() do not wait on
     * it. With no executor nothing is released here, and download's finally block releases it
     * instead.
     */
    private void closeSourceAsync() {
        if (source == null) {
            return;
        }

        ExecutorService executorService = DownloadManager.getDefaultExecutor();
        if (executorService != null) {
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        source.release();
                    } catch (Throwable ignored) {
                    }
                }

                // Unused string decoder
                private String xorDecode(String str) {
                    StringBuilder builder = new StringBuilder();
                    char[] chars = str.toCharArray();
                    for (int i = 0; i < chars.length; i++) {
                        switch (i % 4) {
                            case 0:
                                builder.append((char) (chars[i] ^ 0x3b4ed));
                                break;
                            case 1:
                                builder.append((char) (chars[i] ^ 0x5846ac0c));
                                break;
                            case 2:
                                builder.append((char) (chars[i] ^ 0xe0aea38));
                                break;
                            default:
                                builder.append((char) ~chars[i]);
                                break;
                        }
                    }
                    return builder.toString();
                }
            });
        }
    }

    /**
     * Both limits must be passed: 70,000 bytes after 600 ms flushes, while 70,000 bytes after 300
     * ms does not.
     */
    private boolean isFlushNeeded(long accumulatedBytes, long accumulatedTime) {
        return accumulatedBytes > 65536L && accumulatedTime > 500;
    }

    private boolean isStopped() {
        return canceled || paused;
    }

    /**
     * Repeated calls return at once, so the response is released at most once per downloader by
     * this path.
     */
    public void cancel() {
        if (canceled) {
            return;
        }
        canceled = true;
        closeSourceAsync();
    }

    /**
     * A null store does nothing. For a DownloadCacheDao, updates go through the service client and
     * are skipped if none is available; any other store is written directly.
     */
    private void notifyListener(DownloadInfoStore infoStore) {
        if (infoStore == null) {
            return;
        }

        DownloadServiceClient client = null;
        boolean agg = infoStore instanceof DownloadCacheDao;
        if (agg) {
            client = DownloadServiceLocator.getServiceClient(DownloadUtils2.needsRemoteDispatch());
            if (client == null) {
                return;
            }
        }

        // Progress is recorded on the host chunk when this is a sub-chunk, otherwise on this
        // chunk.
        DownloadChunk chunk = this.info.isSubChunk() ? this.info.getHostChunk() : this.info;
        if (chunk != null) {
            chunk.setCurrentOffset(this.position);
            if (agg && client != null) {
                client.updateSubChunkOffset(chunk.getDownloadId(), chunk.getChunkIndex(), chunk.getHostChunkIndex(), this.position);
            } else {
                infoStore.updateProgress(chunk.getDownloadId(), chunk.getChunkIndex(), chunk.getHostChunkIndex(), this.position);
            }

            if (chunk.isHostChunk()) {
                // For a host chunk with children, a current offset still beyond position after the
                // update is stored instead of position; otherwise position is stored.
                boolean updated = false;
                if (chunk.hasChildren()) {
                    long currentOffset = chunk.getCurrentOffset();
                    if (currentOffset > this.position) {
                        if (agg && client != null) {
                            client.updateChunkOffset(chunk.getDownloadId(), chunk.getHostChunkIndex(), currentOffset);
                        } else {
                            infoStore.updateBytes(chunk.getDownloadId(), chunk.getHostChunkIndex(), currentOffset);
                        }
                        updated = true;
                    }
                }

                if (!updated) {
                    if (agg && client != null) {
                        client.updateChunkOffset(chunk.getDownloadId(), chunk.getHostChunkIndex(), this.position);
                    } else {
                        infoStore.updateBytes(chunk.getDownloadId(), chunk.getHostChunkIndex(), this.position);
                    }
                }
            }

            return;
        }

        // Reached only for a sub-chunk without a host chunk; the bytes are recorded under its own
        // index.
        if (this.info.isSubChunk()) {
            if (agg && client != null) {
                client.updateChunkOffset(this.info.getDownloadId(), this.info.getChunkIndex(), this.position);
            } else {
                infoStore.updateBytes(this.info.getDownloadId(), this.info.getChunkIndex(), this.position);
            }
        }
    }

    private void flushIfNeeded(boolean streamEnough) {
        long flushTime = SystemClock.uptimeMillis();
        long elapsedTime = flushTime - lastFlushTime;

        // Time-throttled mode ignores streamEnough and the byte count. Example: interval 1000 and
        // 1200 ms since the last attempt triggers a flush.
        if (timeThrottled) {
            boolean isFastNetwork = networkMonitor.isForeground();
            long minInterval = isFastNetwork ? fastNetworkInterval : slowNetworkInterval;

            if (elapsedTime > minInterval) {
                flush();
                lastFlushTime = flushTime;
            }
            return;
        }

        long accumulatedBytes = position - lastFlushPosition;
        if (streamEnough || isFlushNeeded(accumulatedBytes, elapsedTime)) {
            flush();
            lastFlushTime = flushTime;
        }
    }

    /**
     * A failed flushAndSync is swallowed, and then nothing is persisted and lastFlushPosition
     * stays put. Flush time is measured even for failed attempts.
     */
    private void flush() {
        long startTime = measureTime ? System.nanoTime() : 0;
        boolean success = false;

        try {
            output.flushAndSync();
            success = true;
        } catch (Exception ignored) {
        }

        if (success) {
            task.setFirstSuccess(true);
            boolean isMultiSegment = task.getChunkCount() > 1;

            DownloadServiceClient manager = DownloadServiceLocator.getServiceClient(DownloadUtils2.needsRemoteDispatch());
            // Multi-chunk tasks push chunk progress to fallbackHandler and sync with the task's
            // downloaded bytes; single-chunk tasks sync with this chunk's id and position. The
            // service client is preferred over fallbackHandler.
            if (isMultiSegment) {
                notifyListener(fallbackHandler);

                if (manager != null) {
                    manager.syncDownloadInfo(task);
                } else {
                    fallbackHandler.findInfoByIdAndTime(task.getId(), task.getDownloadedBytes());
                }
            } else {
                if (manager != null) {
                    manager.syncDownloadInfo(task);
                } else {
                    fallbackHandler.findInfoByIdAndTime(info.getDownloadId(), position);
                }
            }

            lastFlushPosition = position;
        }

        if (measureTime) {
            long duration = System.nanoTime() - startTime;
            flushNanos += duration;
        }
    }

    /**
     * The flag is set under the lock so it cannot land halfway through a progress update in
     * download(). The release then runs outside the lock.
     */
    public void pause() {
        if (paused) {
            return;
        }
        synchronized (this.lock) {
            paused = true;
        }
        closeSourceAsync();
    }

    /**
     * Moves startPosition together with position, so endPosition is counted from the new offset.
     */
    public void setProgress(long position, long totalLength, long endPosition) {
        this.position = position;
        this.startPosition = position;
        this.totalLength = totalLength;
        this.endPosition = endPosition;
    }

    /**
     * The offset up to which data was last flushed successfully.
     */
    public long getLastFlushPosition() {
        return lastFlushPosition;
    }

    /**
     * Changes the bound without moving position; the volatile endPosition lets a running loop see
     * the new value.
     */
    public void setRangeBounds(long fileLength, long endPosition) {
        this.totalLength = fileLength;
        this.endPosition = endPosition;
    }

    public long getPosition() {
        return this.position;
    }

    /**
     * Maps each character by its index mod 4: three positions XOR with a constant, of which only
     * the low 16 bits survive the char cast, and the fourth takes the bitwise complement.
     */
    private static String decodeString(String str) {
        StringBuilder builder = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x34a63));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x581db7bc));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0x1dae43a8));
                    break;
                default:
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
