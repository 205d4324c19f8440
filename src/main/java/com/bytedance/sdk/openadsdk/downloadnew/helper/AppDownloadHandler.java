/*
 * Runs one ad's app download through the shared downloader that AdDownloadManager returns. The
 * constructor builds a download model, a tracker and an event config from the ad, then calls init.
 * init registers the handler with the downloader: with preload on it asks the app config to show
 * the existing entry, otherwise it starts a download keyed by this object's hash code. download()
 * either shows a confirmation dialog, whose confirm button starts the download, or starts it at
 * once. release() unregisters by URL and hash code and drops the context. Many controller methods
 * are empty or return false.
 */
package com.bytedance.sdk.openadsdk.downloadnew.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.core.AppContext2;
import com.bytedance.sdk.openadsdk.core.SdkConfig;
import com.bytedance.sdk.openadsdk.core.config.AdConfigManager;
import com.bytedance.sdk.openadsdk.core.data.AdInfo;
import com.bytedance.sdk.openadsdk.core.data.ImageInfo;
import com.bytedance.sdk.openadsdk.downloadnew.core.DownloadController;
import com.bytedance.sdk.openadsdk.downloadnew.helper.model.RequestBuilders;
import com.bytedance.sdk.openadsdk.utils.DownloadDialogHelper;
import com.umeng.download.pro.ActionCallback;
import com.umeng.download.pro.DownloadCallback;
import com.umeng.download.pro.DownloadError;
import com.umeng.download.pro.MutableDownloadError;

import java.lang.ref.WeakReference;

public class AppDownloadHandler implements DownloadController {

   private final AdInfo adInfo;
   /**
    * Held weakly so the handler does not keep an Activity alive; getContext falls back to the
    * application context once this is cleared or set to null by release.
    */
   private WeakReference<Context> contextRef;
   private String logExtra;
   private DownloadError downloadModel;
   private ActionCallback downloadConfig;
   private String downloadUrl;
   private DownloadCallback downloadTracker;

   public AppDownloadHandler(Context context, String downloadUrl, AdInfo adInfo, String logExtra) {
      this.contextRef = new WeakReference(context);
      this.adInfo = adInfo;
      this.logExtra = logExtra;
      this.downloadUrl = downloadUrl;
      // The model must exist before init runs, because sendDownloadEvent reads its id and log
      // extra; buildModel is protected so a subclass can supply its own model.
      this.downloadModel = this.buildModel(downloadUrl, logExtra, adInfo).build();
      this.downloadTracker = RequestBuilders.buildController(this.adInfo).build();
      this.downloadConfig = RequestBuilders.buildEventConfig(this.adInfo, this.logExtra).build();
      // Called last, once the model, tracker and config are all built, since both registration
      // paths read them.
      this.init();
   }

   /**
    * With a null ad nothing happens, so no dialog is shown and no download starts. The dialog gets
    * the ad id, the app name, a title from DownloadTitles and the cover URL, which stays empty
    * when the ad has no cover.
    */
   private void startDownloadFlow(AdInfo adInfo) {
      if(adInfo != null) {
         String appName = adInfo.getAppName();
         String title = DownloadTitles.getDownloadTitle(adInfo);
         ImageInfo cover = adInfo.getCover();
         String iconUrl = "";
         if(cover != null) {
            iconUrl = cover.getUrl();
         }

         boolean isSourceType4;
         // Whether the source type equals 4 is passed through unchanged as the dialog's last
         // argument.
         if(adInfo.getSourceType() == 4) {
            isSourceType4 = true;
         } else {
            isSourceType4 = false;
         }

         // Only confirming starts the download; dismissing or cancelling leaves nothing started.
         DownloadDialogHelper.showDownloadDialog(adInfo.getAdId(), appName, new DownloadDialogHelper.DialogCallback() {
            @Override
            public void onDismiss() {
            }

            @Override
            public void onConfirm() {
               AppDownloadHandler.this.startDownload();
            }

            @Override
            public void onCancel() {
            }
         }, title, iconUrl, isSourceType4);
      }

   }

   /**
    * Synchronized on the handler, the same lock unregisterDownload takes, so registration and
    * release cannot interleave. The hash code passed here is the key that releaseTask later uses
    * to drop this registration.
    */
   private synchronized void sendDownloadEvent() {
      if(this.isAppDownloadEnabled()) {
         AdDownloadManager.getDownloader().getAppConfig().showExisting(this.getContext(), this.downloadModel.getId(), this.downloadModel.getLogExtra(), null, this.hashCode());
      } else {
         AdDownloadManager.getDownloader().startDownload(this.getContext(), this.hashCode(), null, this.downloadModel);
      }

   }

