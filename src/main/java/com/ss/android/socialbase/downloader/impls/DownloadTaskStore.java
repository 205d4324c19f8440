package com.ss.android.socialbase.downloader.impls;

import android.text.TextUtils;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.downloader.DownloadInfoStore;
import com.umeng.download.pro.sp;
import com.umeng.download.pro.uz;
import com.umeng.download.pro.va;

import java.util.ArrayList;
import java.util.List;

public class DownloadTaskStore implements DownloadInfoStore {

    private final SparseArray<va> taskInfos;
    private final SparseArray<List<uz>> taskSegments;

    public DownloadTaskStore() {
        taskInfos = new SparseArray<>();
        taskSegments = new SparseArray<>();
    }

    @Override
    public List<va> getInfosByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        synchronized (taskInfos) {
            if (taskInfos.size() == 0) {
                return null;
            }
            List<va> resultList = new ArrayList<>();
            for (int i = 0; i < taskInfos.size(); i++) {
                int key = taskInfos.keyAt(i);
                va value = taskInfos.get(key);
                if (value != null) {
                    if (!TextUtils.isEmpty(value.at()) && value.at().equals(name)
                            && sp.g(value.q())) {
                        resultList.add(value);
                        continue;
                    }
                }
            }
            return resultList;
        }
    }

    @Override
    public List<va> getInfosByKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        synchronized (taskInfos) {
            if (taskInfos.size() == 0) {
                return null;
            }
            List<va> resultList = new ArrayList<>();
            for (int i = 0; i < taskInfos.size(); i++) {
                int keyValue = taskInfos.keyAt(i);
                va value = taskInfos.get(keyValue);
                if (value != null) {
                    if (!TextUtils.isEmpty(value.at()) && value.at().equals(key)
                            && value.q() == -3) {
                        resultList.add(value);
                        continue;
                    }
                }
            }
            return resultList;
        }
    }

    @Override
    public List<va> getAllInfos(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        synchronized (taskInfos) {
            if (taskInfos.size() == 0) {
                return null;
            }
            List<va> resultList = new ArrayList<>();
            for (int i = 0; i < taskInfos.size(); i++) {
                int keyValue = taskInfos.keyAt(i);
                va value = taskInfos.get(keyValue);
                if (value != null) {
                    if (!TextUtils.isEmpty(value.at()) && value.at().equals(key)
                            && sp.f(value.q())) {
                        resultList.add(value);
                        continue;
                    }
                }
            }
            return resultList;
        }
    }

    @Override
    public boolean insertInfo(va downloadInfo) {
        if (downloadInfo == null) {
            return true;
        }
        synchronized (taskInfos) {
            boolean exist = (taskInfos.get(downloadInfo.g()) != null);
            taskInfos.put(downloadInfo.g(), downloadInfo);
            return exist;
        }
    }

    @Override
    public void deleteInfo(va mDownloadInfo) {
        insertInfo(mDownloadInfo);
    }

    @Override
    public synchronized void removeInfo(int downloadId) {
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
    public va findInfo(int downloadId, int x) {
        va downloadInfo = getInfoById(downloadId);
        if (downloadInfo != null) {
            downloadInfo.d(x);
        }
        return downloadInfo;
    }

    @Override
    public va findInfoByIdAndTime(int downloadId, long time) {
        va downloadInfo = getInfoById(downloadId);
        if (downloadInfo != null) {
            downloadInfo.a(time, false);
            if (downloadInfo.q() != -3 && downloadInfo.q() != -2
                    && !sp.g(downloadInfo.q()) && downloadInfo.q() != -4) {
                downloadInfo.c(4);
            }
        }
        return downloadInfo;
    }

    @Override
    public va findInfoByKey(int downloadId, long time, String eTag, String md5) {
        va downloadInfo = getInfoById(downloadId);
        if (downloadInfo != null) {
            downloadInfo.f(time);
            downloadInfo.c(eTag);
            if (TextUtils.isEmpty(downloadInfo.h()) && !TextUtils.isEmpty(md5)) {
                downloadInfo.d(md5);
            }
            downloadInfo.c(3);
        }
        return downloadInfo;
    }

    @Override
    public va getInfoByIdAndTime(int downloadId, long time) {
        va downloadInfo = getInfoById(downloadId);
        if (downloadInfo != null) {
            downloadInfo.a(time, false);
            downloadInfo.c(-1);
            downloadInfo.g(false);
        }
        return downloadInfo;
    }

    @Override
    public va getInfoByKey(int downloadId, long time) {
        va downloadInfo = getInfoById(downloadId);
        if (downloadInfo != null) {
            downloadInfo.a(time, false);
            downloadInfo.c(-3);
            downloadInfo.g(false);
            downloadInfo.h(false);
        }
        return downloadInfo;
    }

    @Override
    public va getLatestInfo(int downloadId, long time) {
        va downloadInfo = getInfoById(downloadId);
        if (downloadInfo != null) {
            downloadInfo.a(time, false);
            downloadInfo.c(-2);
        }
        return downloadInfo;
    }

    @Override
    public va findLatestInfo(int downloadId) {
        va downloadInfo = getInfoById(downloadId);
        if (downloadInfo != null) {
            downloadInfo.c(2);
        }
        return downloadInfo;
    }

    @Override
    public va findCompletedInfo(int downloadId) {
        va downloadInfo = getInfoById(downloadId);
        if (downloadInfo != null) {
            downloadInfo.c(1);
        }
        return downloadInfo;
    }

    @Override
    public va findCachedInfo(int downloadId) {
        va downloadInfo = getInfoById(downloadId);
        if (downloadInfo != null) {
            downloadInfo.c(-7);
        }
        return downloadInfo;
    }

    @Override
    public va findFailedInfo(int downloadId) {
        va downloadInfo = getInfoById(downloadId);
        if (downloadInfo != null) {
            downloadInfo.c(5);
            downloadInfo.g(false);
        }
        return downloadInfo;
    }

    @Override
    public void updateBytes(int downloadId, int segmentIndex, long loadedBytes) {
        List<uz> list = getSegments(downloadId);
        if (list == null) {
            return;
        }
        for (uz item : list) {
            if (item != null && item.s() == segmentIndex) {
                item.b(loadedBytes);
                break;
            }
        }
    }

    @Override
    public void updateProgress(int downloadId, int currentIndex, int taskId, long endOffset) {
        List<uz> list = getSegments(downloadId);
        if (list == null) {
            return;
        }
        for (uz item : list) {
            if (item != null && item.s() == taskId && !item.f()) {
                if (item.g() != null) {
                    for (uz segment : item.g()) {
                        if (segment != null && segment.s() == currentIndex) {
                            segment.b(endOffset);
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
        return false;
    }

    @Override
    public boolean isPaused(int downloadId) {
        isDownloaded(downloadId);
        removeInfo(downloadId);
        return true;
    }

    @Override
    public boolean isDownloaded(int downloadId) {
        synchronized (taskInfos) {
            taskInfos.remove(downloadId);
            return true;
        }
    }

    @Override
    public boolean hasInfos() {
        return false;
    }

    @Override
    public void saveSegments(int downloadId, List<uz> segmentList) {
        if (segmentList == null) {
            return;
        }
        removeInfo(downloadId);

        for (uz segment : segmentList) {
            if (segment == null) {
                continue;
            }
            saveSegment(segment);
            if (segment.f()) {
                List<uz> subSegments = segment.g();
                for (uz subSegment : subSegments) {
                    saveSegment(subSegment);
                }
            }
        }
    }

    @Override
    public void replaceSegments(int downloadId, List<uz> segmentList) {

    }

    @Override
    public synchronized void saveSegment(uz segment) {
        int downloadId = segment.k();
        List<uz> list = taskSegments.get(downloadId);
        if (list == null) {
            list = new ArrayList<>();
            taskSegments.put(downloadId, list);
        }
        list.add(segment);
    }

    public SparseArray<List<uz>> getSegments() {
        return taskSegments;
    }

    @Override
    public List<uz> getSegments(int downloadId) {
        return taskSegments.get(downloadId);
    }

    @Override
    public void deleteSegment(uz segment) {

    }

    public SparseArray<va> getTaskArray() {
        return taskInfos;
    }

    @Override
    public va getInfoById(int downloadId) {
        synchronized (taskInfos) {
            va downloadInfo = null;
            try {
                downloadInfo = taskInfos.get(downloadId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return downloadInfo;
        }
    }

    @Override
    public List<va> findInfosByName(String data) {
        List<va> resultList = new ArrayList<>();
        synchronized (taskInfos) {
            try {
                final int size = taskInfos.size();
                va value;
                for (int i = 0; i < size; i++) {
                    value = taskInfos.valueAt(i);
                    if (data != null && data.equals(value.j())) {
                        resultList.add(value);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultList;
        }
    }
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
}
