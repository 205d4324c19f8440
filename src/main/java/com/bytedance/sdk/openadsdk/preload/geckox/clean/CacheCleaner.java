/*
 * Removes superseded version directories under one access-key directory and can also delete that
 * whole directory. cleanAsync runs cleanDirectory on the shared executor. cleanDirectory takes a
 * non-blocking lock and then a blocking lock on files inside the directory, lists its
 * subdirectories, keeps the highest numeric version and hands every other version to
 * FileLockRefCounter through its lock path. Stray or unparsable entries are deleted on the
 * executor. Failures are reported, not thrown.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.clean;

import com.bytedance.sdk.openadsdk.preload.geckox.filelock.BlockingFileLock;
import com.bytedance.sdk.openadsdk.preload.geckox.filelock.FileLockRefCounter;
import com.bytedance.sdk.openadsdk.preload.geckox.filelock.TryFileLock;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.ErrorReporter;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.ExecutorHolder;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class CacheCleaner {

    /**
     * 扫描目录下是否有不需要的版本文件夹，有则删除
     */
    private static void cleanDirectory(String accessKeyDirPath) throws Exception {
        // tryLock returns null when the lock is already held, so a concurrent cleaner makes this
        // run skip rather than wait.
        TryFileLock externalLock = TryFileLock.tryLock(accessKeyDirPath + File.separator + decodeString("").intern());
        if (externalLock == null) {
            // 本次抢到锁失败
            return;
        }
        try {
            // The blocking lock is taken only after the try lock succeeds, and the nested finally
            // blocks release them in reverse order.
            BlockingFileLock internalLock = BlockingFileLock.lock(accessKeyDirPath + File.separator + decodeString("").intern());
            try
            {
                // Null means there were fewer than two subdirectories, so there is nothing older
                // than the kept version.
                List<File> oldVersionDirs = listVersionDirs(accessKeyDirPath);
                if (oldVersionDirs == null || oldVersionDirs.isEmpty()) {
                    return;
                }
                for (File oldVersionDir : oldVersionDirs) {
                    // Each old version is passed as its lock path, the same path readers hold
                    // through FileLockRefCounter.acquire.
                    FileLockRefCounter.deleteDirectory(versionLockPath(oldVersionDir));
                }
            } finally {
                internalLock.unlock();
            }
        } finally {
            externalLock.release();
        }
    }


    /** The lock file of a version directory: a reader holds it (FileLockRefCounter.acquire) against the cleaner. */
    public static String versionLockPath(File versionDir) {
        return versionDir.getAbsolutePath() + File.separator + decodeString("").intern();
    }

    /**
     * Returns true both after deleting and when the try lock was busy. Errors from
     * FileUtils.delete are swallowed and still give true. Only a Throwable from locking or
     * releasing gives false.
     */
    public static boolean deleteCacheDir(String accessKeyDirPath) {
        try {
            TryFileLock externalLock = TryFileLock.tryLock(accessKeyDirPath + File.separator + decodeString("").intern());
            if (externalLock == null) {
                // 本次抢到锁失败
                return true;
            }

            try {
                BlockingFileLock internalLock = BlockingFileLock.lock(accessKeyDirPath + File.separator + decodeString("").intern());

                try {
                    FileUtils.delete(new File(accessKeyDirPath));
                } catch (Throwable e) {
                } finally {
                    internalLock.unlock();
                }
            } finally {
                externalLock.release();
            }

        } catch (Throwable e) {
            return false;
        }
        return true;
    }

    // 只保留版本号最大的目录，其余版本目录作为待删除列表返回
    private static List<File> collectOldVersions(File[] versionDirs) {
        List<File> deleteFiles = new ArrayList<>();

        long latestVersion = -1;
        File latestFile = null;

        List<File> waitToCheckFiles = new ArrayList<>();

        for (File file : versionDirs) {
            String name = file.getName();
            if (name.endsWith(decodeString("").intern())) {
                // Names with this suffix are checked only in the second loop, once the highest
                // numeric version is known.
                waitToCheckFiles.add(file);
            } else if (name.endsWith(decodeString("").intern())) {
                deleteAsync(file);
            } else {
                try {
                    long versionNumber = Long.parseLong(name);
                    if (versionNumber <= latestVersion) {
                        deleteFiles.add(file);
                    } else {
                        if (latestFile != null) {
                            deleteFiles.add(latestFile);
                        }
                        latestFile = file;
                        latestVersion = versionNumber;
                    }
                } catch (Exception e) {
                    // A name that is not a long, such as "abc", is deleted on the executor instead
                    // of being returned.
                    deleteAsync(file);
                }
            }
        }

        // The returned list holds only numeric directories. Entries handled in this loop are
        // deleted directly on the executor and skip FileLockRefCounter.
        for (File file : waitToCheckFiles) {
            String name = file.getName();
            int index = name.indexOf(decodeString("").intern());
            if (index == -1) {
                deleteAsync(file);
                continue;
            }
            String versionString = name.substring(0, index);

            // If the prefix does not parse, the version stays -1. latestVersion is never below -1,
            // so the entry is deleted.
            long versionNumber = -1;
            try {
                versionNumber = Long.parseLong(versionString);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // An entry survives only when its prefix version exceeds the kept version. Example:
            // with 7 kept, a prefix of 8 stays and a prefix of 7 is deleted.
            if (versionNumber <= latestVersion) {
                deleteAsync(file);
            }
        }


        return deleteFiles;
    }

    public static void cleanAsync(final String multiVersionDirPath) {
        ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Any Throwable is wrapped with the directory path and sent to ErrorReporter, so
                // the executor thread never sees it.
                try {
                    cleanDirectory(multiVersionDirPath);
                } catch (Throwable e) {
                    Exception exception = new RuntimeException(decodeString("").intern() + multiVersionDirPath, e);
                    ErrorReporter.report(exception);
                }
            }
        });
    }

    private static List<File> listVersionDirs(String multiVersionDirPath) {
        File multiVersionDir = new File(multiVersionDirPath);
        // Only directories are candidates, and plain files in the access-key directory are never
        // touched.
        File[] versionDirs = multiVersionDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isDirectory();
            }
        });
        // listFiles returns null when the path is not a readable directory. A single version is
        // always kept, so fewer than two needs no work.
        if (versionDirs == null || versionDirs.length == 0 || versionDirs.length == 1) {
            return null;
        }
        return collectOldVersions(versionDirs);
    }

    private static void deleteAsync(final File remove) {
        ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                FileUtils.delete(remove);
            }
        });
    }
    private static String decodeString(String str) {
        StringBuilder sb = new StringBuilder();
        char[] cs = str.toCharArray();
        // Each char is transformed by its position modulo 4: positions 0 to 2 are XORed with a
        // fixed constant and position 3 is bitwise inverted. The cast to char keeps the low 16
        // bits.
        for(int i = 0; i < cs.length; i++){
            switch((i % 4)){
                case 0:
                    sb.append((char)(cs[i] ^ 0x3f9bb));
                    break;
                case 1:
                    sb.append((char)(cs[i] ^ 0x5861e36f));
                    break;
                case 2:
                    sb.append((char)(cs[i] ^ 0x50870cd9));
                    break;
                default:
                    sb.append((char)(~cs[i]));
                    break;
            }
        }
        return sb.toString();
    }
}
