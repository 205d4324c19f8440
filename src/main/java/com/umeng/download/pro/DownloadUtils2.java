/*
 * Provides static helpers for a chunked downloader. They total the bytes held in a task's chunks,
 * map thrown errors to numeric DownloadException codes, and build and read HTTP range and length
 * headers. They also move a finished temporary file into its save location, with an optional hash
 * check. File moves run renameOrCopy, then copyFileSafely, then copyFileContent, and failures pass
 * through rethrowAsDownloadException or wrapIoException. renameWithCallback and notifyListeners
 * share the runningTasks and pendingListeners maps under one lock, and three static fields cache
 * process identity after the first lookup.
 */
package com.umeng.download.pro;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import okhttp3.internal.http2.StreamResetException;

import org.json.JSONObject;

public class DownloadUtils2 {
    /**
     * Set by getProcessName from the running-process list or from readProcessCmdline. A null or
     * empty value makes the next getProcessName call look the name up again.
     */
    private static String cachedProcessName = null;
    /**
     * Result of canUseDownloadService. It stays null until the first call, then that result, true
     * or false, is returned for the rest of the process life.
     */
    private static Boolean packageProcessCache;
    /**
     * Result of isMainProcess, cached the same way as packageProcessCache.
     */
    private static Boolean mainProcessCache;
    private static final String TAG = "" ;
    /**
     * Maps task id to TRUE while renameWithCallback is moving that task's file. This object is
     * also the lock that guards pendingListeners, so both maps change together.
     */
    private static volatile SparseArray<Boolean> runningTasks = new SparseArray<>();

    /**
     * Holds listeners from callers that arrived while the same task id was already running.
     * notifyListeners calls each one with the final outcome and then removes the list.
     */
    private static volatile SparseArray<List<TaskListener>> pendingListeners = new SparseArray<>();

    /**
     * Returns -1 for null info. A single-chunk task returns its downloaded byte count. A
     * multi-chunk task with more than one stored segment returns the smallest current offset among
     * its unfinished segments. Anything else returns 0. Example: segments at offsets 500 and 300,
     * both below their end offsets, give 300.
     */
    public static long getFileLength(DownloadInfo downloadInfo){
        if (downloadInfo==null){
            return -1;
        }
        long totalLength = 0;
        // Segments come from the shared info manager by task id, not from the info object, so they
        // can disagree with getChunkCount.
        List<DownloadChunk> downloadChunkList = com.ss.android.socialbase.downloader.downloader.DownloadManager.getDownloadInfoManager().getSegments(downloadInfo.getId());
        // The chunk count is checked first. A multi-chunk task whose store holds only one segment
        // falls through both branches and returns 0.
        if (downloadInfo.getChunkCount() == 1) {
            totalLength = downloadInfo.getDownloadedBytes();
        } else if (downloadChunkList != null && downloadChunkList.size()>1) {
            long tempLength = getMinChunkStart(downloadChunkList);
            // getMinChunkStart returns -1 when no segment qualifies, and in that case the 0 set
            // above is kept.
            if (tempLength >= 0) {
                totalLength = tempLength;
            }
        }
        return totalLength;
    }

    /**
     * Every branch throws; the IOException branch does so through wrapIoException, so this method
     * never returns normally. The text-based checks come before the IOException branch. An
     * IOException whose text matches a timeout, 412, 416, 403 or connect test therefore gets that
     * code, not the one wrapIoException picks by class.
     */
    public static void rethrowAsDownloadException(Throwable e, String errorMsg) throws DownloadException {
        // A null or empty prefix becomes an empty string, so the concatenations below never insert
        // the text "null".
        if (TextUtils.isEmpty(errorMsg)) errorMsg = "";
        // An existing DownloadException keeps its code and identity. Only its message gets the
        // caller's prefix before the same instance is thrown again.
        if (e instanceof DownloadException) {
            DownloadException downloadException = (DownloadException) e;
            errorMsg += decode("").intern() + downloadException.getErrorMessage();
            downloadException.setErrorMessage(errorMsg);
            throw downloadException;
        } else if (e instanceof SSLHandshakeException) {
            throw new DownloadException(1011, appendErrorMessage(e, errorMsg));
        } else if (isTimeoutError(e)) {
            throw new DownloadException(1048, appendErrorMessage(e, errorMsg));
        } else if (isPreconditionFailedError(e)) {
            // The 412 and 416 cases use error code 1004 plus the HTTP status, which is the pair
            // isRangeError later checks.
            throw new DownloadHttpException(1004, 412, appendErrorMessage(e, errorMsg));
        } else if (isRangeNotSatisfiableError(e)) {
            throw new DownloadHttpException(1004, 416, appendErrorMessage(e, errorMsg));
        } else if (isForbiddenError(e)) {
            throw new DownloadException(1047, appendErrorMessage(e, errorMsg));
        } else if (isCode1049Error(e)) {
            throw new DownloadException(1049, appendErrorMessage(e, errorMsg));
        } else if (isConnectError(e)) {
            throw new DownloadException(1041, appendErrorMessage(e, errorMsg));
        } else if (e instanceof IOException) {
            // wrapIoException always throws, so control never leaves this branch normally.
            wrapIoException((IOException) e, errorMsg);
        } else {
            throw new DownloadException(1000, appendErrorMessage(e, errorMsg));
        }
    }

    /**
     * Builds a two-level tree. Host chunks are keyed by their own index, and each non-host chunk
     * is attached to the host whose index equals its host index. Sub-chunks seen before their host
     * wait in orphanMap, so input order does not matter. Sub-chunks whose host never appears are
     * left out of the result, and a later host with a repeated index replaces the earlier one.
     */
    public static List<DownloadChunk> linkChunkTree(List<DownloadChunk> chunkList) {
        List<DownloadChunk> result = new ArrayList<>();
        SparseArray<DownloadChunk> chunkMap = new SparseArray<>();
        SparseArray<List<DownloadChunk>> orphanMap = new SparseArray<>();
        for (DownloadChunk chunk : chunkList) {
            if (chunk == null) continue;
            if (chunk.isHostChunk()) {
                chunkMap.put(chunk.getChunkIndex(), chunk);
                List<DownloadChunk> orphanList = orphanMap.get(chunk.getChunkIndex());
                if (orphanList != null) {
                    // Waiting orphans get their host, and the orphan list itself becomes the
                    // host's sub-chunk list. Later sub-chunks are then appended to that same list
                    // by the branch below.
                    for (DownloadChunk orphanChunk : orphanList) orphanChunk.setHostChunk(chunk);
                    chunk.setSubChunks(orphanList);
                }
            } else {
                // The host is already known, so the sub-chunk joins its list directly. A new list
                // is created only the first time.
                DownloadChunk release = chunkMap.get(chunk.getHostChunkIndex());
                if (release != null) {
                    List<DownloadChunk> subList = release.getSubChunks();
                    if (subList == null) {
                        subList = new ArrayList<>();
                        release.setSubChunks(subList);
                    }
                    chunk.setHostChunk(release);
                    subList.add(chunk);
                    continue;
                }
                // No host with this index yet, so the chunk is parked under the awaited index
                // until the host shows up.
                List<DownloadChunk> waitForReleaseList = orphanMap.get(chunk.getHostChunkIndex());
                if (waitForReleaseList == null) {
                    waitForReleaseList = new ArrayList<>();
                    orphanMap.put(chunk.getHostChunkIndex(), waitForReleaseList);
                }
                waitForReleaseList.add(chunk);
            }
        }
        // SparseArray keeps keys in ascending order, so hosts come out sorted by chunk index.
        // Input host indices 2, 0, 1 produce 0, 1, 2.
        for (int i = 0; i < chunkMap.size(); i++) {
            DownloadChunk release = chunkMap.get(chunkMap.keyAt(i));
            result.add(release);
        }
        // With no host chunk at all, the caller's own list object is returned unchanged rather
        // than a copy.
        if (result.isEmpty()) result = chunkList;
        return result;
    }

    /**
     * Returns true for a DownloadHttpException carrying HTTP 403. For any throwable type, it also
     * returns true when the toString text contains a fixed substring.
     */
    public static boolean isForbiddenError(Throwable e) {
        if (e == null) return false;
        // getThrowableText gives an empty string for null and a fallback text if toString itself
        // throws, so message is never null.
        String message = getThrowableText(e);
        if (e instanceof DownloadHttpException) {
            DownloadHttpException downloadHttpException = (DownloadHttpException) e;
            if ((downloadHttpException != null && downloadHttpException.getHttpStatusCode() == 403) ||
                    (!TextUtils.isEmpty(message) && message.contains(decode("").intern()))
            ) return true;
        }
        return !TextUtils.isEmpty(message) && message.contains(decode("").intern());
    }

