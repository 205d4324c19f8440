/*
 * openStream and exists both go through resolve. resolve rejects bad paths, picks the channel's
 * highest numeric version directory, and locks that directory once per loader, recording the lock
 * in locked. release hands back every lock taken so far. The context passed to the constructor is
 * not used.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.loader;

import android.content.Context;
import android.net.Uri;

import com.bytedance.sdk.openadsdk.preload.geckox.clean.CacheCleaner;
import com.bytedance.sdk.openadsdk.preload.geckox.filelock.FileLockRefCounter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the installed files of an access key: the first segment of a URL's path is the channel, the rest the
 * file's path inside the channel's newest version directory (rootDir/accessKey/channel/version). A version
 * that is read stays locked against the cleaner until release.
 */
public class ResourceLoader {

    private final File accessKeyDir;
    private final Set<String> locked = new HashSet<>();

    public ResourceLoader(Context context, String accessKey, File rootDir) {
        this.accessKeyDir = new File(rootDir, accessKey);
    }

    public InputStream openStream(String url) throws Exception {
        File file = resolve(url);
        if (file == null || !file.isFile()) {
            throw new java.io.FileNotFoundException("not cached: " + url);
        }
        return new FileInputStream(file);
    }

    public boolean exists(String url) throws Exception {
        File file = resolve(url);
        return file != null && file.isFile();
    }

    /** Lets the cleaner have the versions this loader read. */
    public synchronized void release() throws Exception {
        for (String lock : locked) {
            FileLockRefCounter.release(lock);
        }
        locked.clear();
    }

    private synchronized File resolve(String url) throws Exception {
        List<String> segments = Uri.parse(url).getPathSegments();
        if (segments.size() < 2) {
            return null;
        }
        for (String segment : segments) {
            // A segment of ".." or one containing the file separator would move the path outside
            // the channel's version directory, so such a URL resolves to nothing.
            if (!isPlainName(segment)) {
                return null;
            }
        }
        File versionDir = newestVersion(new File(accessKeyDir, segments.get(0)));
        if (versionDir == null) {
            return null;
        }
        String lock = CacheCleaner.versionLockPath(versionDir);
        // A lock is taken at most once per version for each loader, so one release per lock
        // balances it. The lock is taken even for exists and for files that turn out to be
        // missing, and it is held until release.
        if (!locked.contains(lock)) {
            FileLockRefCounter.acquire(lock);
            locked.add(lock);
        }
        File file = versionDir;
        for (String segment : segments.subList(1, segments.size())) {
            file = new File(file, segment);
        }
        return file;
    }

    private static boolean isPlainName(String segment) {
        return !segment.equals("..") && segment.indexOf(File.separatorChar) < 0;
    }

    /**
     * Names that do not parse as a long are skipped, and so are numeric names that are not
     * directories. For example, entries "3", "12" and "tmp" give 12. The method returns null when
     * the channel directory is missing or unreadable, or when it has no numeric directory.
     */
    private static File newestVersion(File channelDir) {
        File[] dirs = channelDir.listFiles();
        File newest = null;
        long newestVersion = -1;
        if (dirs != null) {
            for (File dir : dirs) {
                try {
                    long version = Long.parseLong(dir.getName());
                    if (dir.isDirectory() && version > newestVersion) {
                        newestVersion = version;
                        newest = dir;
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return newest;
    }
}
