/*
 * Runs one chunk worker of a multi-chunk download. run passes its chunk to download, which loops
 * over connect, stream through a SegmentDownloader and release, and asks the owning
 * DownloadService2 after each failure whether to retry. After a success, run asks the owner for
 * the next chunk under the same index and stops when none comes back. pause and cancel may run on
 * other threads: they set a volatile flag that both loops check and pass the stop on to the
 * current SegmentDownloader.
 */
package com.umeng.download.pro;

import com.ss.android.socialbase.downloader.downloader.DownloadManager;
import com.ss.android.socialbase.downloader.downloader.SegmentDownloader;

import java.io.IOException;
import java.util.List;

/**
 * One worker of a multi-chunk download: fetches its chunk over its own ranged connection (or the task's first
 * connection, when that is reused for chunk 0), retries while its task allows, then takes over a piece of a chunk
 * that is still running.
 */
public class ChunkTask implements Runnable {
    private final DownloadRequest2 request;
    private final DownloadService2 owner;
    private DownloadChunk chunk;
    /**
     * The connection given for the first attempt. download releases and clears it after every
     * attempt, so each later attempt opens its own ranged connection.
     */
    private StreamResponse connection;
    private volatile SegmentDownloader worker;
    private volatile boolean stopped;

    public ChunkTask(DownloadChunk chunk, DownloadRequest2 request, DownloadService2 owner) {
        this(chunk, request, null, owner);
    }

    public ChunkTask(DownloadChunk chunk, DownloadRequest2 request, StreamResponse connection, DownloadService2 owner) {
        this.chunk = chunk;
        this.request = request;
        this.connection = connection;
        this.owner = owner;
    }

    @Override
    public void run() {
        // Read once: every later chunk is asked of the owner by this starting index.
        int index = chunk.getChunkIndex();
        try {
            // Ends when the owner returns no chunk, a stop was asked for, or download gave up.
            while (chunk != null && !stopped && download(chunk)) {
                chunk = owner.getTaskInfo(index);
            }
        } finally {
            // In a finally block, so the owner hears from this worker on every exit, exceptions
            // included.
            owner.setTaskHandler(this);
        }
    }

    private boolean download(DownloadChunk target) {
        DownloadInfo info = request.getDownloadInfo();
        while (!stopped) {
            // Progress before this attempt, so a failure reports only the bytes that this attempt
            // wrote.
            long before = target.getDownloadedBytes();
            try {
                if (connection == null) {
                    List<HttpHeader> headers = DownloadUtils2.addChunkHeaders(info.getHeaders(), info.getMimeType(), target);
                    connection = DownloadManager.requestWithRetry(info.isFirstDownload(), info.getMaxBytes(),
                            info.getConnectionUrl(), headers, 0, false, info);
                    if (connection == null) {
                        throw new DownloadException(1022, new IOException("no connection for chunk " + target.getChunkIndex()));
                    }
                }
                worker = new SegmentDownloader(info, info.getConnectionUrl(), connection, target, owner);
                // pause or cancel may have run before worker was set, when they had no downloader
                // to stop. This check cancels the new downloader, even when the stop came from
                // pause.
                if (stopped) {
                    worker.cancel();
                }
                worker.download();
                return true;
            } catch (Throwable e) {
                DownloadException error = e instanceof DownloadException ? (DownloadException) e : new DownloadException(1045, e);
                long written = target.getDownloadedBytes() - before;
                // The owner decides from the error and the bytes written whether to retry. Any
                // answer but ABORT runs the loop again with a new connection.
                if (owner.createRequestWithInfo(target, error, written) == DownloadRequest.ABORT) {
                    return false;
                }
            } finally {
                if (connection != null) {
                    connection.release();
                    connection = null;
                }
            }
        }
        return false;
    }

    public void pause() {
        stopped = true;
        if (worker != null) {
            worker.pause();
        }
    }

    public void cancel() {
        stopped = true;
        if (worker != null) {
            worker.cancel();
        }
    }
}