    /**
     * Without feature flag 8, only a length of -1 from getContentLength counts as missing. With
     * the flag, one specific header value also counts as missing.
     */
    public static boolean isMissingContentLength(BaseResponse response) {
        if (response == null) return false;
        if (DownloadUtils.hasFlag(8)) {
            return decode("").intern().equals(response.getHeader(decode("").intern())) || getContentLength(response) == -1;
        }
        return getContentLength(response) == -1;
    }

    /**
     * Reads a file whose path is built around the current pid, one character at a time. Any
     * failure returns null, and the reader is closed in finally on every path.
     */
    private static String readProcessCmdline() {
        BufferedReader cmdlineReader = null;
        try {
            cmdlineReader = new BufferedReader(new InputStreamReader(new FileInputStream(decode("").intern() + android.os.Process.myPid() + decode("").intern()), decode("").intern()));
            int cmdlineChar;
            StringBuilder processName = new StringBuilder();
            // read() returns -1 at end of stream and 0 for a NUL character. Stopping on either
            // keeps only the first NUL-terminated field.
            while ((cmdlineChar = cmdlineReader.read()) > 0) {
                processName.append((char) cmdlineChar);
            }
            if (DownloadLogger.isDebugEnabled()) {
                DownloadLogger.info(decode("").intern(), decode("").intern() + processName.toString());
            }
            return processName.toString();
        } catch (Throwable throwable) {
            return null;
        } finally {
            closeQuietly(cmdlineReader);
        }
    }

    /**
     * Any exception, a missing service or no active network gives false, so callers never see an
     * exception from this check.
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(decode("").intern());
            if (cm == null) return false;
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null) return false;
            return info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns 0 unless the task's total size is valid. A multi-chunk task sums its stored segments
     * only when their count equals the task's chunk count. Example: chunk count 3 with segments
     * holding 100, 200 and 50 bytes gives 350, while only 2 stored segments gives 0.
     */
    public static long getDownloadedBytes(DownloadInfo downloadInfo) {
        if (downloadInfo == null) return 0;
        List<DownloadChunk> downloadChunkList = com.ss.android.socialbase.downloader.downloader.DownloadManager.getDownloadInfoManager().getSegments(downloadInfo.getId());
        long downloadedBytes = 0;
        boolean multiChunk = downloadInfo.getChunkCount() > 1;
        if (downloadInfo.isTotalBytesValid()) {
            if (multiChunk) {
                if (downloadChunkList != null && downloadInfo.getChunkCount() == downloadChunkList.size()) {
                    downloadedBytes = sumChunkBytes(downloadChunkList);
                }
            } else {
                downloadedBytes = downloadInfo.getDownloadedBytes();
            }
        }
        return downloadedBytes;
    }

    /**
     * Wraps the numeric status in fixed text and appends a description for statuses 0 to 6 and 99.
     * Any other value gets the wrapped number only. The status values here come from verifyFile
     * results.
     */
    public static String buildStatusMessage(int status) {
        String statusMsg = decode("").intern() + status + decode("").intern();
        switch (status) {
            case 0:
                statusMsg += decode("").intern();
                break;
            case 1:
                statusMsg += decode("").intern();
                break;
            case 2:
                statusMsg += decode("").intern();
                break;
            case 3:
                statusMsg += decode("").intern();
                break;
            case 4:
                statusMsg += decode("").intern();
                break;
            case 5:
                statusMsg += decode("").intern();
                break;
            case 6:
                statusMsg += decode("").intern();
                break;
            case 99:
                statusMsg += decode("").intern();
                break;
            default:
                break;
        }
        return statusMsg;
    }

    /**
     * A plain text match on the throwable's toString. It is tried after the timeout, 412, 416, 403
     * and 1049 checks in rethrowAsDownloadException.
     */
    public static boolean isConnectError(Throwable e) {
        if (e == null) return false;
        String message = getThrowableText(e);
        return !TextUtils.isEmpty(message) && message.contains(decode("").intern());
    }

    /**
     * Moves the task's temporary file onto its save path and reports the outcome two ways. The
     * given listener hears start on success or handle on failure, and the shared task info from
     * the second download manager gets notifyListeners. The task info's pending flag marks a move
     * in progress. A caller that finds it set adds its listener to the task info and returns,
     * instead of starting a second move.
     */
    public static void renameDownloadedFile(final DownloadInfo downloadInfo, final TaskListener listener) {
        DownloadLogger.info(TAG, decode("").intern() + downloadInfo.getName());
        DownloadInfo executorGroupDownloadInfo = null;
        try {
            File cacheFile = new File(downloadInfo.getTempPath(), downloadInfo.getTempName());
            File downloadedFile = new File(downloadInfo.getSavePath(), downloadInfo.getName());
            // Can be null. Every use below checks for null first, so a task unknown to that
            // manager still moves but shares no pending state.
            executorGroupDownloadInfo = com.ss.android.socialbase.downloader.downloader.DownloadManager2.getInstance(com.ss.android.socialbase.downloader.downloader.DownloadManager.getAppContext()).getTaskInfo(downloadInfo.getId());
            if (!cacheFile.exists()) {
                DownloadLogger.info(TAG, decode("").intern());
                if (downloadedFile.exists()) {
                    DownloadLogger.info(TAG, decode("").intern());
                    // verifyFileHash counts verify results 0 and 2 as a match. A saved file that
                    // already matches is reported as success with no move.
                    if (verifyFileHash(downloadedFile, downloadInfo.getMd5())) {
                        DownloadLogger.info(TAG, decode("").intern());
                        if (listener != null) listener.start();
                        return;
                    }
                    // Another caller is already moving this task's file, so this listener waits on
                    // the task info for that result.
                    if (executorGroupDownloadInfo != null && executorGroupDownloadInfo.isTaskPending()) {
                        executorGroupDownloadInfo.addListener(listener);
                        return;
                    }
                } else {
                    DownloadLogger.info(TAG, decode("").intern());
                    if (executorGroupDownloadInfo != null && executorGroupDownloadInfo.isTaskPending()) {
                        executorGroupDownloadInfo.addListener(listener);
                        return;
                    }
                }
            } else if (downloadedFile.exists()) {
                DownloadLogger.info(TAG, decode("").intern());
                int status = verifyFile(downloadedFile, downloadInfo.getMd5());
                if (isCompletedState(status)) {
                    DownloadLogger.info(TAG, decode("").intern());
                    if (listener != null) listener.start();
                    return;
                } else if (executorGroupDownloadInfo != null && executorGroupDownloadInfo.isTaskPending()) {
                    executorGroupDownloadInfo.addListener(listener);
                    return;
                } else {
                    if (executorGroupDownloadInfo != null) {
                        // The pending flag is set before the stale file is deleted, so callers
                        // arriving now queue instead of racing.
                        executorGroupDownloadInfo.setTaskPending(true);
                    }
                }
                Log.e(TAG, decode("").intern() + downloadedFile.getPath());
                // The stale saved file must go before the move. A failed delete reports 1037 with
                // the verify status in the message.
                boolean deleteResult = downloadedFile.delete();
                if (!deleteResult) {
                    DownloadException e = new DownloadException(1037, decode("").intern() + buildStatusMessage(status));
                    if (listener != null) {
                        listener.handle(e);
                    }
                    if (executorGroupDownloadInfo != null) {
                        executorGroupDownloadInfo.notifyListeners(false, e);
                    }
                    return;
                }
            }
            // Also marks pending on the paths that did not go through the stale-file branch above.
            if (executorGroupDownloadInfo != null) {
                executorGroupDownloadInfo.setTaskPending(true);
            }
            boolean moveResult;
            DownloadException copyException = null;
            try {
                // moveResult is inverted here and true means the move failed. A DownloadException
                // thrown by the copy is also treated as failure and kept as the reported cause.
                moveResult = !renameOrCopy(cacheFile, downloadedFile);
            } catch (DownloadException e) {
                moveResult = true;
                copyException = e;
            }
            if (moveResult) {
                if (copyException == null) {
                    boolean srcFileExistFlag = cacheFile.exists();
                    // The 1038 message records both paths, both names and whether the temporary
                    // file still exists after the attempt.
                    copyException = new DownloadException(1038, String.format(decode("").intern(), downloadInfo.getTempPath(), downloadInfo.getTempName(), downloadInfo.getSavePath(), downloadInfo.getName(), srcFileExistFlag));
                }
                if (listener != null) listener.handle(copyException);
                if (executorGroupDownloadInfo != null) {
                    executorGroupDownloadInfo.notifyListeners(false, copyException);
                }
                return;
            }

            // The per-task setting, defaulting to 2, selects how strict the check is. 0 or less
            // skips it. 1 verifies and records the result through setExtraStatus. 2 or more also
            // fails with 1034 and deletes both files on a mismatch. Example: setting 1 with verify
            // result 3 records 3 but still reports success.
            int status = SettingsProvider.get(downloadInfo.getId()).getInt(decode("").intern(), 2);
            if (status > 0) {
                int e = verifyFile(downloadedFile, downloadInfo.getMd5());
                downloadInfo.setExtraStatus(e);
                if (status >= 2 && !isCompletedState(e)) {
                    DownloadException verifyException = new DownloadException(1034, buildStatusMessage(e));
                    if (listener != null)
                        listener.handle(verifyException);
                    if (executorGroupDownloadInfo != null)
                        executorGroupDownloadInfo.notifyListeners(false, verifyException);
                    // Removes both the saved and the temporary file, so a bad download does not
                    // stay in place.
                    deleteDownloadFiles(downloadInfo);
                    return;
                }
            }
            if (listener != null) listener.start();
            if (executorGroupDownloadInfo != null)
                executorGroupDownloadInfo.notifyListeners(true, null);
        } catch (Throwable e) {
            DownloadLogger.info(TAG, decode("").intern() + e.getMessage());
            DownloadException exception = new DownloadException(1038, appendErrorMessage(e, decode("").intern()));
            if (listener != null) {
                listener.handle(exception);
            }
            if (executorGroupDownloadInfo != null) {
                executorGroupDownloadInfo.notifyListeners(false, exception);
            }
        }
    }

