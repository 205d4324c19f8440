/*
 * Gives non-blocking exclusive access to a lock file. A per-file-name ReentrantLock keeps threads
 * of this process apart, and a FileLock from FileLock.tryLock handles the file itself. tryLock()
 * returns null instead of waiting when either lock is busy or the file lock attempt fails. A
 * non-null result must be freed with release(). Both methods synchronize on the locks map.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.filelock;

import com.bytedance.sdk.openadsdk.preload.geckox.utils.ErrorReporter;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.FileLock;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 这是基于 {@link FileLock} 的一个增强封装类，区别在于，它除了提供文件锁功能外，还能防止多线程使用同一个文件进行
 * 加锁操作。详细介绍请查看 {@link FileLock}
 * 
 * @see FileLock
 */
public class TryFileLock {

    /**
     * Per-name thread locks, created on first use and never removed.
     */
    private static final Map<String, Lock> locks = new HashMap<>();

    private String lockName;

    private FileLock fileLock;

    /**
     * 必须调用此方法释放锁
     */
    public void release() {
        synchronized (locks) {
            try {
                fileLock.unlock();
                fileLock.release();
            } finally {
                // The finally frees the thread lock even if unlocking the file throws. It must run
                // on the thread that got the lock, or ReentrantLock throws
                // IllegalMonitorStateException.
                locks.get(lockName).unlock();
            }
        }
    }

    public static TryFileLock tryLock(String fileName) throws Exception {
        synchronized (locks) {
            Lock jvmLock = locks.get(fileName);
            if (jvmLock == null) {
                jvmLock = new ReentrantLock();
                locks.put(fileName, jvmLock);
            }
            // tryLock does not wait: a name held by another thread yields null at once, while the
            // holding thread passes this step again because the lock is reentrant.
            if (!jvmLock.tryLock()) {
                return null;
            }
            FileLock fileLock;
            try {
                fileLock = FileLock.tryLock(fileName);
            } catch (Exception e) {
                // Exceptions are reported and turned into null, and the thread lock is undone so
                // the name is not left held.
                jvmLock.unlock();
                ErrorReporter.report(new RuntimeException(e));
                return null;
            }
            if (fileLock == null) {
                // A null file lock means the file is held elsewhere, so the thread lock is undone
                // before returning null.
                jvmLock.unlock();
                return null;
            }
            return new TryFileLock(fileName, fileLock);
        }
    }

    private TryFileLock(String lockName, FileLock fileLock) {
        this.lockName = lockName;
        this.fileLock = fileLock;
    }

    /**
     * Maps each char by its index mod 4: three XOR constants, then a bitwise complement at every
     * fourth position.
     */
    private static String decodeString(String str) {
        StringBuilder sb = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x27694));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x56ad7b4e));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0x7868fff8));
                    break;
                default:
                    sb.append((char) ~chars[i]);
                    break;
            }
        }
        return sb.toString();
    }

}
