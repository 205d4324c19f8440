/*
 * Keeps download records and their chunk lists in memory, keyed by integer download id in two
 * SparseArrays. Record reads and writes lock on the taskInfos array, while saveSegment and
 * removeInfo are synchronized on the store object, so the chunk map is guarded by a different lock
 * than most record operations; clearAll empties both maps under the taskInfos lock. Most find/get
 * methods fetch a record through getInfoById and then set a status code, and sometimes downloaded
 * bytes or the pending and auto-resume flags, on that same stored object, so every holder of a
 * reference sees the change. The query methods filter records by exact mime type plus a status
 * test.
 */
package com.ss.android.socialbase.downloader.impls;

import android.text.TextUtils;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.downloader.DownloadInfoStore;
import com.umeng.download.pro.StatusChecker;
import com.umeng.download.pro.DownloadChunk;
import com.umeng.download.pro.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

public class DownloadTaskStore implements DownloadInfoStore {

    /**
     * Maps download id to its record, and serves as the lock object for record reads and writes.
     */
    private final SparseArray<DownloadInfo> taskInfos;
    /**
     * Maps download id to the flat list of chunks saved for it, with each parent chunk followed by
     * its sub-chunks.
     */
    private final SparseArray<List<DownloadChunk>> taskSegments;

    public DownloadTaskStore() {
        taskInfos = new SparseArray<>();
        taskSegments = new SparseArray<>();
    }

