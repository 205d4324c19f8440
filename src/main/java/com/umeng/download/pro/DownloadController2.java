/*
 * Runs one download task from start to finish. startDownload builds a download configuration from
 * the task's cached record snapshot and its settings store, then queues it. Status changes come
 * back as handler messages with what 3, which StatusForwarder posts and dispatchMessage turns into
 * listener callbacks on a Snapshot; onTaskStatusChanged and reportStart send the matching report
 * events. setTaskId must be called before the other instance methods, because almost all of them
 * read taskInfo, which it loads from RecordCache. A TaskCallback made by ensureCallback is used
 * once and then cleared, and a delayed message on a main-looper handler triggers a later report.
 */
package com.umeng.download.pro;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadController2 implements WeakHandler.MessageCallback {
   /**
    * Makes reportStart report at most once; onTaskFinished sets it back to false so the next run
    * can report again.
    */
   private boolean reported = false;
   private final WeakHandler handler;
   /**
    * Holds a pending result callback. onTaskFinished and dispatchMessage each call it once and
    * then set it to null, so it fires a single time per ensureCallback.
    */
   private TaskCallback callback;
   /**
    * Is null until setTaskId runs; most methods then read its entry and state without their own
    * null checks.
    */
   private RecordCache.RecordSnapshot taskInfo;
   private long taskId;

   /**
    * Replaces the snapshot as well as the id, so calling it again points the controller at a
    * different record. An incomplete snapshot is still kept after the stack report.
    */
   public void setTaskId(long taskId) {
      this.taskId = taskId;
      this.taskInfo = RecordCache.getInstance().getSnapshot(taskId);
      if (this.taskInfo.isIncomplete()) {
         PackageUtils.reportCurrentStack();
      }

   }

   /**
    * Hands the final result to the pending callback, if there is one, and drops the callback so a
    * later finish does not repeat it.
    */
   public void onTaskFinished(DownloadInfo downloadInfo) {
      this.reported = false;
      if (this.callback != null) {
         this.callback.onDownloadResult(downloadInfo);
         this.callback = null;
      }

   }

   /**
    * Creates the callback only when none is pending, so calling it twice before a result arrives
    * still yields one report. The callback sends status event 2 for the current taskId.
    */
   void ensureCallback() {
      if (this.callback == null) {
         this.callback = new TaskCallback() {
            @Override
            public void onDownloadResult(DownloadInfo downloadInfo) {
               DownloadEventReporter.getInstance().reportStatusEvent(taskId, 2, downloadInfo);
            }

            // The anonymous callback never calls this helper; decodeText calls in this class use
            // the static method further down.
            private static String decodeText(String str) {
               StringBuilder sb = new StringBuilder();
               char[] charArray = str.toCharArray();
               for (int i = 0; i < charArray.length; i++) {
                  switch (i % 4) {
                     case 0:
                        sb.append((char) (charArray[i] ^ 0x354a7));
                        break;
                     case 1:
                        sb.append((char) (charArray[i] ^ 0x581f061b));
                        break;
                     case 2:
                        sb.append((char) (charArray[i] ^ 0x1f49987a));
                        break;
                     default:
                        sb.append((char) (~charArray[i]));
                        break;
                  }
               }
               return sb.toString();
            }
         };
      }

   }

   /**
    * Uses the main looper and passes this controller as the MessageCallback, so onMessage receives
    * the messages that scheduleDelayedMessage posts.
    */
   public DownloadController2() {
      this.handler = new WeakHandler(Looper.getMainLooper(), this);
   }

   /**
    * Reports only for installable entries, and only once until onTaskFinished resets the flag.
    * localFlag is 1 when info is present and its target file exists, and 2 otherwise; for example,
    * a null info or a deleted file gives 2.
    */
   void reportStart(DownloadInfo info) {
      if (DownloadHelper.isInstallable(this.taskInfo.entry) && !this.reported) {
         int localFlag = 1;
         if (info == null || !PackageUtils.isFileExists(info.getTargetFilePath())) {
            localFlag = 2;
         }

         DownloadEventReporter.getInstance().reportSnapshotValueEvent(decodeText("").intern(), localFlag, this.taskInfo);
         this.reported = true;
      }

   }

   // Decodes a string constant that is kept in scrambled form.
   private static String decodeText(String str) {
      // Transforms each character by its index mod 4: positions 0 to 2 are XORed with their own
      // constants and every fourth position is bitwise complemented. The cast to char keeps only
      // the low 16 bits of each result.
      StringBuilder sb = new StringBuilder();
      char[] charArray = str.toCharArray();
      for (int i = 0; i < charArray.length; i++) {
         switch (i % 4) {
            case 0:
               sb.append((char) (charArray[i] ^ 0x26a61));
               break;
            case 1:
               sb.append((char) (charArray[i] ^ 0x56a28e64));
               break;
            case 2:
               sb.append((char) (charArray[i] ^ 0x47688f25));
               break;
            default:
               sb.append((char) (~charArray[i]));
               break;
         }
      }
      return sb.toString();
   }

   /**
    * Needs an entry, a non-null info and a nonzero download id, or it does nothing. Failure (-1)
    * and cancel (-4) always send click event 2; any other status sends it only for installable
    * entries.
    */
   void onTaskStatusChanged(DownloadInfo info) {
      if (this.taskInfo.entry != null && info != null && info.getId() != 0) {
         int status = info.getStatus();
         if (status != -1 && status != -4) {
            if (DownloadHelper.isInstallable(this.taskInfo.entry)) {
               DownloadEventReporter.getInstance().reportClickEvent(this.taskId, 2);
            }
         } else {
            DownloadEventReporter.getInstance().reportClickEvent(this.taskId, 2);
         }

         // The second switch picks a follow-up per status. Any status not listed here, such as 0
         // or 11, gets no status event.
         switch (status) {
            case -4:
            case -1:
               // On failure or cancel, it prepares the one-shot callback and stores a SessionInfo2
               // that links the entry, config and state to this download id, so later calls such
               // as tryInstall can look it up.
               this.ensureCallback();
               RecordCache.getInstance().putMessage(new SessionInfo2(this.taskInfo.entry, this.taskInfo.config, this.taskInfo.state, info.getId()));
               break;
            case -3:
               // Success (-3) for an entry that is not yet ready sends status event 5 and
               // schedules the follow-up message 1200 ms later. An entry that is already ready
               // only reports the stack.
               if (PackageUtils.isDownloadReady(this.taskInfo.entry)) {
                  PackageUtils.reportCurrentStack();
               } else {
                  DownloadEventReporter.getInstance().reportStatusEvent(this.taskId, 5, info);
                  this.scheduleDelayedMessage();
               }
               break;
            case -2:
               DownloadEventReporter.getInstance().reportStatusEvent(this.taskId, 4, info);
               break;
            // These are the in-progress statuses, and all of them send status event 3. The same
            // set drives onProgress in notifyListeners.
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
               DownloadEventReporter.getInstance().reportStatusEvent(this.taskId, 3, info);
               break;
            default:
               break;
         }
      }

   }

   /**
    * Requires a non-null entry with a non-empty title and a non-empty download URL; a title of ""
    * fails it just as null does.
    */
   private boolean hasRequiredInfo() {
      return this.taskInfo.entry != null && !TextUtils.isEmpty(this.taskInfo.entry.getTitle()) && !TextUtils.isEmpty(this.taskInfo.entry.getDownloadUrl());
   }

   private boolean isResumable() {
      return this.taskInfo.state.isFresh();
   }

   /**
    * Passed to enqueueDownload as its start permission, so a record that lacks a title or URL, or
    * whose state is not fresh, is queued with false.
    */
   private boolean canStart() {
      return this.hasRequiredInfo() && this.isResumable();
   }

   /**
    * Returns 0 and queues nothing when context is null. Otherwise it returns the id that
    * enqueueDownload gives back, which can differ from the id computed from the URL and path.
    */
   int startDownload(Context context, DownloadListener downloadListener) {
      if (context == null) {
         return 0;
      } else {
         Map interceptionHeaders = this.taskInfo.entry.getHeaders();
         List headers = new ArrayList();
         if (interceptionHeaders != null) {
            // Turns each non-null header map entry into an HttpHeader. Keys and values are cast to
            // String, so a non-String value would throw ClassCastException here.
            Iterator entryBuilder = interceptionHeaders.entrySet().iterator();

            while (entryBuilder.hasNext()) {
               Entry bundleConfig = (Entry) entryBuilder.next();
               if (bundleConfig != null) {
                  headers.add(new HttpHeader((String) bundleConfig.getKey(), (String) bundleConfig.getValue()));
               }
            }
         }

         String extraInfo = JsonBuilder.buildJson(String.valueOf(this.taskInfo.entry.getId()), this.taskInfo.entry.getTitle(), this.taskInfo.entry.isInteractive(), String.valueOf(this.taskInfo.entry.getType()));
         SettingsProvider configStore = ConfigReader.getConfigStore(this.taskInfo.entry);
         int i = this.taskInfo.entry.getConnectionMode();
         // Forced entries and entries whose status is pending override the entry's own connection
         // mode with 4.
         if (this.taskInfo.entry.isForced() || DownloadHelper.isStatusPending(this.taskInfo.entry)) {
            i = 4;
         }

         String savePath = this.resolveSavePath(configStore);
         // Computes the download id from the URL and the resolved save path, so the same URL saved
         // to another directory maps to a different record.
         int id = com.ss.android.socialbase.downloader.downloader.DownloadManager.getConfigValue(this.taskInfo.entry.getDownloadUrl(), savePath);
         DownloadInfo downloadInfo = com.ss.android.socialbase.downloader.downloader.DownloadManager2.getInstance(AdConfig.getContext()).getTaskInfo(id);
         // For entry type 3, an existing record is marked for redownload and its files are
         // deleted, so the task starts again from scratch. dispatchMessage clears the mark later.
         if (downloadInfo != null && 3 == this.taskInfo.entry.getType()) {
            downloadInfo.setRedownload(true);
            DownloadUtils2.deleteDownloadFiles(downloadInfo);
         }

         com.ss.android.socialbase.appdownloader.AppDownloadConfig bundleConfig2 = new com.ss.android.socialbase.appdownloader.AppDownloadConfig(context, this.taskInfo.entry.getDownloadUrl())
               .setPackageName(this.taskInfo.entry.getPackageName())
               .setAppId(this.taskInfo.entry.getAppId())
               .setExtraInfo(extraInfo)
               .setInterceptors(headers)
               .setAutoRetry(this.taskInfo.entry.isAutoRetry())
               .setChannel(this.taskInfo.entry.getChannel())
               .setSilentMode(this.taskInfo.entry.isSilent())
               .setChannel(savePath)
               .setMimeType(this.taskInfo.entry.getMimeType())
               .setDescription(this.taskInfo.entry.getDescription())
               .setAppId(this.taskInfo.entry.getSourceId())
               .setListener(downloadListener)
               .setShowDialog(this.taskInfo.entry.isShowDialog() || configStore.getInt(decodeText("").intern(), 0) == 1)
               .setAutoRetry(this.taskInfo.entry.isAutoRetry())
               .setCancelable(this.taskInfo.entry.isCancelable())
               .setTitle(this.taskInfo.entry.getTitle())
               .setProgressInterval(1000)
               .setMaxCount(100)
               .setExtraJson(ConfigReader.extractConfigJson(this.taskInfo.entry))
               .setNotify(true)
               .setKeepAlive(true)
               .setRetryCount(configStore.getInt(decodeText("").intern(), 5))
               .setThreadCount(configStore.getInt(decodeText("").intern(), 0))
               .setKeepAlive(true)
               .setResumeEnabled(configStore.getInt(decodeText("").intern(), 1) == 1)
               .setAutoInstall(configStore.getInt(decodeText("").intern(), 0) == 1)
               .setHighPriority(configStore.getInt(decodeText("").intern(), 1) == 1)
               .setInteractive(configStore.getInt(decodeText("").intern(), 0) == 1)
               .setUrl(configStore.getStringOrEmpty(decodeText("").intern()))
               .setSkipPermission(configStore.getInt(decodeText("").intern(), 0) == 1)
               .setDownloaderListener(SpeedPolicyFactory.parseDownloadPolicy(this.taskInfo.entry.getDownloadUrl(), this.taskInfo.entry.getExtraJson()))
               .setDownloader(SpeedPolicyFactory.parseThreadPolicy(this.taskInfo.entry.getExtraJson()))
               .setTimeout(i);
         // Falls back to a default user agent from settings when the entry gives none or gives an
         // empty one.
         if (!TextUtils.isEmpty(this.taskInfo.entry.getUserAgent())) {
            bundleConfig2.setUserAgent(this.taskInfo.entry.getUserAgent());
         } else {
            bundleConfig2.setUserAgent(decodeText("").intern());
         }

         CleanupTask cleanupTask = null;
         // Attaches a CleanupTask only when the settings flag is 1. It first gets the precomputed
         // id and is updated with the queued id below, because enqueueDownload may assign a
         // different one.
         if (configStore.getInt(decodeText("").intern(), 0) == 1) {
            cleanupTask = new CleanupTask();
            cleanupTask.setDownloadId(id);
            bundleConfig2.setQuotaChecker(cleanupTask);
         }

         id = DownloadHelper.enqueueDownload(this.taskInfo.entry, this.canStart(), bundleConfig2);
         if (cleanupTask != null) {
            cleanupTask.setDownloadId(id);
         }

         return id;
      }
   }

   /**
    * Picks a save path in this order: the entry's own path; then the existing record's path for
    * the same URL if it can be used; then a directory from the settings strategy. An existing path
    * can be used if storage permission is granted, or if it lies under the data directory or the
    * app's external downloads directory.
    */
   private String resolveSavePath(SettingsProvider configStore) {
      if(!TextUtils.isEmpty(taskInfo.entry.getSavePath())) {
         return taskInfo.entry.getSavePath();
      } else {
         Context context = AdConfig.getContext();
         DownloadInfo info = com.ss.android.socialbase.appdownloader.AppDownloadManager.getInstance().getDownloadInfo(context, taskInfo.entry.getDownloadUrl());
         boolean hasWriteStorage = com.umeng.umzid.pro.PermissionRequester.checkPermission(decodeText("").intern());
         if(info != null && !TextUtils.isEmpty(info.getSavePath())) {
            String path = info.getSavePath();
            if(hasWriteStorage) {
               return path;
            }

            // Paths under the data directory are kept even without storage permission.
            if(path.startsWith(Environment.getDataDirectory().getAbsolutePath())) {
               return path;
            }

            // getExternalFilesDir can return null, for example when external storage is not
            // mounted, so the prefix check is skipped in that case.
            try {
               File externalDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
               if(externalDir != null && path.startsWith(externalDir.getAbsolutePath())) {
                  return path;
               }
            } catch (Exception ex) {
               ex.printStackTrace();
            }

            // None of the checks accepted the old path, so the stored task data for that download
            // is cleared before a new directory is chosen.
            com.ss.android.socialbase.downloader.downloader.DownloadManager2.getInstance(com.ss.android.socialbase.downloader.downloader.DownloadManager.getAppContext()).clearTaskData(info.getId());
         }

         JSONObject eventJson = new JSONObject();

         try {
            // Records permission state as 1 when storage permission is granted and 2 when it is
            // not, then sends it with the snapshot event.
            eventJson.putOpt(decodeText("").intern(), hasWriteStorage?1:2);
         } catch (JSONException e1) {
            e1.printStackTrace();
         }

         DownloadEventReporter.getInstance().reportSnapshotEventWithExtra(decodeText("").intern(), eventJson, this.taskInfo);

         String path = null;
         // If getDownloadDir throws, the default stays null, and a strategy that does not replace
         // it returns null.
         try {
            path = com.ss.android.socialbase.appdownloader.InstallHelper.getDownloadDir();
         } catch (Exception ignored) {
         }

         // 3, or 1 without permission: external downloads dir; 4, or 2 without permission: internal files dir
         int strategy = ConfigReader.readFlagFromStore(configStore);
         // Strategy 0 and any value outside 1 to 4 keep the default directory. Strategy 2 with
         // permission also keeps it, because its branch only acts when permission is missing.
         if(strategy != 0) {
            switch (strategy) {
               case 1:
                  if (hasWriteStorage) {
                     return path;
                  }
                  // falls through
               case 3:
                  File dir1 = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                  if (dir1 != null) {
                     // mkdirs can fail without throwing, so exists() is checked again. If the
                     // directory still does not exist, path keeps the default value.
                     if (!dir1.exists()) {
                        dir1.mkdirs();
                     }

                     if (dir1.exists()) {
                        path = dir1.getAbsolutePath();
                     }
                  }
                  break;
               case 2:
                  if (!hasWriteStorage) {
                     File dir2 = context.getFilesDir();
                     if (!dir2.exists()) {
                        dir2.mkdirs();
                     }

                     if (dir2.exists()) {
                        path = dir2.getAbsolutePath();
                     }
                  }
                  break;
               case 4:
                  File dir4 = context.getFilesDir();
                  if (!dir4.exists()) {
                     dir4.mkdirs();
                  }

                  if (dir4.exists()) {
                     path = dir4.getAbsolutePath();
                  }
            }
         }

         return path;
      }
   }

   /**
    * Because && binds tighter than ||, this is true at battery level 3 for any mode, or at level 2
    * only when mode is 2. For example, level 2 with mode 1 gives false.
    */
   private boolean matchesMode(int mode) {
      return this.taskInfo.state.getBatteryLevel() == 2 && mode == 2 || this.taskInfo.state.getBatteryLevel() == 3;
   }

   /**
    * Only a non-interactive request at battery level 1 yields true.
    */
   boolean isNonInteractive(boolean interactive) {
      return !interactive && this.taskInfo.state.getBatteryLevel() == 1;
   }

   /**
    * True when the download succeeded but the entry is not ready, or when the entry is ready and
    * the activity index is a starting status.
    */
   boolean needsInstall(DownloadInfo downloadInfo) {
      return this.shouldRetry(downloadInfo) || this.isAutoInstallable();
   }

   /**
    * When permission is already granted, onGranted runs right away on the calling thread.
    * Otherwise the request's onComplete maps to onGranted and onResult maps to onDenied with the
    * reason. A null callback is ignored in every branch.
    */
   private void checkStoragePermission(final PathCallback callback) {
      if (com.umeng.umzid.pro.PermissionRequester.checkPermission(decodeText("").intern())) {
         if (callback != null) {
            callback.onGranted();
         }

      } else {
         com.umeng.umzid.pro.PermissionRequester.requestPermissions(new String[]{decodeText("")
         .intern()}, new com.umeng.umzid.pro.PermissionRequester.Callback() {
            @Override
            public void onComplete() {
               if (callback != null) {
                  callback.onGranted();
               }

            }

            @Override
            public void onResult(String reason) {
               if (callback != null) {
                  callback.onDenied(reason);
               }

            }

            private static String decodeText(String str) {
               StringBuilder sb = new StringBuilder();
               char[] charArray = str.toCharArray();
               for (int i = 0; i < charArray.length; i++) {
                  switch (i % 4) {
                     case 0:
                        sb.append((char) (charArray[i] ^ 0x34c9f));
                        break;
                     case 1:
                        sb.append((char) (charArray[i] ^ 0x581e1cbc));
                        break;
                     case 2:
                        sb.append((char) (charArray[i] ^ 0x1dcd28a3));
                        break;
                     default:
                        sb.append((char) (~charArray[i]));
                        break;
                  }
               }
               return sb.toString();
            }
         });
      }
   }

   /**
    * For a ready entry, it cancels the notification for the stored session's source type, if a
    * session exists, and hands the record to processRequest.
    */
   boolean tryInstall(Context context, int eventType, boolean fromSkip) {
      if (PackageUtils.isDownloadReady(this.taskInfo.entry)) {
         SessionInfo2 info = RecordCache.getInstance().getMessage(this.taskInfo.id);
         if (info != null) {
            com.ss.android.socialbase.downloader.notification.DownloadNotificationManager.getInstance().removeAndCancel(info.getSourceType());
         }

         return DownloadTaskHandler.processRequest(this.taskInfo);
      } else {
         // For an entry that is not ready, the result is false when the mode does not match, the
         // title is empty, or the setting reads 1; in any other case the answer comes from
         // handleRetry with this eventType.
         return !this.matchesMode(eventType) || TextUtils.isEmpty(this.taskInfo.entry.getTitle()) || AdConfig.getSettings().optInt(decodeText("").intern()) == 1 ? false : DownloadTaskHandler.handleRetry(this.taskInfo, eventType);
      }
   }

   void requestStoragePermission(final PathCallback callback) {
      // A save path under the data directory needs no storage permission, so the callback is
      // granted right away. The callback must be non-null here because it is called directly.
      if (!TextUtils.isEmpty(this.taskInfo.entry.getSavePath()) && this.taskInfo.entry.getSavePath().startsWith(Environment.getDataDirectory().getAbsolutePath())) {
         callback.onGranted();
      } else {
         // On denial, it shows a toast, reports status 1 for this task and then passes the reason
         // on. A grant is passed straight through.
         this.checkStoragePermission(new PathCallback() {
            @Override
            public void onDenied(String reason) {
               AdConfig.getDialogFactory().showToast(1, AdConfig.getContext(), taskInfo.entry, decodeText("").intern(), null, 1);
               DownloadEventReporter.getInstance().reportStatus(taskId, 1);
               callback.onDenied(reason);
            }

            @Override
            public void onGranted() {
               callback.onGranted();
            }

            private static String decodeText(String str) {
               StringBuilder sb = new StringBuilder();
               char[] charArray = str.toCharArray();
               for (int i = 0; i < charArray.length; i++) {
                  switch (i % 4) {
                     case 0:
                        sb.append((char) (charArray[i] ^ 0x395ce));
                        break;
                     case 1:
                        sb.append((char) (charArray[i] ^ 0x58397da9));
                        break;
                     case 2:
                        sb.append((char) (charArray[i] ^ 0xdb101b0c));
                        break;
                     default:
                        sb.append((char) (~charArray[i]));
                        break;
                  }
               }
               return sb.toString();
            }
         });
      }
   }

   /**
    * True only for a succeeded download (-3) whose entry is not yet ready.
    */
   private boolean shouldRetry(DownloadInfo info) {
      return this.isPendingInstall(info) && !PackageUtils.isDownloadReady(this.taskInfo.entry);
   }

   private boolean isPendingInstall(DownloadInfo info) {
      return info != null && info.getStatus() == -3;
   }

   /**
    * isSkippedInstall uses the same readiness check with the opposite activity-index condition, so
    * for a ready entry exactly one of the two is true.
    */
   private boolean isAutoInstallable() {
      return PackageUtils.isDownloadReady(this.taskInfo.entry) && DownloadHelper.isStartingStatus(this.taskInfo.state.getActivityIndex());
   }

   // Handles status messages posted by StatusForwarder (what == 3, arg1 = status).
   void dispatchMessage(Message message, Snapshot snapshot, Map<Integer, Object> map) {
      // Ignores messages other than what 3. arg1 1 and 6 skip the start report. Only arg1 2
      // reports the download start, and it notifies DownloadTaskManager once for a redownload
      // because it then clears the redownload mark.
      if (message != null && message.what == 3) {
         DownloadInfo downloadInfo = (DownloadInfo)message.obj;
         if (message.arg1 != 1 && message.arg1 != 6) {
            if (message.arg1 == 2) {
               if (downloadInfo.isRedownload()) {
                  DownloadTaskManager.getInstance().notifyDownloadStart(this.taskInfo.entry, this.taskInfo.state, this.taskInfo.config);
                  downloadInfo.setRedownload(false);
               }

               DownloadEventReporter.getInstance().reportDownloadStart(downloadInfo);
            }
         }

         // Copies the info into the shared snapshot before any listener sees it. state is the
         // status mapped by mapStatusCode, not the raw status.
         snapshot.copyFrom(downloadInfo);
         int progress = 0;
         int state = com.ss.android.socialbase.appdownloader.InstallHelper.mapStatusCode(downloadInfo.getStatus());
         long totalBytes = downloadInfo.getTotalBytes();
         // The percentage is computed in long arithmetic with the multiply before the divide; for
         // example, 512 of 2048 bytes gives 25. An unknown total leaves progress at 0, and the
         // pending callback fires only once a total is known.
         if (totalBytes > 0L) {
            progress = (int)(downloadInfo.getDownloadedBytes() * 100L / totalBytes);
            if (this.callback != null) {
               this.callback.onDownloadResult(downloadInfo);
               this.callback = null;
            }
         }

         Iterator listenerIterator = getListeners(map).iterator();

         while(listenerIterator.hasNext()) {
            DownloadParams params = (DownloadParams)listenerIterator.next();
            Iterator actionIterator;
            DownloadActionListener listener;
            switch (state) {
               case 1:
                  // Raw status 11 is sent to the action listeners instead of progress. This inner
                  // loop runs once for every DownloadParams listener, so each action listener gets
                  // one onAction call per DownloadParams in the map.
                  if (downloadInfo.getStatus() != 11) {
                     params.onProgress(snapshot, progress);
                  } else {
                     actionIterator = getStatusListeners(map).iterator();

                     while(actionIterator.hasNext()) {
                        listener = (DownloadActionListener)actionIterator.next();
                        listener.onAction(downloadInfo);
                     }
                  }
                  break;
               case 2:
                  params.onPaused(snapshot, progress);
                  break;
               case 3:
                  // For the finished state, cancel, failure and success each map to their own
                  // callback. Success is reported as completed only when the entry is ready, and
                  // as waiting otherwise; other raw statuses in this state get no callback.
                  if (downloadInfo.getStatus() == -4) {
                     params.onCancelled();
                  } else if (downloadInfo.getStatus() == -1) {
                     params.onFailed(snapshot);
                  } else if (downloadInfo.getStatus() == -3) {
                     if (PackageUtils.isDownloadReady(this.taskInfo.entry)) {
                        params.onCompleted(snapshot);
                     } else {
                        params.onWaiting(snapshot);
                     }
                  }
            }
         }

      }
   }

   private void scheduleDelayedMessage() {
      // Message.obtain takes a pooled Message. what 1 is the only code that onMessage handles.
      Message message = Message.obtain();
      message.what = 1;
      this.handler.sendMessageDelayed(message, 1200L);
   }

   @Override
   public void onMessage(Message message) {
      // Sends the snapshot event only when a condition checker is set and allows it; any other
      // message code is ignored.
      if (message.what == 1) {
         ConditionChecker conditionChecker = AdConfig.getConditionChecker();
         if (conditionChecker != null && conditionChecker.isAllowed()) {
            DownloadEventReporter.getInstance().reportSnapshotEvent(decodeText("").intern(), this.taskInfo);
         }
      }

   }

   void notifyListeners(DownloadInfo downloadInfo, Snapshot snapshot, List<DownloadParams> listeners) {
      // An empty list does nothing. A missing info or snapshot sends onCancelled to every
      // listener.
      if (!listeners.isEmpty()) {
         if (downloadInfo != null && snapshot != null) {
            int progress = 0;

            try {
               if (downloadInfo.getTotalBytes() > 0L) {
                  progress = (int) (downloadInfo.getDownloadedBytes() * 100L / downloadInfo.getTotalBytes());
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

            // Clamps a negative percentage to 0. If getTotalBytes or getDownloadedBytes throws,
            // progress also stays at 0.
            if (progress < 0) {
               progress = 0;
            }

            snapshot.copyFrom(downloadInfo);
            Iterator listener = listeners.iterator();

            while (listener.hasNext()) {
               DownloadParams downloadParams = (DownloadParams) listener.next();
               switch (downloadInfo.getStatus()) {
                  // Cancel (-4) and status 0 count as completed for a ready entry, and the
                  // snapshot status is rewritten to -3 so listeners see success. Because the
                  // snapshot is shared, the rewrite stays for the rest of the loop.
                  case -4:
                  case 0:
                     if (PackageUtils.isDownloadReady(this.taskInfo.entry)) {
                        snapshot.status = -3;
                        downloadParams.onCompleted(snapshot);
                     } else {
                        downloadParams.onCancelled();
                     }
                     break;
                  case -3:
                     if (PackageUtils.isDownloadReady(this.taskInfo.entry)) {
                        downloadParams.onCompleted(snapshot);
                     } else {
                        downloadParams.onWaiting(snapshot);
                     }
                     break;
                  case -2:
                     downloadParams.onPaused(snapshot, progress);
                     break;
                  case -1:
                     downloadParams.onFailed(snapshot);
                     break;
                  case 1:
                  case 2:
                  case 3:
                  case 4:
                  case 5:
                  case 7:
                  case 8:
                     downloadParams.onProgress(snapshot, progress);
                     break;
                  // Status 11 calls onAction on listeners that also implement
                  // DownloadActionListener; the other listeners get a progress update.
                  case 11:
                     if (downloadParams instanceof DownloadActionListener) {
                        ((DownloadActionListener) downloadParams).onAction(downloadInfo);
                     } else {
                        downloadParams.onProgress(snapshot, progress);
                     }
                     break;
                  default:
                     break;
               }
            }
         } else {
            Iterator iterator = listeners.iterator();

            while (iterator.hasNext()) {
               ((DownloadParams) iterator.next()).onCancelled();
            }
         }
      }

   }

   /**
    * Collects map values that are DownloadParams, or soft references whose referent is still a
    * DownloadParams; cleared references are skipped. A null or empty map gives a new empty list.
    */
   public static List<DownloadParams> getListeners(Map<Integer, Object> listenerMap) {
      List<DownloadParams> listeners = new ArrayList();
      if (listenerMap != null && !listenerMap.isEmpty()) {
         Iterator iterator = listenerMap.values().iterator();

         while(true) {
            while(iterator.hasNext()) {
               Object obj = iterator.next();
               if (obj instanceof DownloadParams) {
                  listeners.add((DownloadParams)obj);
               } else if (obj instanceof SoftReference && ((SoftReference)obj).get() instanceof DownloadParams) {
                  listeners.add((DownloadParams)((SoftReference)obj).get());
               }
            }

            return listeners;
         }
      } else {
         return listeners;
      }
   }

   boolean isSkippedInstall() {
      return PackageUtils.isDownloadReady(this.taskInfo.entry) && !DownloadHelper.isStartingStatus(this.taskInfo.state.getActivityIndex());
   }

   /**
    * Works like getListeners but keeps DownloadActionListener values, whether held directly or
    * through a soft reference.
    */
   public static List<DownloadActionListener> getStatusListeners(Map<Integer, Object> listenerMap) {
      ArrayList listeners = new ArrayList();
      if (listenerMap != null && !listenerMap.isEmpty()) {
         Iterator iterator = listenerMap.values().iterator();

         while (iterator.hasNext()) {
            Object obj = iterator.next();
            if (obj instanceof DownloadActionListener) {
               listeners.add((DownloadActionListener) obj);
            } else if (obj instanceof SoftReference && ((SoftReference) obj).get() instanceof DownloadActionListener) {
               listeners.add((DownloadActionListener) ((SoftReference) obj).get());
            }
         }
      }

      return listeners;
   }

   /**
    * Returns 1 only when the install is skipped and the caller passes true, and 0 in every other
    * case.
    */
   public int getOptionalFlag(boolean skipInstall) {
      return this.isSkippedInstall() && skipInstall?1:0;
   }

   /**
    * Turns downloader callbacks into what 3 messages on the given handler, with the DownloadInfo
    * in obj and a status code in arg1. The codes are start 1, progress 2, ready 4, paused -2,
    * success -3, failure -1, cancel -4 and removed 11, and dispatchMessage reads these codes.
    */
   static class StatusForwarder extends LoggingDownloadListener {
      private WeakHandler handler;

      StatusForwarder(WeakHandler handler) {
         this.handler = handler;
      }

      @Override
      public void onReady(DownloadInfo downloadInfo) {
         this.postToHandler(downloadInfo, 4);
      }

      @Override
      public void onPaused(DownloadInfo downloadInfo) {
         this.postToHandler(downloadInfo, -2);
      }

      /**
       * Sends immediately rather than delayed, so the handler's looper processes callbacks in the
       * order the downloader raises them.
       */
      private void postToHandler(DownloadInfo obj, int status) {
         Message message = Message.obtain();
         message.what = 3;
         message.obj = obj;
         message.arg1 = status;
         this.handler.sendMessage(message);
      }

      @Override
      public void onSuccess(DownloadInfo downloadInfo) {
         this.postToHandler(downloadInfo, -3);
      }

      @Override
      public void onStart(DownloadInfo downloadInfo) {
         this.postToHandler(downloadInfo, 1);
      }

      @Override
      public void onRemoved(DownloadInfo downloadInfo) {
         this.postToHandler(downloadInfo, 11);
      }

      @Override
      public void onProgress(DownloadInfo downloadInfo) {
         this.postToHandler(downloadInfo, 2);
      }

      @Override
      public void onFailure(DownloadInfo downloadInfo, DownloadException e) {
         this.postToHandler(downloadInfo, -1);
      }

      @Override
      public void onCanceled(DownloadInfo downloadInfo) {
         this.postToHandler(downloadInfo, -4);
      }

      private static String decodeText(String str) {
         StringBuilder sb = new StringBuilder();
         char[] charArray = str.toCharArray();
         for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
               case 0:
                  sb.append((char) (charArray[i] ^ 0x2c407));
                  break;
               case 1:
                  sb.append((char) (charArray[i] ^ 0x56c9a328));
                  break;
               case 2:
                  sb.append((char) (charArray[i] ^ 0xdf104b5c));
                  break;
               default:
                  sb.append((char) (~charArray[i]));
                  break;
            }
         }
         return sb.toString();
      }
   }

   /**
    * The one callback that receives a download's result.
    */
   public interface TaskCallback {
      private static String decodeText(String str) {
         StringBuilder sb = new StringBuilder();
         char[] charArray = str.toCharArray();
         for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
               case 0:
                  sb.append((char) (charArray[i] ^ 0x35079));
                  break;
               case 1:
                  sb.append((char) (charArray[i] ^ 0x581e90e3));
                  break;
               case 2:
                  sb.append((char) (charArray[i] ^ 0x1df76445));
                  break;
               default:
                  sb.append((char) (~charArray[i]));
                  break;
            }
         }
         return sb.toString();
      }

      void onDownloadResult(DownloadInfo downloadInfo);
   }
}
