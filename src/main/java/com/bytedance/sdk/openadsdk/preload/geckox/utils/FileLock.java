package com.bytedance.sdk.openadsdk.preload.geckox.utils;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.OverlappingFileLockException;

/**
 * A lock on a file that other processes see: exclusive, or shared by the readers of a package.
 */
public final class FileLock {

    private final RandomAccessFile file;
    private final FileChannel channel;
    private java.nio.channels.FileLock lock;

    private FileLock(String path) throws Exception {
        File lockFile = new File(path);
        File parent = lockFile.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        file = new RandomAccessFile(lockFile, "rw");
        channel = file.getChannel();
    }

    /** Waits for the exclusive lock. */
    public static FileLock lock(String path) throws Exception {
        FileLock fileLock = new FileLock(path);
        try {
            fileLock.lock = fileLock.channel.lock();
            return fileLock;
        } catch (Exception e) {
            fileLock.release();
            throw e;
        }
    }

    /** The exclusive lock, or null when another holder has the file. */
    public static FileLock tryLock(String path) throws Exception {
        FileLock fileLock = new FileLock(path);
        try {
            fileLock.lock = fileLock.channel.tryLock();
        } catch (OverlappingFileLockException e) {
            fileLock.lock = null;
        }
        if (fileLock.lock == null) {
            fileLock.release();
            return null;
        }
        return fileLock;
    }

    /** The exclusive lock taken to delete what the file guards, or null while a reader holds it. */
    public static FileLock tryLockForDelete(String path) throws Exception {
        return tryLock(path);
    }

    /** Waits for a shared lock, held for the process {@code pid}. */
    public static FileLock lockShared(String path, int pid) throws Exception {
        FileLock fileLock = new FileLock(path);
        try {
            fileLock.lock = fileLock.channel.lock(0L, Long.MAX_VALUE, true);
            return fileLock;
        } catch (Exception e) {
            fileLock.release();
            throw e;
        }
    }

    public void unlock() {
        try {
            if (lock != null) {
                lock.release();
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    public void release() {
        IoUtils.closeQuietly(channel);
        IoUtils.closeQuietly(file);
    }
}
