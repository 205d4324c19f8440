/*
 * Schedules and runs trims of a cache directory, leaving the limit rules to subclasses. trimCache
 * wraps the given file in a FileDeleteTask inside a PriorityTask and hands it to the TaskScheduler
 * executor, so it returns before any work is done. On the worker thread, deleteAndRescan passes
 * the file to FileUtils.updateFile, lists the file's parent directory and gives that listing to
 * the subclass's trimFiles. getFile separately looks a file up by exact name without changing
 * anything.
 */
package com.bytedance.sdk.openadsdk.cache;

import com.bytedance.sdk.openadsdk.task.PriorityTask;
import com.bytedance.sdk.openadsdk.task.RunnableTask;
import com.bytedance.sdk.openadsdk.task.TaskScheduler;
import com.bytedance.sdk.openadsdk.utils.FileUtils;
import com.bytedance.sdk.openadsdk.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

public abstract class AbstractCacheManager implements CacheCleaner {

    /**
     * Subclass hook; LimitedCacheManager answers true, meaning no deletion is needed, when the
     * count is within its maximum.
     */
    protected abstract boolean isUnderCountLimit(long totalSize, int count);

    protected abstract void trimFiles(List<File> list);

    /**
     * Stop test checked after each deletion attempt with the running size and count; true ends the
     * trim.
     */
    protected abstract boolean shouldKeep(File file, long totalSize, int count);

    /**
     * Example: files of 100 and 250 bytes give 350; File.length() yields 0 for a file that no
     * longer exists.
     */
    long getTotalSize(List<File> list) {
        long total = 0;
        for (File file : list) {
            total += file.length();
        }
        return total;
    }

    /**
     * The update step comes first so the rescan sees the directory after it; a failure there is
     * logged and swallowed so trimming still runs.
     */
    private void deleteAndRescan(File file) throws IOException {
        try {
            FileUtils.updateFile(file);
        } catch (Throwable t) {
            LogUtils.error(xorChars("").intern(), xorChars("").intern(), t);
        }
        // Every file in the parent directory is a candidate, including the given file itself.
        List<File> list = FileUtils.listFiles(file.getParentFile());
        LogUtils.debug(xorChars("").intern(), xorChars("").intern() + list.size());
        trimFiles(list);
    }

    /**
     * Carries one file to deleteAndRescan; call returns null, so no result value comes back.
     */
    private class FileDeleteTask implements Callable {
        private final File file;

        private FileDeleteTask(File file) {
            this.file = file;
        }

        public Void execute() throws Exception {
            AbstractCacheManager.this.deleteAndRescan(file);
            return null;
        }

        @Override
        public Object call() throws Exception {
            return execute();
        }

        // Decodes a string by XOR-ing each char with a key chosen by its position.
        private static String xorChars(String s) {
            final StringBuilder sb = new StringBuilder();
            char c;
            final char[] chars = s.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                c = chars[i];
                switch (i % 4) {
                    case 0:
                        // The char is widened to int, XORed and cast back, so only the low 16 bits
                        // of each key matter; position 3 inverts every bit instead.
                        sb.append((char) (c ^ 0x448a7));
                        break;
                    case 1:
                        sb.append((char) (c ^ 0x587e1a0c));
                        break;
                    case 2:
                        sb.append((char) (c ^ 0xb7264758));
                        break;
                    default:
                        sb.append((char) (~c));
                        break;
                }
            }
            return sb.toString();
        }
    }

    public File getFile(String str, File file) throws IOException {
        return findFileByName(str, file);
    }

    /**
     * A null or empty listing gives null, null entries are skipped and the first case-sensitive
     * match wins; name must not be null, since equals is called on it.
     */
    private File findFileByName(String name, File dir) {
        List<File> list = FileUtils.listFiles(dir);
        if (list != null && list.size() > 0) {
            for (File candidate : list) {
                if (candidate != null && name.equals(candidate.getName())) {
                    LogUtils.debug(xorChars("").intern(), xorChars("").intern());
                    return candidate;
                }
            }
        }
        return null;
    }

    @Override
    public void trimCache(final File file) throws IOException {
        final PriorityTask priorityTask = new PriorityTask(new FileDeleteTask(file), 1, 2);
        // Asynchronous, so callers cannot assume files are deleted when trimCache returns, and
        // several trims may overlap on different threads.
        TaskScheduler.getExecutor().execute(new RunnableTask(priorityTask.getTask()) {
            @Override
            public void run() {
                priorityTask.run();
            }

            // Decodes a string by XOR-ing each char with a key chosen by its position.
            private static String xorChars(String s) {
                final StringBuilder sb = new StringBuilder();
                char c;
                final char[] chars = s.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    c = chars[i];
                    switch (i % 4) {
                        case 0:
                            sb.append((char) (c ^ 0x38521));
                            break;
                        case 1:
                            sb.append((char) (c ^ 0x5837a148));
                            break;
                        case 2:
                            sb.append((char) (c ^ 0xd93e2b45));
                            break;
                        default:
                            sb.append((char) (~c));
                            break;
                    }
                }
                return sb.toString();
            }
        });
    }

    // Decodes a string by XOR-ing each char with a key chosen by its position.
    private static String xorChars(String s) {
        final StringBuilder sb = new StringBuilder();
        char c;
        final char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            c = chars[i];
            switch (i % 4) {
                case 0:
                    sb.append((char) (c ^ 0x3b8ea));
                    break;
                case 1:
                    sb.append((char) (c ^ 0x584720aa));
                    break;
                case 2:
                    sb.append((char) (c ^ 0xe352c63));
                    break;
                default:
                    sb.append((char) (~c));
                    break;
            }
        }
        return sb.toString();
    }
}
