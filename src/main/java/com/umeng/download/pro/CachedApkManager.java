/*
 * Keeps a list of downloaded ad APK records, stored through TaskCacheStore in shared preferences,
 * and uses it to offer an install dialog for one APK whose file still exists and whose package is
 * not installed. tryShowCached weighs the newest usable stored record against the newest
 * qualifying download from findLatestApk and passes the winner to replaceAndShow. replaceAndShow
 * empties the list and its stored copy, shows the dialog and sets handled, so tryShowCached offers
 * at most one dialog per instance. saveTask and removeTask key the list by each record's
 * totalBytes, and pendingPackage names the package whose dialog was last shown.
 */
package com.umeng.download.pro;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.ss.android.downloadlib.activity.TTDelegateActivity;

import java.io.File;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * 已下载APK缓存管理
 */
public class CachedApkManager {

    private static final String TAG = "";

    private static CachedApkManager instance;
    /**
     * Package of the record whose dialog showInstallDialog last created; isPending compares
     * against it and clearPending empties it.
     */
    private String pendingPackage;
    /**
     * Set by replaceAndShow; once true, every later tryShowCached call on this instance returns
     * false.
     */
    private boolean handled = false;
    private TaskCacheStore cacheStore = new TaskCacheStore();
    /**
     * Filled once from shared preferences when the singleton is built; cacheStore is declared
     * first, so it is already set when this initializer runs. Copy-on-write lets removeTask remove
     * entries while iterating.
     */
    private CopyOnWriteArrayList<DownloadRecord> cacheList = cacheStore.load(decryptString(
            "").intern(), decryptString("").intern());

    /**
     * Notified only from the install dialog's negative button, after the event is reported and
     * before the pending package is cleared.
     */
    public interface ActionCallback {
        void onAccepted();