    /**
     * Does the same move as renameDownloadedFile, but deduplicates through this class's static
     * maps instead of the task info. The first caller for an id marks it running, and callers
     * arriving meanwhile queue their listener and return. After the running mark, each outcome
     * reaches notifyListeners, which calls the queued listeners and clears the mark so the id can
     * run again.
     */
    public static void renameWithCallback(DownloadInfo downloadInfo, FileCheckListener fileCheckListener, TaskListener taskListener) {
        DownloadLogger.info(TAG, decode("").intern() + downloadInfo.getName());
        try {
            // The check and the set happen under one lock, so two threads cannot both pass and
            // start moving the same task.
            synchronized (runningTasks) {
                if (runningTasks.get(downloadInfo.getId()) == Boolean.TRUE) {
                    DownloadLogger.info(TAG, decode("").intern());
                    if (taskListener != null) {
                        List<TaskListener> listeners = pendingListeners.get(downloadInfo.getId());
                        if (listeners == null) {
                            listeners = new ArrayList<>();
                            pendingListeners.put(downloadInfo.getId(), listeners);
                        }
                        listeners.add(taskListener);
                    }
                    return;
                }
                DownloadLogger.info(TAG, decode("").intern() + downloadInfo.getId());
                runningTasks.put(downloadInfo.getId(), true);
            }

            File cacheFile = new File(downloadInfo.getTempPath(), downloadInfo.getTempName());
            File downloadedFile = new File(downloadInfo.getSavePath(), downloadInfo.getName());
            boolean existFlag = true;
            if (downloadedFile.exists()) {
                DownloadLogger.info(TAG, decode("").intern());
                int status = verifyFile(downloadedFile, downloadInfo.getMd5());
                // A saved file that already verifies counts as done. Its status is recorded and
                // the caller plus any queued listeners hear success without a move.
                if (isCompletedState(status)) {
                    DownloadLogger.info(TAG, decode("").intern());
                    downloadInfo.setExtraStatus(status);
                    if (taskListener != null) taskListener.start();
                    notifyListeners(downloadInfo.getId(), true, null);
                    return;
                } else if (!cacheFile.exists()) {
                    DownloadException e = new DownloadException(1005, String.format(decode("").intern(), downloadInfo.getTempPath(), downloadInfo.getTempName(), downloadInfo.getSavePath(), downloadInfo.getName(), buildStatusMessage(status)));
                    if (taskListener != null) taskListener.handle(e);
                    notifyListeners(downloadInfo.getId(), false, e);
                    existFlag = false;
                }
                // Runs for both stale cases, so an unverified saved file is removed whether or not
                // a replacement exists.
                boolean deleteResult = downloadedFile.delete();
                if (!deleteResult) {
                    if (existFlag) {
                        DownloadException e = new DownloadException(1037, decode("").intern() + buildStatusMessage(status));
                        if (taskListener != null) {
                            taskListener.handle(e);
                        }
                        notifyListeners(downloadInfo.getId(), false, e);
                    } else if (fileCheckListener != null) {
                        StatReporter.sendTaskStat(fileCheckListener, downloadInfo, new DownloadException(1038, decode("").intern()), downloadInfo.getStatus());
                    }
                    return;
                }
            } else if (!cacheFile.exists()) {
                existFlag = false;
                DownloadException e = new DownloadException(1005, String.format(decode("").intern(), downloadInfo.getTempPath(), downloadInfo.getTempName(), downloadInfo.getSavePath(), downloadInfo.getName()));
                if (taskListener != null) taskListener.handle(e);
                notifyListeners(downloadInfo.getId(), false, e);
            }
            if (existFlag) {
                boolean moveResult;
                DownloadException copyException = null;
                try {
                    // moveResult is inverted again: true means the rename and copy did not
                    // succeed.
                    moveResult = !renameOrCopy(cacheFile, downloadedFile);
                } catch (DownloadException e) {
                    // Unlike renameDownloadedFile, a copy exception counts as failure only when a
                    // per-task boolean setting is true. Otherwise the flow continues to
                    // verification as if the file had moved.
                    moveResult = SettingsProvider.get(downloadInfo.getId()).getBooleanOrFalse(decode("").intern());
                    copyException = e;
                }
                if (moveResult) {
                    if (copyException == null) {
                        copyException = new DownloadException(1038, String.format(decode("").intern(), downloadInfo.getTempPath(), downloadInfo.getTempName(), downloadInfo.getSavePath(), downloadInfo.getName()));
                    }
                    if (taskListener != null)
                        taskListener.handle(copyException);
                    notifyListeners(downloadInfo.getId(), false, copyException);
                    return;
                }
                // Uses the same strictness levels and default of 2 as renameDownloadedFile. The
                // name retryTime does not change how the value is used.
                int retryTime = SettingsProvider.get(downloadInfo.getId()).getInt(decode("").intern(), 2);
                if (retryTime > 0) {
                    int code = verifyFile(downloadedFile, downloadInfo.getMd5());
                    downloadInfo.setExtraStatus(code);
                    if (retryTime >= 2 && !isCompletedState(code)) {
                        DownloadException exception = new DownloadException(1034, buildStatusMessage(code));
                        if (taskListener != null) {
                            taskListener.handle(exception);
                        }
                        notifyListeners(downloadInfo.getId(), false, exception);
                        deleteDownloadFiles(downloadInfo);
                        return;
                    }
                }
                if (taskListener != null) taskListener.start();
                notifyListeners(downloadInfo.getId(), true, null);
            }
        } catch (Throwable e) {
            DownloadLogger.info(TAG, decode("").intern() + e.getMessage());
            DownloadException exception = new DownloadException(1038, appendErrorMessage(e, decode("").intern()));
            if (taskListener != null) {
                taskListener.handle(exception);
            }
            notifyListeners(downloadInfo.getId(), false, exception);
        }
    }

