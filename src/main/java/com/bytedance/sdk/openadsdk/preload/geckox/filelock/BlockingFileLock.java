/*
 * Combines a process-wide ReentrantLock, a per-file-name ReentrantLock and a FileLock to give one
 * holder at a time access to a lock file. lock() takes the global lock first and keeps holding it
 * after it returns. unlock() frees the file lock, then the per-name lock, and last the global
 * lock, so the two calls must be paired on the same thread. While one instance is held, other
 * threads calling lock() wait on the global lock.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.filelock;

import com.bytedance.sdk.openadsdk.preload.geckox.utils.FileLock;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 这是基于 {@link FileLock} 的一个增强封装类，区别在于，它使用阻塞的规则试图锁定文件，详细介绍请查看
 * {@link FileLock}
 * 
 * @see FileLock
 */
public class BlockingFileLock {

    private static final Map<String, Lock> locks = new HashMap<>();

    private static ReentrantLock globalLock = new ReentrantLock();

    private String lockName;

    private FileLock fileLock;

    /**
     * 在文件上锁
     * 
     * @param fileName 文件名
     * @return BlockingFileLock 对象
     * @throws Exception
     */
    public static BlockingFileLock lock(String fileName) throws Exception {
        // On success this lock stays held past the return of lock(). It is released here only on
        // failure, or later in unlock().
        globalLock.lock();
        try {
            FileLock fileLock = FileLock.lock(fileName);
            Lock lock = locks.get(fileName);
            // Per-name locks are created on first use and are never removed from the map.
            if (lock == null) {
                lock = new ReentrantLock();
                locks.put(fileName, lock);
            }
            lock.lock();
            return new BlockingFileLock(fileName, fileLock);
        } catch (Exception e) {
            // Releases the global lock taken above before rethrowing, so a failed call does not
            // keep other threads waiting.
            globalLock.unlock();
            throw e;
        }
    }

    /**
     * 解锁，请务必调用此方法
     */
    public void unlock() {
        try {
            fileLock.unlock();
            fileLock.release();
            Lock lock = locks.get(lockName);
            if (lock == null) {
                return;
            }
            lock.unlock();
        } finally {
            // The finally releases the global lock even if unlocking the file throws or no
            // per-name lock is found. It must run on the thread that called lock(); otherwise
            // ReentrantLock throws IllegalMonitorStateException.
            globalLock.unlock();
        }
    }

    private BlockingFileLock(String lockName, FileLock fileLock) {
        this.lockName = lockName;
        this.fileLock = fileLock;
    }

    /**
     * Maps each char by its index mod 4: positions 0 to 2 are XORed with their own constant and
     * position 3 is bitwise-complemented, with each result cast back to char.
     */
    private static String decodeString(String str) {
        StringBuilder sb = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x3ad9d));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x5846163f));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0xe8d5b675));
                    break;
                default:
                    sb.append((char) ~chars[i]);
                    break;
            }
        }
        return sb.toString();
    }

}