    @Override
    public List<DownloadInfo> getInfosByName(String name) {
        // A null or empty name returns null, and so does an empty store; a non-empty store with no
        // matches returns an empty list, so callers must handle both results.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        synchronized (taskInfos) {
            if (taskInfos.size() == 0) {
                return null;
            }
            List<DownloadInfo> resultList = new ArrayList<>();
            for (int i = 0; i < taskInfos.size(); i++) {
                int key = taskInfos.keyAt(i);
                DownloadInfo value = taskInfos.get(key);
                if (value != null) {
                    // A record matches when its mime type equals the argument exactly and
                    // StatusChecker.isFailed accepts its status.
                    if (!TextUtils.isEmpty(value.getMimeType()) && value.getMimeType().equals(name)
                            && StatusChecker.isFailed(value.getStatus())) {
                        resultList.add(value);
                        continue;
                    }
                }
            }
            return resultList;
        }
    }

    @Override
    public List<DownloadInfo> getInfosByKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        synchronized (taskInfos) {
            if (taskInfos.size() == 0) {
                return null;
            }
            List<DownloadInfo> resultList = new ArrayList<>();
            for (int i = 0; i < taskInfos.size(); i++) {
                int keyValue = taskInfos.keyAt(i);
                DownloadInfo value = taskInfos.get(keyValue);
                if (value != null) {
                    // Same scan as getInfosByName, but only records whose status is exactly -3
                    // match.
                    if (!TextUtils.isEmpty(value.getMimeType()) && value.getMimeType().equals(key)
                            && value.getStatus() == -3) {
                        resultList.add(value);
                        continue;
                    }
                }
            }
            return resultList;
        }
    }

    @Override
    public List<DownloadInfo> getAllInfos(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        synchronized (taskInfos) {
            if (taskInfos.size() == 0) {
                return null;
            }
            List<DownloadInfo> resultList = new ArrayList<>();
            for (int i = 0; i < taskInfos.size(); i++) {
                int keyValue = taskInfos.keyAt(i);
                DownloadInfo value = taskInfos.get(keyValue);
                if (value != null) {
                    // Same scan again, with StatusChecker.isUnfinished as the status test.
                    if (!TextUtils.isEmpty(value.getMimeType()) && value.getMimeType().equals(key)
                            && StatusChecker.isUnfinished(value.getStatus())) {
                        resultList.add(value);
                        continue;
                    }
                }
            }
            return resultList;
        }
    }

    @Override
    public boolean insertInfo(DownloadInfo downloadInfo) {
        // A null record is not stored and reports true.
        if (downloadInfo == null) {
            return true;
        }
        synchronized (taskInfos) {
            // The result tells whether the id was already present, and put replaces the record
            // either way; for example, inserting id 7 twice returns false and then true.
            boolean exist = (taskInfos.get(downloadInfo.getId()) != null);
            taskInfos.put(downloadInfo.getId(), downloadInfo);
            return exist;
        }
    }

    @Override
    public void deleteInfo(DownloadInfo mDownloadInfo) {
        // Delegates to insertInfo, so the record is put into the map under its id.
        insertInfo(mDownloadInfo);
    }

    @Override
    public synchronized void removeInfo(int downloadId) {
        // Drops only the chunk list for the id; the record in taskInfos stays.
        taskSegments.remove(downloadId);
    }

    @Override
    public void clearAll() {
        synchronized (taskInfos) {
            taskInfos.clear();
            taskSegments.clear();
        }
    }

    @Override
    public DownloadInfo findInfo(int downloadId, int x) {
        // Sets the chunk count on the stored record itself and returns it; an unknown id gives
        // null.
        DownloadInfo downloadInfo = getInfoById(downloadId);
        if (downloadInfo != null) {
            downloadInfo.setChunkCount(x);
        }
        return downloadInfo;
    }

    @Override
    public DownloadInfo findInfoByIdAndTime(int downloadId, long time) {
        DownloadInfo downloadInfo = getInfoById(downloadId);
        if (downloadInfo != null) {
            downloadInfo.updateDownloadedBytes(time, false);
            // Status becomes 4 unless it is already -3, -2, -4 or a state that
            // StatusChecker.isFailed accepts, in which case it is kept.
            if (downloadInfo.getStatus() != -3 && downloadInfo.getStatus() != -2
                    && !StatusChecker.isFailed(downloadInfo.getStatus()) && downloadInfo.getStatus() != -4) {
                downloadInfo.setStatus(4);
            }
        }
        return downloadInfo;
    }

    @Override
    public DownloadInfo findInfoByKey(int downloadId, long time, String eTag, String md5) {
        DownloadInfo downloadInfo = getInfoById(downloadId);
        if (downloadInfo != null) {
            // The long argument becomes the total byte count, and the eTag is always overwritten.
            // The md5 is set only when the record has none and a non-empty one is given, so an
            // existing md5 is never replaced.
            downloadInfo.setTotalBytes(time);
            downloadInfo.setETag(eTag);
            if (TextUtils.isEmpty(downloadInfo.getMd5()) && !TextUtils.isEmpty(md5)) {
                downloadInfo.setMd5(md5);
            }
            downloadInfo.setStatus(3);
        }
        return downloadInfo;
    }

    @Override
    public DownloadInfo getInfoByIdAndTime(int downloadId, long time) {
        DownloadInfo downloadInfo = getInfoById(downloadId);
        if (downloadInfo != null) {
            downloadInfo.updateDownloadedBytes(time, false);
            // Records the byte count, sets status -1 and clears the pending flag.
            downloadInfo.setStatus(-1);
            downloadInfo.setTaskPending(false);
        }
        return downloadInfo;
    }

    @Override
    public DownloadInfo getInfoByKey(int downloadId, long time) {
        DownloadInfo downloadInfo = getInfoById(downloadId);
        if (downloadInfo != null) {
            downloadInfo.updateDownloadedBytes(time, false);
            // Records the byte count, sets status -3 and clears both the pending and auto-resume
            // flags.
            downloadInfo.setStatus(-3);
            downloadInfo.setTaskPending(false);
            downloadInfo.setAutoResumed(false);
        }
        return downloadInfo;
    }

    @Override
    public DownloadInfo getLatestInfo(int downloadId, long time) {
        DownloadInfo downloadInfo = getInfoById(downloadId);
        if (downloadInfo != null) {
            downloadInfo.updateDownloadedBytes(time, false);
            // Records the byte count and sets status -2.
            downloadInfo.setStatus(-2);
        }
        return downloadInfo;
    }

    @Override
    public DownloadInfo findLatestInfo(int downloadId) {
        DownloadInfo downloadInfo = getInfoById(downloadId);
        if (downloadInfo != null) {
            downloadInfo.setStatus(2);
        }
        return downloadInfo;
    }

    @Override
    public DownloadInfo findCompletedInfo(int downloadId) {
        DownloadInfo downloadInfo = getInfoById(downloadId);
        if (downloadInfo != null) {
            downloadInfo.setStatus(1);
        }
        return downloadInfo;
    }

    @Override
    public DownloadInfo findCachedInfo(int downloadId) {
        DownloadInfo downloadInfo = getInfoById(downloadId);
        if (downloadInfo != null) {
            // Sets status -7 without touching the byte count or the flags.
            downloadInfo.setStatus(-7);
        }
        return downloadInfo;
    }

    @Override
    public DownloadInfo findFailedInfo(int downloadId) {
        DownloadInfo downloadInfo = getInfoById(downloadId);
        if (downloadInfo != null) {
            // Sets status 5 and clears the pending flag.
            downloadInfo.setStatus(5);
            downloadInfo.setTaskPending(false);
        }
        return downloadInfo;
    }

    @Override
    public void updateBytes(int downloadId, int segmentIndex, long loadedBytes) {
        // Sets the offset on the first chunk whose index matches; a missing list or no matching
        // index leaves everything unchanged.
        List<DownloadChunk> list = getSegments(downloadId);
        if (list == null) {
            return;
        }
        for (DownloadChunk item : list) {
            if (item != null && item.getChunkIndex() == segmentIndex) {
                item.setCurrentOffset(loadedBytes);
                break;
            }
        }
    }

    @Override
    public void updateProgress(int downloadId, int currentIndex, int taskId, long endOffset) {
        List<DownloadChunk> list = getSegments(downloadId);
        if (list == null) {
            return;
        }
        for (DownloadChunk item : list) {
            // Finds the first parent chunk with index taskId that has children, then updates its
            // sub-chunk with index currentIndex. The outer loop stops at that parent even when no
            // sub-chunk matched.
            if (item != null && item.getChunkIndex() == taskId && item.hasChildren()) {
                if (item.getSubChunks() != null) {
                    for (DownloadChunk segment : item.getSubChunks()) {
                        if (segment != null && segment.getChunkIndex() == currentIndex) {
                            segment.setCurrentOffset(endOffset);
                            break;
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public void updateStatus(int downloadId, int segmentIndex, int retryCount, int step) {

    }

    @Override
    public boolean isEmpty() {
        // Returns false whatever the maps hold.
        return false;
    }

    @Override
    public boolean isPaused(int downloadId) {
        // Removes both the record and the chunk list for the id, and always returns true.
        isDownloaded(downloadId);
        removeInfo(downloadId);
        return true;
    }

    @Override
    public boolean isDownloaded(int downloadId) {
        synchronized (taskInfos) {
            // Removes the record and returns true whether or not it existed.
            taskInfos.remove(downloadId);
            return true;
        }
    }

    @Override
    public boolean hasInfos() {
        return false;
    }

    @Override
    public void saveSegments(int downloadId, List<DownloadChunk> segmentList) {
        if (segmentList == null) {
            return;
        }
        // Old chunks for the id are dropped first, so the list is replaced rather than appended
        // to; a null list returns early and keeps the old chunks.
        removeInfo(downloadId);

        for (DownloadChunk segment : segmentList) {
            if (segment == null) {
                continue;
            }
            // Each chunk is filed under its own getDownloadId(), not under the downloadId
            // argument.
            saveSegment(segment);
            // Sub-chunks go into the same flat list right after their parent, so getSegments
            // returns parents and children together.
            if (segment.hasChildren()) {
                List<DownloadChunk> subSegments = segment.getSubChunks();
                for (DownloadChunk subSegment : subSegments) {
                    saveSegment(subSegment);
                }
            }
        }
    }

    @Override
    public void replaceSegments(int downloadId, List<DownloadChunk> segmentList) {

    }

    @Override
    public synchronized void saveSegment(DownloadChunk segment) {
        // The list is created on first use for an id; a null segment throws NullPointerException
        // here.
        int downloadId = segment.getDownloadId();
        List<DownloadChunk> list = taskSegments.get(downloadId);
        if (list == null) {
            list = new ArrayList<>();
            taskSegments.put(downloadId, list);
        }
        list.add(segment);
    }

    /**
     * Returns the live map, not a copy, so callers share its state.
     */
    public SparseArray<List<DownloadChunk>> getSegments() {
        return taskSegments;
    }

    @Override
    public List<DownloadChunk> getSegments(int downloadId) {
        // Returns the live list, or null, without taking either lock.
        return taskSegments.get(downloadId);
    }

    @Override
    public void deleteSegment(DownloadChunk segment) {

    }

    public SparseArray<DownloadInfo> getTaskArray() {
        return taskInfos;
    }

    @Override
    public DownloadInfo getInfoById(int downloadId) {
        synchronized (taskInfos) {
            DownloadInfo downloadInfo = null;
            try {
                // Any exception from the lookup is printed and the result stays null, the same as
                // for an unknown id.
                downloadInfo = taskInfos.get(downloadId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return downloadInfo;
        }
    }

    @Override
    public List<DownloadInfo> findInfosByName(String data) {
        List<DownloadInfo> resultList = new ArrayList<>();
        synchronized (taskInfos) {
            try {
                final int size = taskInfos.size();
                DownloadInfo value;
                for (int i = 0; i < size; i++) {
                    value = taskInfos.valueAt(i);
                    // Matches on exact URL equality, and a null argument yields an empty list. An
                    // exception during the scan is caught, and the matches gathered so far are
                    // still returned.
                    if (data != null && data.equals(value.getUrl())) {
                        resultList.add(value);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultList;
        }
    }
        /**
         * Transforms each character of the argument with one of four fixed operations chosen by
         * its index modulo four, keeping the length.
         */
        private static String decodeString31(String str) {
        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
               case 0:
                    result.append((char)(chars[i] ^ 0x39ade));
                    break;
               case 1:
                    result.append((char)(chars[i] ^ 0x583a4c1c));
                    break;
               case 2:
                    result.append((char)(chars[i] ^ 0xdc7fd472));
                    break;
               case 3:
                default:
                    result.append((char)~chars[i]);
                    break;
            }
        }
        return result.toString();
    }

    @Override
    public DownloadInfo getInfoByTime(int downloadId, long time) {
        DownloadInfo downloadInfo = getInfoById(downloadId);
        if (downloadInfo != null) {
            downloadInfo.updateDownloadedBytes(time, false);
            // Records the byte count and sets status -4.
            downloadInfo.setStatus(-4);
        }
        return downloadInfo;
    }

    @Override
    public boolean containsInfo(int downloadId) {
        return getInfoById(downloadId) != null;
    }

    @Override
    public void resetCache() {
        // Delegates to clearAll, so both maps are emptied.
        clearAll();
    }
}