    /**
     * Gives two lowercase hex characters per byte for the whole array. A null array throws
     * NullPointerException.
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            throw new NullPointerException(decode("").intern());
        }
        return bytesToHexRange(bytes, 0, bytes.length);
    }

    /**
     * Reads the range header case-insensitively and takes regex groups 1 and 2 as the first and
     * last byte. Because both ends are inclusive, the length is end minus begin plus one. Example:
     * begin 0 and end 1023 give 1024. A missing header, no match or a parse error gives -1.
     */
    public static long parseContentRangeLength(BaseResponse response) {
        if (response == null) return -1;
        String contentRange = getHeaderIgnoreCase(response, decode("").intern());
        if (TextUtils.isEmpty(contentRange)) return -1;
        try {
            Matcher matcher = Pattern.compile(decode("").intern()).matcher(contentRange);
            if (matcher.find()) {
                long begin = Long.parseLong(matcher.group(1));
                long end = Long.parseLong(matcher.group(2));
                return end - begin + 1;
            }
        } catch (Exception e) {
            DownloadLogger.warn(TAG, decode("").intern() + e);
        }
        return -1;
    }

    /**
     * Copies the non-null input headers into a new list, leaving the caller's list untouched. It
     * adds a conditional header only when ifRangeValue is non-empty, then one fixed header, then
     * the range header. An end of 0 means open-ended, so only start is formatted. Example: start
     * 100 and end 0 use the one-value format, while start 0 and end 499 use both values.
     */
    public static List<HttpHeader> addRangeHeaders(List<HttpHeader> headers, String ifRangeValue, long start, long end) {
        List<HttpHeader> newHeaders = new ArrayList<>();
        if (headers != null && headers.size() > 0) {
            for (HttpHeader header : headers) {
                if (header != null) newHeaders.add(header);
            }
        }
        if (!TextUtils.isEmpty(ifRangeValue)) {
            newHeaders.add(new HttpHeader(decode("").intern(), ifRangeValue));
        }
        newHeaders.add(new HttpHeader(decode("").intern(), decode("").intern()));
        DownloadLogger.info(TAG, decode("").intern() + start + decode("").intern() + end);
        String headerValue;
        if (end == 0) {
            headerValue = String.format(decode("").intern(), String.valueOf(start));
        } else {
            headerValue = String.format(decode("").intern(), String.valueOf(start), String.valueOf(end));
        }
        newHeaders.add(new HttpHeader(decode("").intern(), headerValue));
        return newHeaders;
    }