   private void startDownload() {
      TTCustomController customController = SdkConfig.getInstance().getCustomController();
      // The check is skipped when no custom controller is set. A null download path passes, and
      // any exception in the check is swallowed so the download goes ahead. Example: with a data
      // directory of /data, a path of /sdcard/dl makes startDownload return without starting
      // anything.
      if(customController != null && !customController.isCanUseWriteExternal()) {
         // without external write access, only a path inside the data directory is allowed
         try {
            String downloadPath = AdDownloadManager.downloadPath;
            String dataDirectory = Environment.getDataDirectory().getAbsolutePath();
            if(downloadPath != null && !downloadPath.startsWith(dataDirectory)) {
               return;
            }
         } catch (Throwable ignored) {
         }
      }

      // Preload on routes through the app config's dialog, with the model, config and tracker;
      // otherwise startTask is called directly with the URL, the model id, the constant 2, the
      // config and the tracker.
      if(this.isAppDownloadEnabled()) {
         AdDownloadManager.getDownloader().getAppConfig().showDeepLinkDialog(this.getContext(), null, true, this.downloadModel, this.downloadConfig, this.downloadTracker, null, this.hashCode());
      } else {
         AdDownloadManager.getDownloader().startTask(this.downloadUrl, this.downloadModel.getId(), 2, this.downloadConfig, this.downloadTracker);
      }

   }

   private Context getContext() {
      // Both a cleared reference and a null reference after release lead to the application
      // context.
      return (this.contextRef != null && this.contextRef.get() != null?(Context)this.contextRef.get():AppContext2.getContext());
   }

   @Override
   public void resume() {
   }

   private synchronized void unregisterDownload() {
      AdDownloadManager.getDownloader().releaseTask(this.downloadUrl, this.hashCode());
   }

   /**
    * A missing config manager counts as preload off, which sends registration and starts down the
    * direct downloader paths.
    */
   private boolean isAppDownloadEnabled() {
      AdConfigManager configManager = AppContext2.getAdConfigManager();
      return (configManager != null?configManager.isPreloadOn():false);
   }

   @Override
   public void registerInjected(View view) {
   }

   @Override
   public boolean tryInstall(boolean flag) {
      return false;
   }

   @Override
   public void setDownloadListener(TTAppDownloadListener listener) {
   }

   @Override
   public void addDownloadListener(TTAppDownloadListener listener, boolean flag) {
   }

   @Override
   public boolean isDownloading() {
      return false;
   }

   @Override
   public boolean isPaused() {
      return false;
   }

   @Override
   public boolean isCompleted() {
      return false;
   }

   @Override
   public void registerListener(int type, DownloadController.Listener listener) {
   }

   @Override
   public void downloadNow() {
      // A zero delay is passed, and startDownloadDelayed only marks the task for this URL with the
      // flag true.
      this.startDownloadDelayed(0L);
   }

   @Override
   public void setActivity(Activity activity) {
   }

   @Override
   public boolean tryOpen(boolean flag) {
      return false;
   }

   @Override
   public void refresh() {
      // Registers again in the same way as init, choosing the path from the current preload
      // setting.
      this.sendDownloadEvent();
   }

   @Override
   public void init() {
      this.sendDownloadEvent();
   }

   /** The ad's download model, here for the download URL that the controller is given. */
   protected MutableDownloadError.Builder buildModel(String url, String tag, AdInfo adInfo) {
      return RequestBuilders.buildModel(url, tag, adInfo, null);
   }

   // a missing ad or a non-zero settings rank goes through the confirmation dialog
   private boolean isDownloadable(AdInfo adInfo) {
      return adInfo == null || adInfo.getSettingsRank() != 0;
   }

   @Override
   public void download() {
      // A null ad makes isDownloadable true, and startDownloadFlow then returns at once, so
      // download() with no ad does nothing.
      if(this.isDownloadable(this.adInfo)) {
         this.startDownloadFlow(this.adInfo);
      } else {
         this.startDownload();
      }

   }

   @Override
   public void release() {
      // Unregisters before clearing the context; after this, getContext returns the application
      // context.
      this.unregisterDownload();
      if(this.contextRef != null) {
         this.contextRef.clear();
         this.contextRef = null;
      }

   }

   public void startDownloadDelayed(long delay) {
      AdDownloadManager.getDownloader().setTaskFlag(this.downloadUrl, true);
   }

   @Override
   public void pause() {
   }

   /**
    * Each character is XORed with a key chosen by its index mod 4, and the cast keeps the low 16
    * bits. Because XOR undoes itself, applying this twice gives back the input.
    */
   private static String decrypt(String x) {
      char[] _d_chars = x.toCharArray();
      StringBuilder _d_builder = new StringBuilder();
      for (int _d_i = 0;
           _d_i < _d_chars.length;
           _d_i++) {
         int _d_magicKey = 0;
         switch (_d_i % 4) {
            case 0:
               _d_magicKey = 0x590aa;
               break;
            case 1:
               _d_magicKey = 0x5a1894c9;
               break;
            case 2:
               _d_magicKey = 0xd3e4f6c2;
               break;
            default:
               // xor with all ones inverts the char
               _d_magicKey = 0xFFFF;
               break;
         }
         _d_builder.append((char) (_d_chars[_d_i] ^ _d_magicKey));
      }
      return _d_builder.toString();
   }
}