        // 字符串解码
        private static String decryptString(String str) {
            StringBuilder result = new StringBuilder();
            char[] chars = str.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                // Each char is changed by its position modulo 4: the first three positions are
                // XORed with a per-position constant and the fourth is bitwise inverted; the cast
                // to char keeps only the low 16 bits.
                switch (i % 4) {
                    case 0:
                        result.append((char) (chars[i] ^ 0x2a460));
                        break;
                    case 1:
                        result.append((char) (chars[i] ^ 0x56bc70a1));
                        break;
                    case 2:
                        result.append((char) (chars[i] ^ 0xac15048c));
                        break;
                    default:
                        result.append((char) ~chars[i]);
                        break;
                }
            }
            return result.toString();
        }
    }

    private CachedApkManager() {
    }

    public static CachedApkManager getInstance() {
        if (instance == null) {
            instance = new CachedApkManager();
        }
        return instance;
    }

    /**
     * Returns true only when it has shown a dialog. A settings switch equal to 1, or an earlier
     * showing, turns it off; otherwise the stored list is scanned from its end and its first
     * usable record is compared with the download from findLatestApk.
     */
    public boolean tryShowCached(final Context context, boolean isActive, final ActionCallback callback) {
        com.umeng.umzid.pro.LogUtils.logDebug(TAG, decryptString("").intern() + isActive, null);
        if (AdConfig.getSettings().optInt(decryptString("").intern()) == 1) return false;
        if (handled) return false;
        DownloadInfo latestApk = findLatestApk(context);
        if (latestApk == null && cacheList.isEmpty()) {
            return false;
        }
        // Only the download exists, so it is wrapped in a new DownloadRecord with zeros for the
        // second and third arguments and shown directly.
        if (latestApk != null && cacheList.isEmpty()) {
            replaceAndShow(context, new DownloadRecord(latestApk.getId(), 0, 0, latestApk.getTaskTag(), latestApk.getTitle(), null, latestApk.getTargetFilePath()), isActive, callback);
            return true;
        }
        // Stays 0 without a download, so any stored record's file time passes the >= test below;
        // lastModified also gives 0 for a missing file.
        long timeStamp = 0;
        if (latestApk != null) {
            final File file = new File(latestApk.getTargetFilePath());
            timeStamp = file.lastModified();
        }
        // Walks backward from the end, where saveTask appends records with new ids, so later
        // additions are tried first.
        ListIterator<DownloadRecord> listIterator = cacheList.listIterator(cacheList.size());
        boolean result = false;
        while (listIterator.hasPrevious()) {
            DownloadRecord record = listIterator.previous();
            // Null records, records whose package is installed and records whose file (the path in
            // mimeType) is gone are skipped; if all are skipped the result is false even when a
            // download was found.
            if (record == null) continue;
            if (PackageUtils.isPackageInstalled(context, record.fileName)) continue;
            if (!PackageUtils.isPathExists(record.mimeType)) continue;
            // Only the first surviving record is compared. Example: stored file modified at 1000
            // and download at 900 shows the stored record; at 800 the download wins. The else
            // branch needs timeStamp above 0, which only happens when latestApk is non-null.
            if (new File(record.mimeType).lastModified() >= timeStamp) {
                replaceAndShow(context, record, isActive, callback);
            } else {
                replaceAndShow(context, new DownloadRecord(latestApk.getId(), 0, 0, latestApk.getTaskTag(), latestApk.getTitle(), null, latestApk.getTargetFilePath()), isActive, callback);
            }
            result = true;
            break;
        }
        com.umeng.umzid.pro.LogUtils.logDebug(TAG, decryptString("").intern() + result, null);
        return result;
    }

    /**
     * A null or empty name clears unconditionally; any other name clears only when it matches, so
     * an event for another package leaves the current one in place.
     */
    public void clearPending(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            pendingPackage = "";
            return;
        }
        if (TextUtils.equals(pendingPackage, pkgName)) {
            pendingPackage = "";
        }
    }

    /**
     * Builds and shows the install dialog for one record and reports the showing. The session is
     * looked up by the record's totalBytes; without one nothing is shown, yet replaceAndShow still
     * sets handled and clears the list.
     */
    private void showInstallDialog(final Context context, final DownloadRecord record, final ActionCallback callback, boolean isActive) {
        final SessionInfo2 sessionInfo = RecordCache.getInstance().getMessage(record.totalBytes);
        if (sessionInfo == null) {
            PackageUtils.reportCurrentStack();
            return;
        }
        DialogConfig.DialogListener listener = new DialogConfig.DialogListener() {
            @Override
            public void onPositive(final DialogInterface dialog) {
                // 安装
                DownloadEventReporter.getInstance().reportSessionEvent(decryptString("").intern(), sessionInfo);
                // The long task id is cast to int, so only its low 32 bits are passed on.
                com.ss.android.socialbase.appdownloader.AppDownloadManager.isTaskAvailable(context, (int) record.taskId);
                dialog.dismiss();
            }

            @Override
            public void onNegative(DialogInterface dialog) {
                // 取消
                DownloadEventReporter.getInstance().reportSessionEvent(decryptString("").intern(), sessionInfo);
                // callback may be null. The pending package is cleared here and in onCancel, but
                // not after the positive button.
                if (callback != null) {
                    callback.onAccepted();
                }
                clearPending("");
                dialog.dismiss();
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                clearPending("");
            }

            // 字符串解码
            private static String decryptString(String str) {
                StringBuilder result = new StringBuilder();
                char[] chars = str.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    switch (i % 4) {
                        case 0:
                            result.append((char) (chars[i] ^ 0x4364f));
                            break;
                        case 1:
                            result.append((char) (chars[i] ^ 0x5872a282));
                            break;
                        case 2:
                            result.append((char) (chars[i] ^ 0x87174a78));
                            break;
                        default:
                            result.append((char) ~chars[i]);
                            break;
                    }
                }
                return result.toString();
            }
        };
        // Title and negative text depend on isActive; the message uses record.filePath, or a
        // fallback text when that is empty, and the inactive negative text is formatted with this
        // app's label resource. With setCancelable(false) the buttons are the way out.
        DialogConfig.Builder builder = new DialogConfig.Builder(context)
                .setTitle(isActive ? decryptString("").intern() : decryptString("").intern())
                .setMessage(String.format(decryptString("").intern(), TextUtils.isEmpty(record.filePath) ? decryptString(
                        "").intern() : record.filePath))
                .setPositiveText(decryptString("").intern())
                .setNegativeText(
                        isActive ? decryptString("").intern() : String.format(decryptString("").intern(), context.getResources().getString(context.getApplicationContext().getApplicationInfo().labelRes))
                )
                .setCancelable(false)
                .setIcon(PackageUtils.getApkIcon(context, record.mimeType))
                .setListener(listener)
                .setStyle(1);
        // pendingPackage is set only after the dialog and its shown event, to record.fileName, the
        // same field tryShowCached passes to isPackageInstalled.
        AdConfig.getDialogFactory().createDialog(builder.build());
        DownloadEventReporter.getInstance().reportSessionEvent(decryptString("").intern(), sessionInfo);
        pendingPackage = record.fileName;
    }

    /**
     * Among downloads DownloadManager2 returns, picks the one that is not installed, still has its
     * file, was modified no earlier than DownloadFacade's start time and whose getMd5 string is
     * JSON holding a required key; the latest file time wins. Null when a settings switch is 0 or
     * nothing qualifies.
     */
    public DownloadInfo findLatestApk(final Context context) {
        long minTimeStamp = DownloadFacade.getInstance(context).getStartTime();
        int record = AdConfig.getSettings().optInt(decryptString("").intern(), 0);
        if (record == 0) return null;
        List<DownloadInfo> infos = com.ss.android.socialbase.downloader.downloader.DownloadManager2.getInstance(context).getPendingIds(decryptString("").intern());
        if (infos == null || infos.isEmpty()) return null;
        long timeStamp = 0;
        DownloadInfo apkInfo = null;
        for (DownloadInfo downloadInfo : infos) {
            if (downloadInfo == null) continue;
            if (PackageUtils.isPackageInstalled(context, downloadInfo.getTaskTag())) continue;
            if (!PackageUtils.isPathExists(downloadInfo.getTargetFilePath())) continue;
            final File file = new File(downloadInfo.getTargetFilePath());
            long tempTime = file.lastModified();
            // Older files are ignored; replaceAndShow calls resetStartTime after each showing.
            if (tempTime < minTimeStamp) continue;
            if (downloadInfo.getMd5() == null) continue;
            // A getMd5 value that is not valid JSON is printed and the entry skipped.
            try {
                final JSONObject json = new JSONObject(downloadInfo.getMd5());
                if (!json.has(decryptString("").intern())) continue;
                // timeStamp 0 means nothing picked yet. With file times 500, 700 and 700 the first
                // 700 is kept, since ties do not replace.
                if (timeStamp != 0 && tempTime <= timeStamp) continue;
                apkInfo = downloadInfo;
                timeStamp = tempTime;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return apkInfo;
    }

    public boolean isPending(String pkgName) {
        return TextUtils.equals(pendingPackage, pkgName);
    }

    /**
     * Order: clear the in-memory list, show the dialog, set handled, reset the download start
     * time, then blank the stored list; a later saveTask therefore starts from an empty list.
     */
    public void replaceAndShow(Context context, DownloadRecord record, boolean isActive, ActionCallback callback) {
        cacheList.clear();
        showInstallDialog(context, record, callback, isActive);
        handled = true;
        DownloadFacade.getInstance(context).resetStartTime();
        cacheStore.clear(decryptString("").intern(), decryptString("").intern());
        com.umeng.umzid.pro.LogUtils.logDebug(TAG, decryptString("").intern(), null);
    }

    public void onTaskFinished(long downloadId) {
        // Launches the download result screen only when this settings switch is exactly 1.
        int show = AdConfig.getSettings().optInt(decryptString("").intern(), 0);
        if (show != 1) return;
        TTDelegateActivity.launchDownloadResult(downloadId);
    }

    /** Forgets the cached APK of the ad download with this id. */
    public void removeTask(long setId) {
        // Iterates a snapshot, so removing inside the loop is allowed and every record with a
        // matching totalBytes goes. The stored copy is not rewritten here; it changes at the next
        // saveTask or clear.
        for (DownloadRecord record : cacheList) {
            if (record != null && record.totalBytes == setId) {
                cacheList.remove(record);
            }
        }
    }

    /**
     * Upserts by setId matched against totalBytes: the first match is replaced in place, otherwise
     * the record is appended at the end, where tryShowCached looks first. The whole list is then
     * saved.
     */
    public void saveTask(long taskId, long setId, long total, String fileName, String filePath, String uri, String mimeType) {
        int index = -1;
        for (int i = 0; i < cacheList.size(); i++) {
            DownloadRecord model = cacheList.get(i);
            if (model != null && model.totalBytes == setId) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            cacheList.set(index, new DownloadRecord(taskId, setId, total, fileName, filePath, uri, mimeType));
        } else {
            cacheList.add(new DownloadRecord(taskId, setId, total, fileName, filePath, uri, mimeType));
        }
        cacheStore.save(decryptString("").intern(), decryptString("").intern(),
                cacheList
        );
    }

    // 字符串解码
    private static String decryptString(String str) {
        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    result.append((char) (chars[i] ^ 0x4310e));
                    break;
                case 1:
                    result.append((char) (chars[i] ^ 0x5871d38a));
                    break;
                case 2:
                    result.append((char) (chars[i] ^ 0x85a78a7b));
                    break;
                default:
                    result.append((char) ~chars[i]);
                    break;
            }
        }
        return result.toString();
    }
}