    /**
     * Validates the inputs before creating anything. An empty directory or name gives 1021, and an
     * existing directory at the file path gives 1035. An existing file is reused as is. Otherwise
     * the parent is made if missing, with 1030 on failure, the file is created, and an IOException
     * maps to 1036. The writer then starts at the given offset.
     */
    public static ChunkFileWriter createDownloadFile(String dir, String fileName, int offset) throws DownloadException {
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(fileName)) {
            throw new DownloadException(1021, new IOException(decode("").intern()));
        }
        File file = new File(dir, fileName);
        if (file.exists() && file.isDirectory()) {
            throw new DownloadException(1035, new IOException(String.format(decode("").intern(), dir, file.isDirectory())));
        }
        if (!file.exists()) {
            try {
                File dirFile = new File(dir);
                if (!dirFile.exists() || !dirFile.isDirectory()) {
                    // A non-directory entry sits where the directory should be. It is removed, but
                    // this call still fails with 1031, so only a later call can create the
                    // directory there.
                    if (dirFile.exists()) {
                        dirFile.delete();
                        throw new DownloadException(1031, decode("").intern());
                    } else {
                        boolean result = dirFile.mkdirs();
                        if (!result) {
                            throw new DownloadException(1030, decode("").intern());
                        }
                    }
                }
                file.createNewFile();
            } catch (IOException e) {
                throw new DownloadException(1036, e);
            }
        }
        return new ChunkFileWriter(file, offset);
    }

    /**
     * The temporary file is always removed. The saved file goes only when deleteFile is true.
     * Tasks flagged as using a distinct directory also have their template-based file and
     * directories cleaned by applyRemoteFileName. Every throwable is printed and swallowed.
     */
    public static void deleteDownloadFilesOptional(DownloadInfo downloadInfo, boolean deleteFile) {
        if (downloadInfo == null) return;
        try {
            if (deleteFile) {
                deleteFileIfExists(downloadInfo.getSavePath(), downloadInfo.getName());
            }
            deleteFileIfExists(downloadInfo.getTempPath(), downloadInfo.getTempName());
            if (downloadInfo.isDistinctDirectory()) applyRemoteFileName(downloadInfo);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when downloaded is true or the path or name is empty. Otherwise it needs the
     * saved file to exist and its hash check to pass. An OutOfMemoryError during hashing is caught
     * and gives false.
     */
    public static boolean isDownloadedFileValid(DownloadInfo downloadInfo, boolean downloaded, String hash) {
        if (downloaded || TextUtils.isEmpty(downloadInfo.getSavePath()) ||
                TextUtils.isEmpty(downloadInfo.getName())) {
            return false;
        }
        try {
            return new File(downloadInfo.getSavePath(), downloadInfo.getName()).exists()
                    && isHashMatched(downloadInfo.getSavePath(), downloadInfo.getName(), hash);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Skips a null array and null elements. A failing close is printed and the remaining
     * closeables are still closed.
     */
    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null) return;
        for (Closeable closeable : closeables) {
            if (closeable == null) continue;
            try {
                closeable.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always throws. The error code is chosen by the first matching exception class, with 1023 as
     * the default. Subclasses are tested before their superclasses: ConnectException,
     * NoRouteToHostException and PortUnreachableException come before SocketException, and
     * SocketTimeoutException comes before InterruptedIOException. Example: a
     * SocketTimeoutException maps to 1048, not 1064.
     */
    public static void wrapIoException(IOException e, String statusDesc) throws DownloadException {
        int errorCode = 1023;
        if (statusDesc == null) statusDesc = "";
        statusDesc = appendErrorMessage(e, statusDesc);
        if (e instanceof ConnectException) {
            errorCode = 1041;
        } else if (e instanceof UnknownHostException) {
            errorCode = 1055;
        } else if (e instanceof NoRouteToHostException) {
            errorCode = 1056;
        } else if (e instanceof UnknownServiceException) {
            errorCode = 1057;
        } else if (e instanceof PortUnreachableException) {
            errorCode = 1058;
        } else if (e instanceof SocketTimeoutException) {
            errorCode = 1048;
        } else if (e instanceof SocketException) {
            errorCode = 1059;
        } else if (e instanceof HttpRetryException) {
            errorCode = 1060;
        } else if (e instanceof ProtocolException) {
            errorCode = 1061;
        } else if (e instanceof MalformedURLException) {
            errorCode = 1062;
        } else if (e instanceof FileNotFoundException) {
            errorCode = 1063;
        } else if (e instanceof InterruptedIOException) {
            errorCode = 1064;
        } else if (e instanceof UnsupportedEncodingException) {
            errorCode = 1065;
        } else if (e instanceof EOFException) {
            errorCode = 1066;
        } else if (e instanceof StreamResetException) {
            errorCode = 1067;
        } else if (e instanceof SSLException) {
            errorCode = 1011;
        } else if (isRetryableError(e)) {
            errorCode = 1006;
        }
        throw new DownloadException(errorCode, statusDesc);
    }

    /**
     * With a null appendix, only the throwable text is returned. Otherwise the appendix comes
     * first, then a fixed separator, then the text.
     */
    public static String appendErrorMessage(Throwable e, String appendix) {
        if (appendix == null) return getThrowableText(e);
        return appendix + decode("").intern() + getThrowableText(e);
    }

    /**
     * Does nothing for an empty path or name. The result of the delete is not checked.
     */
    public static void deleteFileIfExists(String path, String fileName) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(fileName)) return;
        File file = new File(path, fileName);
        if (file.exists()) {
            Log.e(TAG, decode("").intern() + path + decode("").intern() + fileName);
            file.delete();
        }
    }

    /**
     * Returns the cached name when there is one. Otherwise it looks for this pid in the
     * running-process list. If that finds nothing or throws, it falls back to readProcessCmdline.
     * The fallback result is cached too, even when null, and a null cache makes the next call look
     * again.
     */
    public static String getProcessName(Context context) {
        String processName = DownloadUtils2.cachedProcessName;
        if (!TextUtils.isEmpty(processName)) return processName;
        try {
            int pid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager)
                    context.getSystemService(decode("").intern());
            if (activityManager != null) {
                for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
                    if (appProcess.pid == pid) {
                        if (DownloadLogger.isDebugEnabled()) {
                            DownloadLogger.info(decode("").intern(), decode("").intern() + appProcess.processName);
                        }
                        DownloadUtils2.cachedProcessName = appProcess.processName;
                        return DownloadUtils2.cachedProcessName;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DownloadUtils2.cachedProcessName = readProcessCmdline();
        return DownloadUtils2.cachedProcessName;
    }


    /**
     * Uses the per-task JSON setting. It deletes the file named in one of its fields from the save
     * path, rebuilds the template path, then walks up the template path and the save path in step.
     * While their last components have the same name, it removes the save-path directory. Example:
     * template path sub/report with save path /data/sub/report removes /data/sub/report, then
     * /data/sub. deleteDirectory removes only empty directories.
     */
    public static void applyRemoteFileName(DownloadInfo downloadInfo) {
        if (downloadInfo == null) return;
        SettingsProvider settings = SettingsProvider.get(downloadInfo.getId());
        JSONObject remote = settings.getJSONObject(decode("").intern());
        if (remote != null) {
            final String oldPath = remote.optString(decode("").intern());
            if (!TextUtils.isEmpty(oldPath)) {
                deleteFileIfExists(downloadInfo.getSavePath(), oldPath);
            }
            String fileName = downloadInfo.getTitle();
            if (TextUtils.isEmpty(fileName)) {
                fileName = downloadInfo.getName();
            }
            String rootPath = downloadInfo.getSavePath();
            String filePath = buildFileName(fileName, settings);
            if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(rootPath)) return;
            File fileDir = new File(filePath);
            File rootDir = new File(rootPath);
            // Stops at the first level where the names differ, where either side runs out of
            // parents, or where the save-side entry is not a directory.
            while (fileDir != null && rootDir != null && rootDir.isDirectory()
                    && TextUtils.equals(fileDir.getName(), rootDir.getName())) {
                deleteDirectory(rootDir.getPath());
                fileDir = fileDir.getParentFile();
                rootDir = rootDir.getParentFile();
            }
        }
    }

    /**
     * Splits on a fixed separator and parses the second segment, ignoring any further ones. Null
     * input, fewer than two segments or a non-numeric segment gives -1.
     */
    public static long parseTrailingLong(String text) {
        if (text == null) return -1;
        String[] segments = text.split(decode("").intern());
        if (segments.length >= 2) {
            try {
                return Long.parseLong(segments[1]);
            } catch (NumberFormatException e) {
                DownloadLogger.warn(TAG, decode("").intern() + text);
            }
        }
        return -1;
    }

    /**
     * Counts a SocketTimeoutException by type. Any other throwable counts when its text contains
     * either of two fixed substrings.
     */
    public static boolean isTimeoutError(Throwable e) {
        if (e == null) return false;
        String message = getThrowableText(e);
        return e instanceof SocketTimeoutException ||
                (!TextUtils.isEmpty(message) && (message.contains(decode("").intern()) || message.contains(decode("").intern())));
    }

    /**
     * Returns false for an empty path or a non-directory. Otherwise it returns the result of
     * File.delete, which only removes an empty directory, so a directory with contents stays and
     * gives false.
     */
    private static boolean deleteDirectory(String dirPath) {
        Log.w(TAG, decode("").intern() + Thread.currentThread());
        if (!TextUtils.isEmpty(dirPath)) {
            File dirFile = new File(dirPath);
            if (!dirFile.isDirectory()) {
                return false;
            } else {
                boolean result = dirFile.delete();
                if (!result) {
                    Log.w(TAG, decode("").intern());
                    return false;
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A max length of 0 gives an empty string, and null or empty input comes back unchanged.
     * Longer strings keep their first maxLength characters. Example: abcdef with 3 gives abc.
     */
    public static String truncateString(String str, int maxLength) {
        if (maxLength == 0) return "";
        if (!TextUtils.isEmpty(str) && str.length() > maxLength) {
            return str.substring(0, maxLength);
        }
        return str;
    }

    /**
     * On API 18 and later the byte count comes straight from StatFs. Older versions multiply
     * blocks by block size after a long cast, so the product cannot overflow int. An invalid path
     * raising IllegalArgumentException gives 1050, and any other failure gives 1052.
     */
    public static long getAvailableSpace(String path) throws DownloadException {
        long available;
        try {
            StatFs statFs = new StatFs(path);
            if (Build.VERSION.SDK_INT >= 18) {
                available = statFs.getAvailableBytes();
            } else {
                available = (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
            }
            return available;
        } catch (IllegalArgumentException e) {
            throw new DownloadException(1050, e);
        } catch (Throwable e) {
            throw new DownloadException(1052, e);
        }
    }

    /**
     * Does nothing for null info, an empty name or a name equal to the current one. Otherwise it
     * deletes the file at the current name, with 1037 if that fails. It then copies the file named
     * newFileName onto the current name's path, and a false result from moveFile gives 1001.
     */
    public static void renameFileTo(DownloadInfo downloadInfo, String newFileName) throws DownloadException {
        if (downloadInfo == null || TextUtils.isEmpty(newFileName)) return;
        if (newFileName.equals(downloadInfo.getName())) return;
        File newFile = new File(downloadInfo.getSavePath(), newFileName);
        File oldFile = new File(downloadInfo.getSavePath(), downloadInfo.getName());
        Log.e(TAG, decode("").intern() + newFile.getPath() + decode("").intern() + oldFile.getPath());
        if (oldFile.exists()) {
            boolean result = oldFile.delete();
            if (!result) {
                throw new DownloadException(1037, decode("").intern());
            }
        }
        boolean result = moveFile(newFile, oldFile);
        if (!result) {
            throw new DownloadException(1001, String.format(decode("").intern(), downloadInfo.getSavePath(), newFileName, downloadInfo.getSavePath(), downloadInfo.getName()));
        }
    }

    /**
     * Treats lists as equal when they are the same reference, or when they have the same size and
     * the same set of distinct headers, ignoring order. Equality comes from the header type's own
     * equals and hashCode. Because the sets drop duplicates, [a, a, b] and [a, b, b] compare
     * equal.
     */
    public static boolean headersEqual(List<HttpHeader> headers1, List<HttpHeader> headers2) {
        if (headers1 == headers2) return true;
        if (headers1 == null || headers2 == null) return false;
        if (headers1.size() != headers2.size()) return false;
        return new HashSet<>(headers1).equals(new HashSet<>(headers2));
    }

    /**
     * Changes the caller's list in place and adds the header only for a positive expected size, so
     * 0 or unknown sizes add nothing.
     */
    public static void addFileSizeHeader(List<HttpHeader> headers,
                                         DownloadInfo downloadInfo) {
        long fileSize = downloadInfo.getExpectedSize();
        if (fileSize > 0) {
            headers.add(new HttpHeader(decode("").intern(),
                    String.valueOf(fileSize)));
        }
    }

    /**
     * A DownloadException with 1006 always counts. Codes 1023, 1039, 1040, 1054 and 1064 count
     * only when the message contains a fixed substring, and other codes never do. A plain
     * IOException counts on the same substring test applied to its toString text.
     */
    public static boolean isRetryableError(Throwable throwable) {
        if (throwable == null) return false;
        if (throwable instanceof DownloadException) {
            DownloadException downloadException = (DownloadException) throwable;
            if (downloadException.getErrorCode() == 1006) return true;
            boolean reasonSocketException = downloadException.getErrorCode() == 1023 ||
                    downloadException.getErrorCode() == 1039 ||
                    downloadException.getErrorCode() == 1040 ||
                    downloadException.getErrorCode() == 1054 ||
                    downloadException.getErrorCode() == 1064;
            if (reasonSocketException) {
                String message = downloadException.getMessage();
                return !TextUtils.isEmpty(message) &&
                        message.contains(decode("").intern());
            }
            return false;
        }
        if (throwable instanceof IOException) {
            String message = getThrowableText(throwable);
            return !TextUtils.isEmpty(message) &&
                    message.contains(decode("").intern());
        }
        return false;
    }

    /**
     * Copies through file channels in a loop, then compares the source and destination lengths. A
     * mismatch throws IOException, and the modification time is copied only when requested.
     * Example: a file of 73400320 bytes moves in pieces of 31457280, 31457280 and 10485760.
     */
    @TargetApi(19)
    private static void copyFileContent(File srcFile, File destFile, boolean preserveFileDate) throws IOException {
        if (destFile.exists() && destFile.isDirectory()) {
            throw new IOException(decode("").intern() + destFile + decode("").intern());
        }
        try (FileInputStream fis = new FileInputStream(srcFile);
             FileChannel input = fis.getChannel();
             FileOutputStream fos = new FileOutputStream(destFile);
             FileChannel output = fos.getChannel()) {
            final long size = input.size();
            long pos = 0;
            long count = 0;
            // pos advances by the bytes actually moved, since transferFrom may move fewer than
            // requested.
            while (pos < size) {
                final long remain = size - pos;
                // transfer at most 30 MB per call
                count = remain > 31457280L ? 31457280L : remain;
                final long bytesCopied = output.transferFrom(input, pos, count);
                // A zero-byte transfer ends the loop instead of spinning. The length comparison
                // below then reports the shortfall.
                if (bytesCopied == 0) {
                    break;
                }
                pos += bytesCopied;
            }
        }
        // The lengths are read after try-with-resources has closed both channels, so the
        // destination size reflects everything written.
        final long srcLen = srcFile.length();
        final long dstLen = destFile.length();
        if (srcLen != dstLen) {
            throw new IOException(decode("").intern() + srcFile + decode("").intern() + destFile + decode("").intern() + srcLen + decode("").intern() + dstLen);
        }
        if (preserveFileDate) {
            destFile.setLastModified(srcFile.lastModified());
        }
    }

    /**
     * Tries the exact name first. If a default setting, which defaults to true, is false, that
     * value is returned as is. Otherwise it tries the lowercase name, then the uppercase name. A
     * null response or empty name gives null.
     */
    public static String getHeaderIgnoreCase(BaseResponse response, String headerName) {
        if (response == null || TextUtils.isEmpty(headerName)) return null;
        String value = response.getHeader(headerName);
        SettingsProvider settings = SettingsProvider.getDefault();
        if (!settings.getBoolean(decode("").intern(), true)) return value;
        if (TextUtils.isEmpty(value)) {
            value = response.getHeader(headerName.toLowerCase());
        }
        if (TextUtils.isEmpty(value)) {
            value = response.getHeader(headerName.toUpperCase());
        }
        return value;
    }

    /**
     * Only DownloadException codes are considered, and any other throwable gives false. 1004 is
     * included, so the 412 and 416 errors from rethrowAsDownloadException count as recoverable.
     */
    public static boolean isRecoverableError(Throwable throwable) {
        if (!(throwable instanceof DownloadException)) return false;
        int errorCode = ((DownloadException) throwable).getErrorCode();
        return errorCode == 1055 ||
                errorCode == 1023 ||
                errorCode == 1041 ||
                errorCode == 1022 ||
                errorCode == 1048 ||
                errorCode == 1056 ||
                errorCode == 1057 ||
                errorCode == 1058 ||
                errorCode == 1059 ||
                errorCode == 1060 ||
                errorCode == 1061 ||
                errorCode == 1067 ||
                errorCode == 1049 ||
                errorCode == 1047 ||
                errorCode == 1051 ||
                errorCode == 1004 ||
                errorCode == 1011 ||
                errorCode == 1002 ||
                errorCode == 1013;
    }

    /**
     * Both patterns are compiled on first use and kept in static fields. The first pattern's group
     * 1 wins, the second is tried only when the first finds nothing, and any exception gives null.
     */
    private static String extractFileNameFromHeader(String contentDisposition) {
        if (contentDisposition == null) return null;
        try {
            if (primaryRangePattern == null) {
                primaryRangePattern = Pattern.compile(decode("").intern());
            }
            Matcher matcher = primaryRangePattern.matcher(contentDisposition);
            if (matcher.find()) return matcher.group(1);
            if (secondaryRangePattern == null) {
                secondaryRangePattern = Pattern.compile(decode("").intern());
            }
            matcher = secondaryRangePattern.matcher(contentDisposition);
            if (matcher.find()) return matcher.group(1);
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Returns false for a null context or an empty permission before asking the system.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (context == null || TextUtils.isEmpty(permission)) return false;
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Counts 200, 201 and 0 as success.
     */
    public static boolean isSuccessStatus(int httpStatusCode) {
        return httpStatusCode == 200 || httpStatusCode == 201 || httpStatusCode == 0;
    }

    /**
     * Returns false without copying when a file is null, the source is missing or a directory, or
     * both resolve to the same canonical path. A DownloadException passes through unchanged. Any
     * other throwable goes to rethrowAsDownloadException, which always throws, so the return after
     * it is never reached.
     */
    public static boolean copyFileSafely(File sourceFile, File targetFile, boolean preserveLastModified) throws DownloadException {
        try {
            if (sourceFile == null || targetFile == null) return false;
            if (!sourceFile.exists() || sourceFile.isDirectory()) return false;
            if (sourceFile.getCanonicalPath().equals(targetFile.getCanonicalPath())) return false;
            File parentDir = targetFile.getParentFile();
            if (parentDir != null) {
                // mkdirs returns false when the directory already exists, so isDirectory is
                // checked too. Only when both are false does 1053 follow.
                boolean created = parentDir.mkdirs();
                boolean exists = parentDir.isDirectory();
                if (!created && !exists) {
                    throw new DownloadException(1053, decode("").intern() + parentDir + decode("").intern());
                }
            }
            Log.e(TAG, decode("").intern() + sourceFile.getPath() + decode("").intern() + targetFile.getPath());
            // An existing target that cannot be written is deleted first, so the copy writes to a
            // new file. A failed delete throws IOException, which becomes a DownloadException
            // below.
            if (targetFile.exists() && !targetFile.canWrite()) {
                boolean deleteSuccess = targetFile.delete();
                if (!deleteSuccess) throw new IOException(decode("").intern() + targetFile + decode("").intern());
            }
            copyFileContent(sourceFile, targetFile, preserveLastModified);
            return true;
        } catch (DownloadException e) {
            throw e;
        } catch (Throwable e) {
            rethrowAsDownloadException(e, decode("").intern());
            return false;
        }
    }

    /**
     * Returns true for the nine listed codes. It also returns true for any other code except 1049,
     * 1055 and 1006 when info is non-null and fewer than 8388608 bytes are downloaded. Example:
     * 1041 after 1048576 bytes gives true, after 10485760 bytes gives false, and 1055 gives false
     * at any size.
     */
    public static boolean shouldRetryDownload(DownloadException exception, DownloadInfo info) {
        if (exception == null) return false;
        return exception.getErrorCode() == 1000
                || exception.getErrorCode() == 1032
                || exception.getErrorCode() == 1033
                || exception.getErrorCode() == 1034
                || exception.getErrorCode() == 1008
                || exception.getErrorCode() == 1026
                || exception.getErrorCode() == 1027
                || exception.getErrorCode() == 1044
                || exception.getErrorCode() == 1020
                || (exception.getErrorCode() != 1049
                && exception.getErrorCode() != 1055
                && exception.getErrorCode() != 1006
                && info != null && info.getDownloadedBytes() < 8388608L);
    }

    /**
     * Passes the task's force flag as the downloaded argument, so a forced task is never treated
     * as having a valid file.
     */
    public static boolean canResumeDownload(DownloadInfo downloadInfo) {
        return isDownloadedFileValid(downloadInfo, downloadInfo.isForce(), downloadInfo.getMd5());
    }

    /**
     * Runs under the runningTasks lock. It calls start on each queued listener on success, or
     * handle with the exception on failure, then clears the running mark and the queue for the id.
     * Callbacks run while the lock is held.
     */
    private static void notifyListeners(int downloadId, boolean success, DownloadException exception) {
        synchronized (runningTasks) {
            List<TaskListener> listeners = pendingListeners.get(downloadId);
            if (listeners != null) {
                for (TaskListener listener : listeners) {
                    if (listener != null) {
                        if (success) {
                            listener.start();
                        } else {
                            listener.handle(exception);
                        }
                    }
                }
            }
            DownloadLogger.info(TAG, decode("").intern() + downloadId);
            runningTasks.remove(downloadId);
            pendingListeners.remove(downloadId);
        }
    }

    /**
     * Takes the file name from one response header. If none is found, it uses the md5 hex of the
     * URL, which is null for a null or empty URL.
     */
    public static String getFileNameFromResponse(BaseResponse response, String urlString) {
        String disposition = response.getHeader(decode("").intern());
        String fileName = extractFileNameFromHeader(disposition);
        return TextUtils.isEmpty(fileName) ? md5(urlString) : fileName;
    }

    /**
     * True only when the current process name equals the package name plus a fixed suffix. The
     * first result is cached, so a name that was unknown at first still gives false afterwards.
     */
    public static boolean canUseDownloadService() {
        if (packageProcessCache != null) return packageProcessCache;
        String processName = getProcessName(com.ss.android.socialbase.downloader.downloader.DownloadManager.getAppContext());
        if (processName != null && processName.equals(
                com.ss.android.socialbase.downloader.downloader.DownloadManager.getAppContext().getPackageName() + decode("").intern())) {
            packageProcessCache = true;
        } else {
            packageProcessCache = false;
        }
        return packageProcessCache;
    }

    /**
     * Returns an empty string unless the per-task JSON has a non-empty template. A template
     * starting with a given prefix loses its first character. A template without a placeholder
     * gets fileName appended, and one with a placeholder is formatted with fileName, keeping the
     * raw template if formatting throws.
     */
    public static String buildFileName(String fileName, SettingsProvider settings) {
        String result = "";
        if (settings != null) {
            JSONObject remote = settings.getJSONObject(decode("").intern());
            if (remote != null) {
                String template = remote.optString(decode("").intern());
                result = !TextUtils.isEmpty(template) && template.startsWith(decode("").intern()) ? template.substring(1) : template;
                if (!TextUtils.isEmpty(result)) {
                    if (!result.contains(decode("").intern())) {
                        result = result + fileName;
                    } else {
                        try {
                            result = String.format(result, fileName);
                        } catch (Throwable e) {
                            // keep the unformatted template
                        }
                    }
                    // Keeps the last 255 characters, so the file name end survives. Example: a
                    // 300-character result keeps characters 45 to 299.
                    if (result.length() > 255) {
                        result = result.substring(result.length() - 255);
                    }
                }
            }
        }
        return result;
    }

    /**
     * An empty header with feature flag 1 falls back to the range header length. Otherwise the
     * header is parsed, and Long.parseLong throws NumberFormatException for null or bad text,
     * which gives -1. An empty header without the flag therefore gives -1.
     */
    public static long getContentLength(BaseResponse response) {
        if (response == null) return -1;
        String value = getHeaderIgnoreCase(response, decode("").intern());
        long length;
        if (TextUtils.isEmpty(value) && DownloadUtils.hasFlag(1)) {
            length = parseContentRangeLength(response);
        } else {
            try {
                length = Long.parseLong(value);
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return length;
    }

    /**
     * Counts only chunks whose current offset has not passed their end offset, or whose end offset
     * is 0. It returns the smallest such current offset, or -1 when none qualify. Example: (400,
     * end 999), (1000, end 999) and (250, end 0) give 250, with the second skipped.
     */
    private static long getMinChunkStart(List<DownloadChunk> chunks) {
        long minOffset = -1;
        if (chunks != null && !chunks.isEmpty()) {
            for (DownloadChunk chunk : chunks) {
                if (chunk != null && (chunk.getCurrentOffset() <= chunk.getEndOffset() || chunk.getEndOffset() == 0)
                        && (minOffset == -1 || minOffset > chunk.getCurrentOffset())) {
                    minOffset = chunk.getCurrentOffset();
                }
            }
        }
        return minOffset;
    }

    /**
     * True only when this is not the download service process, the downloader is ready and the
     * service client reports a connection. The checks are short-circuited in that order.
     */
    public static boolean needsRemoteDispatch() {
        return !canUseDownloadService() && com.ss.android.socialbase.downloader.downloader.DownloadManager.isDownloaderReady()
                && com.ss.android.socialbase.downloader.impls.DownloadServiceLocator.getServiceClient(true).isServiceConnected();
    }

    /**
     * Matches exactly the two DownloadHttpException statuses that rethrowAsDownloadException
     * creates for range failures.
     */
    public static boolean isRangeError(DownloadException exception) {
        return exception instanceof DownloadHttpException &&
                (((DownloadHttpException) exception).getHttpStatusCode() == 412 ||
                ((DownloadHttpException) exception).getHttpStatusCode() == 416);
    }

    /**
     * Returns null for null or empty input and for any exception from the digest or the charset
     * lookup. Otherwise the digest bytes are turned into lowercase hex by bytesToHex.
     */
    public static String md5(String str) {
        try {
            if (str != null && str.length() != 0) {
                MessageDigest digest = MessageDigest.getInstance(decode("").intern());
                digest.update(str.getBytes(decode("").intern()));
                return bytesToHex(digest.digest());
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Counts only results 0 and 2 as completed. The verify helpers and both rename paths use it to
     * decide success.
     */
    public static boolean isCompletedState(int httpStatusCode) {
        return httpStatusCode == 0 || httpStatusCode == 2;
    }

    /**
     * An empty list sums to 0. The sum counts bytes per chunk, not their offsets.
     */
    public static long sumChunkBytes(List<DownloadChunk> chunks) {
        long total = 0;
        for (DownloadChunk downloadChunk : chunks) total += downloadChunk.getDownloadedBytes();
        return total;
    }

    /**
     * Rejects a negative offset or a range that runs past the array end. Each byte then becomes
     * two characters, high nibble first. Masking with 0xF0 removes sign extension, so byte -1
     * gives ff and byte 0x3F gives 3f.
     */
    public static String bytesToHexRange(byte[] bytes, int offset, int length) {
        if (bytes == null) {
            throw new NullPointerException(decode("").intern());
        }
        if (offset < 0 || offset + length > bytes.length) {
            throw new IndexOutOfBoundsException();
        }
        final int bufLen = length * 2;
        final char[] buf = new char[bufLen];
        int bufIndex = 0;

        for (int i = 0; i < length; ++i) {
            final byte b = bytes[i + offset];
            final int high = (b & 0xF0) >> 4;
            final int low = b & 0x0F;
            buf[bufIndex++] = HEX_DIGITS[high];
            buf[bufIndex++] = HEX_DIGITS[low];
        }
        return new String(buf, 0, bufLen);
    }

    /**
     * Only lowercase digits are used, so the hex output is always lowercase.
     */
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static boolean isHashMatched(String path, String fileName, String hash) {
        return isCompletedState(verifyFileAtPath(path, fileName, hash));
    }

    private static final Pattern rangePattern = Pattern.compile(decode("").intern());

    /**
     * A name containing a fixed substring gives false, and otherwise true only when the name
     * equals the package name exactly. The first answer is cached, including false when the name
     * was unknown.
     */
    public static boolean isMainProcess() {
        if (mainProcessCache != null) {
            return mainProcessCache;
        }
        String processName = getProcessName(com.ss.android.socialbase.downloader.downloader.DownloadManager.getAppContext());
        if (processName != null && processName.contains(decode("").intern())) {
            mainProcessCache = false;
        } else if (processName != null && processName.equals(
                com.ss.android.socialbase.downloader.downloader.DownloadManager.getAppContext().getPackageName())) {
            mainProcessCache = true;
        } else {
            mainProcessCache = false;
        }
        return mainProcessCache;
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Requires an active network that reports itself available and is of type WIFI. Any exception
     * gives false.
     */
    public static boolean isWifiConnected(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(decode("").intern());
            if (connectivityManager == null) return false;
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isAvailable()) return false;
            return ConnectivityManager.TYPE_WIFI == networkInfo.getType();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Any value that is not the SECONDARY or TERTIARY ordinal, including out-of-range values, maps
     * to PRIMARY.
     */
    public static DownloadMode toDownloadMode(int modeValue) {
        DownloadMode downloadMode = DownloadMode.PRIMARY;
        if (modeValue == DownloadMode.SECONDARY.ordinal()) {
            downloadMode = DownloadMode.SECONDARY;
        } else if (modeValue == DownloadMode.TERTIARY.ordinal()) {
            downloadMode = DownloadMode.TERTIARY;
        }
        return downloadMode;
    }

    /**
     * Skips null keys but stores null values. Existing keys in the sparse array are overwritten.
     */
    public static <K> void putAllIntoSparse(SparseArray<K> sparseArray, Map<Integer, K> map) {
        if (map == null || sparseArray == null) return;
        for (Integer key : map.keySet()) {
            if (key == null) continue;
            K value = map.get(key);
            sparseArray.put(key, value);
        }
    }

    /**
     * Empty inputs give null. Otherwise dir, the platform separator and the name go through one
     * format string.
     */
    public static String joinPath(String dir, String fileName) {
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(fileName)) return null;
        return String.format(decode("").intern(), dir, File.separator, fileName);
    }

    private static Pattern primaryRangePattern = null;
    private static Pattern secondaryRangePattern = null;

    /**
     * Copies with the modification time kept and leaves the source file in place.
     */
    public static boolean moveFile(File sourceFile, File targetFile) throws DownloadException {
        return copyFileSafely(sourceFile, targetFile, true);
    }

    /**
     * Tries an in-place rename first. If that fails, it copies, then deletes the source whether
     * the copy returned true or false. An exception thrown by the copy propagates before the
     * delete.
     */
    public static boolean renameOrCopy(File sourceFile, File targetFile) throws DownloadException {
        Log.e(TAG, decode("").intern() + sourceFile.getPath() + decode("").intern() + targetFile.getPath());
        boolean result = sourceFile.renameTo(targetFile);
        if (!result) {
            boolean success = copyFileSafely(sourceFile, targetFile, true);
            try {
                Log.e(TAG, decode("").intern() + sourceFile.getPath() + decode("").intern() + targetFile.getPath());
                sourceFile.delete();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            result = success;
        }
        return result;
    }

    /**
     * Keeps printable ASCII from 0x20 to 0x7E. Every other character, including tabs, newlines and
     * non-ASCII, is replaced by its numeric code through a fixed format.
     */
    public static String escapeControlChars(String str) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0, len = str.length(); i < len; i++) {
            char ch = str.charAt(i);
            if ((ch > 0x1F) && (ch < 0x7F)) {
                builder.append(ch);
            } else {
                builder.append(String.format(decode("").intern(), (int) ch));
            }
        }
        return builder.toString();
    }

    /**
     * An empty name matches any process. Otherwise the names must be equal, and an unknown current
     * name gives false.
     */
    public static boolean isCurrentProcess(String processName) {
        if (TextUtils.isEmpty(processName)) return true;
        String currentProcessName = getProcessName(com.ss.android.socialbase.downloader.downloader.DownloadManager.getAppContext());
        return currentProcessName != null && currentProcessName.equals(processName);
    }

    /**
     * An empty input gives null, not formatted empty text.
     */
    public static String formatMessage(String text) {
        if (TextUtils.isEmpty(text)) return null;
        return String.format(decode("").intern(), text);
    }

    public static void deleteDownloadFiles(DownloadInfo downloadInfo) {
        deleteDownloadFilesOptional(downloadInfo, true);
    }

    /**
     * The file and hash arguments are passed to FileDigest in reverse order.
     */
    public static int verifyFile(File file, String hash) {
        return FileDigest.verifyFile(hash, file);
    }

    /**
     * Returns null for null input. Keys are read in the sparse array's ascending order, but the
     * HashMap keeps no order.
     */
    public static <K> HashMap<Integer, K> toHashMap(SparseArray<K> arry) {
        if (arry == null) return null;
        HashMap<Integer, K> map = new HashMap<>();
        for (int i = 0, size = arry.size(); i < size; i++) {
            int key = arry.keyAt(i);
            K value = arry.valueAt(i);
            map.put(key, value);
        }
        return map;
    }

    /**
     * A chunk with end offset 0 produces the open-ended range form in addRangeHeaders.
     */
    public static List<HttpHeader> addChunkHeaders(List<HttpHeader> headers, String etag,
                                                   DownloadChunk downloadChunk) {
        return addRangeHeaders(headers, etag, downloadChunk.getStartOffset(), downloadChunk.getEndOffset());
    }

    public static boolean isRangeNotSatisfiableError(Throwable throwable) {
        if (throwable == null) return false;
        String message = getThrowableText(throwable);
        return !TextUtils.isEmpty(message) && message.contains(decode("").intern());
    }

    /**
     * With feature flag 16777216, only 206 or 1 count as partial. Without it, any status of 400 or
     * above fails, and 206, 1 or a specific Accept-Ranges value passes. Example: 200 with that
     * Accept-Ranges value is true without the flag and false with it.
     */
    public static boolean isPartialResponse(int statusCode, String acceptRanges) {
        if (DownloadUtils.hasFlag(16777216)) {
            return statusCode == 206 || statusCode == 1;
        }
        if (statusCode >= 400) return false;
        return statusCode == 206
                || statusCode == 1
                || decode("").intern().equals(acceptRanges);
    }

    /**
     * Text-based, like the other checks. In rethrowAsDownloadException it is tried before the 416
     * test.
     */
    public static boolean isPreconditionFailedError(Throwable throwable) {
        if (throwable == null) return false;
        String message = getThrowableText(throwable);
        return !TextUtils.isEmpty(message) && message.contains(decode("").intern());
    }

    public static boolean fileExists(String path, String fileName) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(fileName)) return false;
        File file = new File(path, fileName);
        return file.exists();
    }

    public static boolean isStorageFullError(DownloadException exception) {
        return exception != null && exception.getErrorCode() == 1051;
    }

    public static boolean verifyFileHash(File file, String hash) {
        return isCompletedState(FileDigest.verifyFile(hash, file));
    }

    /**
     * Null gives an empty string, and a throwing toString gives a fixed fallback. Callers
     * therefore always get a non-null string for contains checks.
     */
    public static String getThrowableText(Throwable e) {
        if (e == null) return "";
        try {
            return e.toString();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return decode("").intern();
    }

    public static boolean isCode1049Error(Throwable throwable) {
        if (throwable == null) return false;
        String message = getThrowableText(throwable);
        return !TextUtils.isEmpty(message) && message.contains(decode("").intern());
    }

    /**
     * Divides as a double, so fractions stay. Example: 5242880 bytes gives 5.0 and 1572864 gives
     * 1.5.
     */
    public static double bytesToMegabytes(long bytes) {


        double constant = 1024 * 1024;

        return bytes / constant;

    }

    /**
     * Only 200 and 206 count here, unlike isSuccessStatus, which takes 201 and 0.
     */
    public static boolean isSuccessStatusCode(int statusCode) {
        return statusCode == 206 || statusCode == 200;
    }

    public static boolean isValidTotalBytes(long totalBytes) {
        return totalBytes > 0;
    }

    /** A finished task whose file is where its record says. */
    public static boolean isDownloaded(DownloadInfo info) {
        // Status -3 is compared as a plain number. An empty path or name makes fileExists return
        // false.
        return info.getStatus() == -3 && fileExists(info.getSavePath(), info.getName());
    }

    /**
     * Appends .tmp to the name, and an empty name gives null.
     */
    public static String getTempFileName(String name) {
        return TextUtils.isEmpty(name) ? null : name + ".tmp";
    }

    /**
     * A shallow copy: the list is new but the chunk objects are shared.
     */
    public static List<DownloadChunk> copyChunks(List<DownloadChunk> chunks) {
        return chunks == null ? null : new ArrayList<>(chunks);
    }

    public static boolean isUnknownLength(long length) {
        return length == -1;
    }

    /**
     * Prefers tempPath and falls back to savePath. It gives null only when both are empty.
     */
    public static String getTempFileSavePath(String savePath, String tempPath) {
        if (TextUtils.isEmpty(savePath) && TextUtils.isEmpty(tempPath)) {
            return null;
        }
        return TextUtils.isEmpty(tempPath) ? savePath : tempPath;
    }

    /**
     * The inverse file check of isDownloaded: the status says -3 but the file is absent.
     */
    public static boolean isMissingFile(int status, String path, String fileName) {
        return status == -3
                && !fileExists(path, fileName);
    }

    /**
     * Passes the hash first, as FileDigest expects, with the file built from path and name.
     */
    public static int verifyFileAtPath(String path, String fileName, String hash) {
        return FileDigest.verifyFile(hash, new File(path, fileName));
    }

    // Decodes an obfuscated string constant.
    private static String decode(String encoded) {
        StringBuilder builder = new StringBuilder();
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Each character is changed by a rule picked by its position modulo 4: XOR with one of
            // three fixed masks, or bitwise NOT at the fourth position. The char cast keeps only
            // the low 16 bits, so only the low 16 bits of each mask have any effect.
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x38ffb));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x5838f6a3));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0xdada6132));
                    break;
                default:
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
