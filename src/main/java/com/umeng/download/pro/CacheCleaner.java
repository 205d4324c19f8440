/*
 * Frees storage by deleting finished or pending download files once they pass an age limit, and by
 * wiping the app's external cache directory. Both scans read a per-task hour count from
 * SettingsProvider. They fall back to seven days when that count is zero or negative, and hand
 * stale files to shredFile, which truncates, overwrites and then deletes them.
 * cleanExpiredDownloads also clears the task's record in the download manager, while
 * cleanOldDownloadFiles only removes the file. The private decode helper builds each setting key
 * and the overwrite content from a literal at call time.
 */
package com.umeng.download.pro;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class CacheCleaner {

    /**
     * 清理过期的下载包
     */
    public static void cleanExpiredDownloads() {
        // Only tasks the download manager reports as finished are scanned; a null or empty list
        // ends the method at once.
        List<DownloadInfo> tasks = com.ss.android.socialbase.appdownloader.AppDownloadManager.getInstance().getFinishedTasks(AdConfig.getContext());
        if (tasks == null || tasks.size() <= 0) {
            return;
        }
        for (int i = 0; i < tasks.size(); i++) {
            DownloadInfo downloadInfo = tasks.get(i);
            File downloadedFile = new File(downloadInfo.getSavePath(), downloadInfo.getName());
            long lastModified = downloadedFile.lastModified();
            SettingsProvider ide = SettingsProvider.get(downloadInfo.getId());
            int expLazy = ide.getInt(decode("").intern(), 0);
            // The setting counts hours: a value of 2 gives 2 * 3,600,000 = 7,200,000 ms.
            // Multiplying by a long literal keeps large hour counts from overflowing int.
            long expire = expLazy * 3600000L;
            // A zero, unset or negative setting falls back to 7 days, 604,800,000 ms, which still
            // fits in int.
            if (expire <= 0) {
                expire = 7 * 24 * 3600 * 1000;
            }
            // lastModified returns 0 for a missing file, so the isFile and exists checks keep a
            // vanished file from looking maximally old.
            if (downloadedFile.isFile() && downloadedFile.exists() && System.currentTimeMillis() - lastModified >= expire) {
                shredFile(downloadedFile);
                // The task record is cleared after the file is gone, so the manager no longer
                // lists a finished task whose file no longer exists.
                com.ss.android.socialbase.downloader.downloader.DownloadManager2.getInstance(AdConfig.getContext()).clearTaskData(downloadInfo.getId());
            }
        }
    }

    /**
     * 清理旧的下载文件
     */
    public static void cleanOldDownloadFiles() {
        // The pending list is fetched with a decoded status key; null entries in it are skipped
        // below.
        List<DownloadInfo> tasks = com.ss.android.socialbase.downloader.downloader.DownloadManager2.getInstance(AdConfig.getContext()).getPendingIds(decode("").intern());
        if (tasks == null || tasks.isEmpty()) {
            return;
        }
        int length = tasks.size();
        for (int i = 0; i < length; i++) {
            DownloadInfo downloadInfo = tasks.get(i);
            if (downloadInfo != null) {
                String path = downloadInfo.getSavePath() + File.separator + downloadInfo.getName();
                File file = new File(path);
                if (!file.exists()) {
                    continue;
                }
                boolean needDelete = false;
                // Despite its name this holds the file's age in ms: the current time minus the
                // modification time.
                long lastModified = System.currentTimeMillis() - file.lastModified();
                SettingsProvider ide = SettingsProvider.get(downloadInfo.getId());
                int lazyDay = ide.getInt(decode("").intern(), 0);
                long lazyTime = lazyDay * 3600000L;
                if (lazyTime <= 0) {
                    lazyTime = 7 * 24 * 3600 * 1000;
                }
                if (lastModified >= lazyTime) {
                    needDelete = true;
                }
                // A file younger than the limit is still removed when
                // PackageUtils.isArchiveNotNewer returns true for its path; the age test runs
                // first, so that call is skipped for files already marked.
                if (!needDelete && PackageUtils.isArchiveNotNewer(AdConfig.getContext(), path)) {
                    needDelete = true;
                }
                if (!needDelete) {
                    continue;
                }
                // Unlike cleanExpiredDownloads, the task record is left in place here.
                shredFile(file);
            }
        }
    }

    /**
     * 覆盖文件后删除
     */
    public static void shredFile(File downloadedFile) {
        FileOutputStream fileOutputStream = null;
        try {
            // Opening the stream without append truncates the file to zero length before the
            // decoded bytes are written, so the old contents are gone even if the later delete
            // fails.
            fileOutputStream = new FileOutputStream(downloadedFile);
            fileOutputStream.write(decode("").intern().getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Deletion runs even when opening or writing failed, since both errors are only logged.
        downloadedFile.delete();
    }


    /**
     * Removes a file or a whole directory tree depth first. Plain files are deleted and
     * subdirectories recurse, and the directory itself is deleted last because File.delete fails
     * on a directory that still has entries.
     */
    private static void deleteRecursively(String path) {
        File dire = new File(path);
        if (!dire.exists()) {
            return;
        }

        if (dire.isFile()) {
            dire.delete();
            return;
        }

        String[] children = dire.list();
        // list returns null on an I/O error, and the directory is then left as it is.
        if (children == null) {
            return;
        }

        for (String s : children) {
            if (s == null) {
                continue;
            }
            String newPath;
            // Avoids a doubled separator when the given path already ends with one.
            if (path.endsWith(File.separator)) {
                newPath = path + s;
            } else {
                newPath = path + File.separator + s;
            }
            File childFile = new File(newPath);
            if (childFile.isFile()) {
                childFile.delete();
            }
            if (childFile.isDirectory()) {
                deleteRecursively(newPath);
            }
        }
        dire.delete();
    }


    /**
     * Removes the app's own external cache directory and everything in it. A null context or an
     * unavailable external cache dir makes this a no-op, and any exception from the walk is
     * logged.
     */
    public static void clearExternalCache(Context context) {
        if (context == null) {
            return;
        }
        File cachedFile = context.getExternalCacheDir();
        if (cachedFile == null) {
            return;
        }
        try {
            deleteRecursively(cachedFile.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 解码字符串
    private static String decode(String s) {
        // Each char is transformed by its index mod 4: indices 0, 1 and 2 are XORed with their own
        // constant and index 3 is bitwise complemented. The cast to char keeps only the low 16
        // bits of the int result.
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    {
                        builder.append((char) (cs[i] ^ 0x4c2cb));
                        break;
                    }
                case 1:
                    {
                        builder.append((char) (cs[i] ^ 0x59d11c3c));
                        break;
                    }
                case 2:
                    {
                        builder.append((char) (cs[i] ^ 0x79b25146));
                        break;
                    }
                default:
                    {
                        builder.append((char) ~cs[i]);
                        break;
                    }
            }
        }
        return builder.toString();
    }
}
