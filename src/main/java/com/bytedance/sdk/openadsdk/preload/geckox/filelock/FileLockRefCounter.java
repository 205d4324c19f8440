/*
 * Keeps a per-directory reference count backed by a shared FileLock, and deletes a directory only
 * while this process holds no reference to it. acquire() takes the shared lock on first use and
 * raises the count. release() lowers the count, and when it reaches zero it unlocks the lock and
 * forgets the entry. deleteDirectory() first tries a delete lock and backs off if references
 * remain. Otherwise it renames the parent directory and removes it on a background executor. All
 * three methods synchronize on the pairs map, so counting and deletion checks never interleave
 * within the process.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.filelock;

import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.geckox.utils.ExecutorHolder;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.FileLock;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class FileLockRefCounter {

    /**
     * Maps a path to its shared FileLock and reference count. The first acquire adds the entry,
     * and it is removed when release brings the count back to 0.
     */
    private static final Map<String, Pair<FileLock, AtomicLong>> pairs = new HashMap<>();

    /**
     * 删除锁文件所在的目录；若目录仍被占用则不删除。目录先被重命名，再异步删除
     *
     * @param dir 锁文件路径
     * @throws Exception
     */
    public static void deleteDirectory(final String dir) throws Exception {
        synchronized (pairs) {
            // A null result means the delete lock could not be taken, so nothing is deleted.
            final FileLock ourLock = FileLock.tryLockForDelete(dir);
            if (ourLock == null) {
                return;
            }
            Pair<FileLock, AtomicLong> pair = pairs.get(dir);
            // Still referenced in this process: drop the delete lock, take the shared lock again
            // for this process id, and leave the directory in place.
            if (pair != null && pair.second.get() != 0) {
                ourLock.unlock();
                FileLock.lockShared(dir, android.os.Process.myPid());
                return;
            }
            // The rename target is built from the parent of dir, so the directory that contains
            // the lock file is what gets moved and deleted.
            final File filtDir = new File(dir).getParentFile();
            final File trashDir = new File(filtDir.getAbsolutePath() +
                    decodeString("")
                            .intern());
            // The rename moves the tree off its path in one step, so the slow recursive delete can
            // run on the executor. The delete lock is unlocked and released before the task is
            // queued.
            if (filtDir.renameTo(trashDir)) {
                ourLock.unlock();
                ourLock.release();
                ExecutorHolder.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        FileUtils.delete(trashDir);
                    }

                    // Applies the same per-index char mapping as the class-level helper, with its
                    // own constants.
                    private static String decodeString(String str) {
                        StringBuilder sb = new StringBuilder();
                        char[] chars = str.toCharArray();
                        for (int i = 0; i < chars.length; i++) {
                            switch (i % 4) {
                                case 0:
                                    sb.append((char) (chars[i] ^ 0x464f9));
                                    break;
                                case 1:
                                    sb.append((char) (chars[i] ^ 0x588150c2));
                                    break;
                                case 2:
                                    sb.append((char) (chars[i] ^ 0xba9e26c0));
                                    break;
                                default:
                                    sb.append((char) ~chars[i]);
                                    break;
                            }
                        }
                        return sb.toString();
                    }
                });
            } else {
                // If the rename fails, nothing is deleted, but the delete lock is still unlocked
                // and released.
                ourLock.unlock();
                ourLock.release();
            }
        }
    }

    /**
     * Example: two acquire calls on the same dir take the shared lock once and leave the count at
     * 2. Two release calls then bring it to 0 and unlock it.
     */
    public static void acquire(String dir) throws Exception {
        synchronized (pairs) {
            Pair<FileLock, AtomicLong> pair = pairs.get(dir);
            if (pair == null) {
                FileLock ourLock = FileLock.lockShared(dir, android.os.Process.myPid());
                pair = new Pair<>(ourLock, new AtomicLong(0));
                pairs.put(dir, pair);
            }
            pair.second.incrementAndGet();
        }
    }

    public static void release(String dir) throws Exception {
        synchronized (pairs) {
            Pair<FileLock, AtomicLong> pair = pairs.get(dir);
            // Releasing a dir that was never acquired, or was already released down to zero,
            // throws.
            if (pair == null) {
                throw new RuntimeException(decodeString("")
                        .intern());
            }
            long count = pair.second.decrementAndGet();
            if (count < 0) {
                throw new RuntimeException(decodeString("")
                        .intern());
            }
            if (count == 0) {
                // At zero the shared lock is unlocked and the entry is dropped, so the next
                // acquire takes a fresh lock.
                pair.first.unlock();
                pairs.remove(dir);
            }
        }
    }

    /**
     * Maps each char by its index mod 4: positions 0 to 2 are XORed with their own constant and
     * position 3 is complemented.
     */
    private static String decodeString(String str) {
        StringBuilder sb = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x4138b));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x58650321));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0x77c86f25));
                    break;
                default:
                    sb.append((char) ~chars[i]);
                    break;
            }
        }
        return sb.toString();
    }

}
