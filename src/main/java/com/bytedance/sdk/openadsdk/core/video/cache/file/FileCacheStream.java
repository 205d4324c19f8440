/*
 * Serves video bytes from a local cache file while a background thread fills that file over HTTP.
 * The constructor opens the file and, when its name marks it unfinished, resumes downloading from
 * the current file length. The download thread appends buffered chunks of up to 16 KB under lock
 * and notifies; read() returns bytes below the file length or waits in 33 ms steps for more.
 * length2() blocks until the thread learns the total size, and a file that reaches that size is
 * renamed to its finished name and reopened.
 */
package com.bytedance.sdk.openadsdk.core.video.cache.file;

import com.bytedance.sdk.openadsdk.core.video.cache.CacheEntry;
import com.bytedance.sdk.openadsdk.core.video.cache.VideoCacheRegistry;
import com.bytedance.sdk.openadsdk.task.TaskScheduler;
import com.bytedance.sdk.openadsdk.task.RunnableTask;
import com.bytedance.sdk.openadsdk.utils.LogUtils;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class FileCacheStream implements CacheStream, CacheEntry {
    private volatile InputStream networkStream;
    /**
     * Integer.MIN_VALUE means the total size is not yet known and keeps length2() waiting; the
     * download thread sets it to the full size, or to -1 if it ends without one.
     */
    private volatile long contentLength = Integer.MIN_VALUE;
    /**
     * Monitor that guards every seek, read and write on randomAccessFile and carries the
     * wait/notify handshake between read(), length2() and the download thread.
     */
    private final Object lock = new Object();
    /**
     * File length at construction, i.e. the resume point; the download counts bytes from here to
     * know when it has reached contentLength.
     */
    private long startOffset = 0;
    private volatile boolean closed = false;
    /**
     * Set true when a download is started and back to false once the file has been renamed; while
     * it is true, close() leaves the handle open for the download thread.
     */
    private volatile boolean complete = false;
    private volatile boolean downloadEnded = false; // 下载线程已结束，不会再有新数据

    private String url;
    private String cacheKey;
    public File file;

    private boolean paused;
    private RandomAccessFile randomAccessFile; // 把网络流拷贝到本地缓存


    // 重命名为最终文件
    private void renameToFinal() throws IOException {
        // 已经是最终文件就不用重命名
        if (isFinished()) {
            return;
        }
        try {
            synchronized (lock) {
                // Drops as many trailing characters as the decoded suffix has, which gives the
                // finished name in the same directory.
                String fileName = file.getName().substring(0, file.getName().length() - decodeString("").intern().length());
                File newFile = new File(file.getParentFile(), fileName);
                boolean succ = file.renameTo(newFile);
                if (!succ) {
                    throw new IOException(decodeString("").intern() + file + decodeString("").intern() + newFile
                            + decodeString("").intern());
                } else {
                    // The handle is closed and reopened on the new File while lock is held, so no
                    // reader can seek or read during the swap.
                    file = newFile;
                    // 重新打开文件
                    if (randomAccessFile != null) {
                        randomAccessFile.close();
                    }
                    randomAccessFile = new RandomAccessFile(file, decodeString("").intern());
                }
            }
        } catch (IOException e) {
            throw new IOException(decodeString("").intern() + file + decodeString("").intern(), e);
        }


    }

    public FileCacheStream(String url, String cacheKey, File cacheFile) throws IOException {
        this.url = url;
        this.cacheKey = cacheKey;
        try {
            this.file = cacheFile;
            boolean isFinished = isFinished();
            this.paused = paused;
            // The mode comes from one of two decoded strings, one for a finished file and one for
            // an unfinished file; if opening fails, the catch logs the path and rethrows, so no
            // download starts.
            this.randomAccessFile = new RandomAccessFile(file, isFinished ? decodeString("").intern() : decodeString("").intern());
            // The existing length becomes the resume point: a partial file that already holds
            // 1,000,000 bytes is fetched from byte 1,000,000 onward.
            startOffset = getFileLength();
            if (!isFinished) {
                complete = true;
                startDownload();
            }
        } catch (IOException e) {
            LogUtils.debug(decodeString("").intern(), decodeString("").intern() + cacheFile + decodeString("").intern());
            throw e;
        }
    }

    @Override
    public int read(long position, byte[] buffer, int byteOffset, int len) throws IOException {
        try {
            // Once contentLength is known, a read exactly at the end returns -1 at once without
            // taking the lock.
            if (position == contentLength) {
                return -1;
            }

            // 优先从随机读取流中读取
            int readByte = 0;
            // Each pass under lock either reads bytes already on disk, reports the end after the
            // download has ended, or waits. For example, with 32,768 bytes cached and position
            // 40,000, the reader waits until writes push the length past 40,000.
            while (!closed) {
                synchronized (lock) {
                    if (position < getFileLength()) { // 说明 position 开始是有的数据
                        LogUtils.debug(decodeString("").intern(), decodeString("").intern() + position + decodeString("").intern());
                        randomAccessFile.seek(position);
                        readByte = randomAccessFile.read(buffer, byteOffset, len);
                    } else if (downloadEnded) { // 下载已结束，后面没有数据了
                        return -1;
                    } else { // 没数据要等待
                        LogUtils.debug(decodeString("").intern(), decodeString("").intern() + position + decodeString("").intern()
                                + getFileLength());
                        // wait releases lock so the download thread can write; the notifyAll in
                        // writeChunk wakes it early, and otherwise it rechecks after 33 ms.
                        lock.wait(33); // 想等一帧的功夫
                    }
                }

                if (readByte > 0) {
                    return readByte; // 已读取到到了内容，
                }
            }
        } catch (IOException e) {
            String format = decodeString("").intern();
            throw new IOException(String.format(format, len, byteOffset, getFileLength(),
                    buffer.length), e);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return -1;

    }

    // 将数据写入文件
    public void writeChunk(byte[] buffer, int readByte) throws IOException {
        // Appends at the current end of the file, so chunks stay in arrival order; the caller must
        // hold lock, because notifyAll outside that monitor throws IllegalMonitorStateException.
        try {
            // 将 buffer 的前 readByte 个字节写到文件末尾
            randomAccessFile.seek(getFileLength());
            randomAccessFile.write(buffer, 0, readByte);
            lock.notifyAll();
            LogUtils.debug(decodeString("").intern(), decodeString("").intern() + getFileLength() + decodeString("").intern() + readByte);
        } catch (IOException e) {
            String format = decodeString("").intern();
            throw new IOException(String.format(format, readByte, randomAccessFile,
                    buffer.length), e);
        }
    }

    private InputStream openRemoteStream(long position) throws IOException {
        Response response = new OkHttpClient()
                .newCall(new Request.Builder().addHeader(decodeString("").intern(), decodeString("").intern() + position + decodeString("").intern()).url(url).get().build())
                .execute();
        ResponseBody clientResponse = response.body();

        // Accepts only a successful response with a body, and when resuming from a non-zero
        // position it requires 206 Partial Content; a full 200 body appended after the existing
        // bytes would duplicate the start of the file.
        if (clientResponse != null && response.isSuccessful() && (position == 0 || response.code() == 206)) {
            // Body length plus the start position gives the full size: resuming at 1,000,000 with
            // a 500,000-byte body sets contentLength to 1,500,000.
            contentLength = clientResponse.contentLength() + position;
            return clientResponse.byteStream();
        } else {
            response.close();
            return null;
        }
    }

    @Override
    public void close() throws IOException {
        try {
            if (!complete) { // 下载进行中时由下载线程负责关闭
                randomAccessFile.close();
            }
            closed = true;
        } catch (IOException e) {
            throw new IOException(decodeString("").intern() + file, e);
        }

    }

    // 下载视频数据，写入本地
    public void startDownload() {
        // Registered before the task is queued, so the entry can be found by cacheKey for the
        // whole download; the task's finally block removes it.
        VideoCacheRegistry.putEntry(cacheKey, this);
        // 开启异步去下载视频
        TaskScheduler.execute(new RunnableTask() {
            @Override
            public void run() {
                try {
                    // 计算文件的偏移
                    networkStream = openRemoteStream(getFileLength());
                    if (networkStream == null) {
                        return;
                    }
                    // 将数据从远程流放 in 到本地缓存 cacheFile 中

                    final int CHUNK = 16 * 1024; // 缓存大小
                    byte[] buffer = new byte[CHUNK];
                    long total = 0;

                    while (true) {
                        int readByte = 0; // 保存已经读取了多少个字节
                        // Fills one 16 KB buffer and then writes it. With startOffset 0 and
                        // contentLength 40,000, writes happen at totals 16,384 and 32,768; the
                        // last 7,232 bytes are written when total reaches 40,000, because it then
                        // equals contentLength - startOffset.
                        while (readByte < CHUNK) {
                            int n = networkStream.read(buffer, readByte, CHUNK - readByte); // 将网络流写入到缓存中
                            if (n == -1) {
                                synchronized (lock) {
                                    writeChunk(buffer, readByte);
                                }
                                return;
                            }
                            readByte += n;
                            total += n;
                            if (total % CHUNK != 0 && total != (contentLength - startOffset)) {
                                continue;
                            }
                            // buffer 写满或已到内容末尾，将 buffer 写入到文件里面
                            synchronized (lock) {
                                writeChunk(buffer, readByte);
                            }
                            break;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on success, failure or early return: the entry is removed, and
                    // downloadEnded is set so that read() stops waiting and returns -1 past the
                    // last written byte.
                    VideoCacheRegistry.removeEntry(cacheKey);
                    downloadEnded = true;
                    if (contentLength == Integer.MIN_VALUE) {
                        contentLength = -1; // 没拿到长度，结束 length2 的等待
                    }
                    // 网络流读取结束，下载完整时重命名文件
                    try {
                        if (networkStream != null) {
                            networkStream.close();
                        }
                        // Renames only when the file holds exactly the advertised size; a cut-off
                        // download keeps its partial name, and a later stream opened on that file
                        // resumes from its length.
                        if (getFileLength() == contentLength) {
                            renameToFinal();
                            complete = false;
                        }
                        // close() skipped the handle while complete was true, so if the reader
                        // closed in the meantime, the handle is released here.
                        if (closed && randomAccessFile != null) {
                            randomAccessFile.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // 按字符位置异或还原字符串
            private static String decodeString(String str) {
                StringBuilder sb = new StringBuilder();
                char[] charArray = str.toCharArray();
                for (int i = 0; i < charArray.length; i++) {
                    int value;
                    switch (i % 4) {
                        case 0:
                            value = charArray[i] ^ 0x34b4f;
                            break;
                        case 1:
                            value = charArray[i] ^ 0x581dbfa1;
                            break;
                        case 2:
                            value = charArray[i] ^ 0x1daf2f30;
                            break;
                        default:
                            value = ~charArray[i];
                            break;
                    }
                    sb.append((char) value);
                }
                return sb.toString();
            }
        });

    }


    @Override
    public long length2() throws IOException {
        if (isFinished()) {
            contentLength = getFileLength(); // 返回文件的长度
        } else {
            // Waits in 5 ms steps while holding lock, and wait releases it so writeChunk can still
            // run; the loop ends when the download thread sets a size or -1.
            synchronized (lock) {
                // 等待下载线程拿到 contentLength
                while (contentLength == Integer.MIN_VALUE) {
                    try {
                        LogUtils.debug(decodeString("").intern(), decodeString("").intern());
                        lock.wait(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        throw new IOException(decodeString("").intern());
                    }
                }
            }

        }

        return contentLength;
    }

    public long getFileLength() throws IOException {
        try {
            return randomAccessFile.length();
        } catch (IOException e) {
            throw new IOException(decodeString("").intern() + file, e);
        }
    }

    // 根据文件名判断是否已是下载完成的最终文件
    public boolean isFinished() {
        // A name that does not end with the decoded partial suffix is treated as the finished
        // file.
        return !file.getName().endsWith(decodeString("").intern());
    }

    @Override
    public boolean isComplete() {
        return complete;
    }

    // 按字符位置异或还原字符串
    private static String decodeString(String str) {
        // Decodes by XORing each character with a constant chosen by index modulo 4, or by
        // bit-inverting it at every fourth index.
        StringBuilder sb = new StringBuilder();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            int value;
            switch (i % 4) {
                case 0:
                    value = charArray[i] ^ 0x53698;
                    break;
                case 1:
                    value = charArray[i] ^ 0x59fb0567;
                    break;
                case 2:
                    value = charArray[i] ^ 0x14b37386;
                    break;
                default:
                    value = ~charArray[i];
                    break;
            }
            sb.append((char) value);
        }
        return sb.toString();
    }

}
