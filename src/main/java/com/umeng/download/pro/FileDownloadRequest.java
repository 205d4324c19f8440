/*
 * Downloads a response body into a temporary file next to a target path, resuming from the
 * temporary file's current length when the response headers show range support, and renames the
 * temporary file to the target once parsing runs. The constructor creates the target's parent
 * directories and sets a retry policy with caching off, and getHeaders builds request headers from
 * the temporary file's current length. downloadToFile streams the body into the temp file,
 * unwrapping gzip when flagged and reporting progress per chunk; parseNetworkResponse then checks
 * and renames the file, and deliverResponse hands the target file to the listener. The listener
 * field is read and cleared under one lock, so cancel can run while callbacks fire.
 */
package com.umeng.download.pro;

import android.text.TextUtils;

import com.umeng.download.pro.HttpResponse.ResponseListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class FileDownloadRequest extends RequestInfo<File> {
    /**
     * Guards every read and the clearing of listener, so a cancel on one thread and callbacks on
     * another see one consistent reference.
     */
    private final Object lock = new Object();
    private File targetFile;
    private File tempFile;

    private ResponseListener<File> listener;

    public FileDownloadRequest(String fileLocation, String requestUrl, ResponseListener<File> listener) {
        super(requestUrl, listener);
        this.listener = listener;
        this.targetFile = new File(fileLocation);
        // The temp path is the target path with a suffix appended; bytes collect there and become
        // the target only through a successful rename in parseNetworkResponse.
        this.tempFile = new File(fileLocation + decodeString("" +
                "").intern());
        // Failures while creating directories are swallowed; a missing parent shows up later when
        // the temp file is opened.
        try {
            if (targetFile != null && targetFile.getParentFile() != null) {
                if (!targetFile.getParentFile().exists()) {
                    targetFile.getParentFile().mkdirs();
                }
            }
        } catch (Throwable e) {

        }
        setRetryPolicy(new RetryPolicy(25000, 1, 1f));
        setShouldCache(false);
    }

    /**
     * Always returns null, because the result lives on disk in the temp file. IOExceptions from
     * reading are rethrown to the caller; other throwables while reading are reported and
     * swallowed.
     */
    public byte[] downloadToFile(final NetworkRequest nr) throws IOException , RequestException {
        long contentLength = nr.getContentLength();
        // A non-positive length only triggers a warning; the download continues, and the
        // already-complete check below is skipped because it needs a positive total.
        if (contentLength <= 0) {
            ErrorReporter.warn(decodeString("").intern());
        }

        //服务器返回的数据已压缩
        boolean gzippedDate = isGzipEncoded(nr);

        //如果之前下载了一部份,则追加新的内容
        long fileLength = getTempFile().length();

        //是否支持续传
        boolean isSupportRange = isRangeSupported(nr);
        // Example: the temp file holds 400 bytes and the response reports 600 more, so the total
        // becomes 1000. The range text built from 400 and 999 must then appear in the header
        // value, or an IllegalStateException aborts before anything is written.
        if (isSupportRange) {
            //加上以前下载的长度
            contentLength += fileLength;

            String realRange = getHeaderValue(nr, decodeString("").intern());
            if (!TextUtils.isEmpty(realRange)) {
                String expectRange = decodeString("").intern() + fileLength + decodeString
                        ("").intern() + (contentLength - 1);
                if (TextUtils.indexOf(realRange, expectRange) == -1) {
                    throw new IllegalStateException(decodeString("").intern() + expectRange
                            + decodeString("").intern() + realRange + decodeString
                            ("").intern() + getTempFile() + decodeString("").intern());
                }

            }

        }

        // If the target already has exactly the expected total, it is moved to the temp path and
        // reported as fully done without reading the body, so parseNetworkResponse can rename it
        // back.
        if (contentLength > 0 && getTargetFile().length() == contentLength) {
            getTargetFile().renameTo(getTempFile());
            onProgress(contentLength, contentLength);
            return null;
        }

        // Any other existing target is treated as stale and removed before writing begins.
        if (getTargetFile() != null && (getTargetFile().exists())) {
            getTargetFile().delete();
        }
        //设置输入输出流
        RandomAccessFile outputStream = null;
        try {
            //设置是否支持断点续传
            outputStream = new RandomAccessFile(getTempFile(), decodeString("").intern());

            // With range support, writing resumes at the end of the existing data. Otherwise the
            // temp file is truncated and the byte counter restarts at zero, so progress matches
            // the new body.
            try {
                if (isSupportRange) {
                    outputStream.seek(fileLength);
                } else {
                    outputStream.setLength(0);
                    fileLength = 0;
                }
            } catch (Throwable e) {

            }
        } catch (Throwable e) {
        }

        InputStream inputStream = null;
        try {
            try {
                inputStream = nr.getStream();
                //当数据被压缩时的处理
                if (gzippedDate && !(inputStream instanceof GZIPInputStream)) {
                    inputStream = new GZIPInputStream(inputStream);
                }
                //缓冲区1K
                byte[] buf = new byte[1024];
                int len = 0;
                long currentBytes = fileLength;
                //回调此次已传输的字节数
                onProgress(currentBytes, contentLength);
                //开始读取文件
                while ((len = inputStream.read(buf)) != -1) {
                    outputStream.write(buf, 0, len);
                    currentBytes += len;
                    onProgress(currentBytes, contentLength);
                    // Cancellation is checked after each chunk is written, so at most one more
                    // 1024-byte chunk lands after cancel. parseNetworkResponse later sees
                    // isCanceled and fails the request.
                    if (isCanceled()) {
                        break;
                    }
                }
            } catch (Throwable e) {
                ErrorReporter.error(decodeString("").intern());
                if (e instanceof IOException) {
                    throw (IOException) e;
                }
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Throwable e) {
                        ErrorReporter.error(decodeString("").intern());
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Throwable t) {
                        ErrorReporter.error(decodeString("").intern());
                    }
                }
            }
        } finally {
            // The output file is closed even when reading throws.
            try {
                outputStream.close();
            } catch (Throwable ignore) {
                ErrorReporter.error(decodeString("").intern());
            }
        }
        return null;
    }

    /**
     * Range is treated as supported if one header equals a fixed value, or if another header
     * starts with a fixed prefix. A missing header counts as unsupported.
     */
    private boolean isRangeSupported(final NetworkRequest nr) {
        //是否支持断点续传
        boolean isBytesRange = TextUtils.equals(getHeaderValue(nr, decodeString("").intern
                ()), decodeString("").intern());
        if (isBytesRange) {
            return true;
        }
        String rangeContentLen = getHeaderValue(nr, decodeString("").intern());
        return !(rangeContentLen == null || !rangeContentLen.startsWith
                (decodeString("").intern()));
    }

    /**
     * Linear scan with an exact, case-sensitive name match where the first match wins. Returns
     * null when the request, the list or a match is absent.
     */
    private String getHeaderValue(NetworkRequest nr, String name) {
        if (nr != null && nr.getHeaderList() != null && !nr.getHeaderList().isEmpty()) {
            for (HeaderPair pair : nr.getHeaderList()) {
                if (pair != null && TextUtils.equals(pair.getName(), name)) {
                    return pair.getValue();
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected HttpResponse<File> parseNetworkResponse(NetworkResponse response) {
        // Checks run in order: cancellation, then an unreadable or empty temp file, then the
        // rename. Every failure path deletes the target and returns a ParseError.
        if (isCanceled()) {
            deleteTargetFile();
            return HttpResponse.error(new ParseError(decodeString("").intern()));
        }
        if (!tempFile.canRead() || tempFile.length() <= 0) {
            deleteTargetFile();
            return HttpResponse.error(new ParseError(decodeString("").intern()));
        }
        if (tempFile.renameTo(targetFile)) {
            // The success result itself is null; deliverResponse substitutes the target file.
            return HttpResponse.success(null, HeaderParser.parseCacheHeaders(response));
        } else {
            deleteTargetFile();
            return HttpResponse.error(new ParseError(decodeString("").intern()));
        }
    }

    @Override
    protected void onProgress(long transferredBytes, long totalSize) {
        // The listener is copied under the lock and called outside it, so a slow listener does not
        // block cancel.
        ResponseListener<File> delivery = null;
        synchronized (lock) {
            delivery = listener;
        }
        // Only listeners that implement ProgressListener get progress; a plain ResponseListener or
        // a listener cleared by cancel is skipped.
        if (delivery instanceof ProgressListener) {
            ((ProgressListener) delivery).onProgress(transferredBytes, totalSize);
        }
    }


    public interface ProgressListener extends ResponseListener<File> {
        public void onProgress(long transferredBytes, long totalSize);
    }

    public File getTargetFile() {
        return targetFile;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthException {
        Map<String, String> headers = new HashMap<String, String>();
        // The value is computed at call time from the temp file's length, so each attempt reflects
        // the bytes already on disk, for example 0 for a fresh download.
        headers.put(decodeString("").intern(), decodeString("").intern() + tempFile.length() + decodeString("").intern());
        headers.put(decodeString("")
                .intern(), decodeString("").intern());
        return headers;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void deliverResponse(HttpResponse<File> response) {
        ResponseListener listener = null;
        synchronized (lock) {
            listener = this.listener;
        }
        if (listener != null) {
            // The response's own result is ignored; the listener receives targetFile together with
            // the response's cache entry.
            listener.onSuccess(HttpResponse.success(targetFile, response.cacheEntry));
        }
    }

    private void deleteTargetFile() {
        try {
            targetFile.delete();
        } catch (Throwable e) {
        }
        try {
            targetFile.delete();
        } catch (Throwable e) {
        }
    }

    /**
     * Compares one header value for exact equality with a fixed string; a missing header gives
     * false.
     */
    private boolean isGzipEncoded(final NetworkRequest nr) {
        return TextUtils.equals(getHeaderValue(nr, decodeString("").intern()), decodeString("").intern());
    }

    @Override
    public void cancel() {
        // Clearing the listener stops all later progress and success callbacks for this request.
        super.cancel();
        synchronized (lock) {
            listener = null;
        }
    }

    public File getTempFile() {
        return tempFile;
    }

    @Override
    public Priority getPriority() {
        return Priority.NORMAL;
    }

    /**
     * Transforms each character by its position modulo four: the first three positions are XORed
     * with fixed constants and the fourth is bitwise complemented, each result cut to a char.
     * Empty input yields an empty string.
     */
    private static String decodeString(String str) {
        StringBuilder s = new StringBuilder();
        char[] charArr = str.toCharArray();
        for (int i = 0; i < charArr.length; i++) {
            switch (i % 4){
                case 0:
                    s.append((char)(charArr[i] ^ 0x454c8));
                    break;
                case 1:
                    s.append((char)(charArr[i] ^ 0x587f7aef));
                    break;
                case 2:
                    s.append((char)(charArr[i] ^ 0xb8cd1434));
                    break;
                default:
                    s.append((char)(~charArr[i]));
                    break;
            }
        }
        return s.toString();
    }
}
