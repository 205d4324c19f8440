/*
 * Wraps one loaded express ad in a NativeExpressView, created by the overridable createExpressView
 * during construction and then wired up by setupExpressView. An EmptyView child of that view
 * reports when the ad is shown and drives the download controller through focus, attach and detach
 * changes. showInteractionExpressAd puts the view in an AdDialog, whose click listeners are bound
 * only once the dialog has built its views. Download callbacks go to the app's listener and are
 * also reported to DownloadStatusReporter as a status code plus percent.
 */
package com.bytedance.sdk.openadsdk.core.backup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.activity.base.TTDelegateActivity;
import com.bytedance.sdk.openadsdk.cache2.EventReporter;
import com.bytedance.sdk.openadsdk.core.AdDialog;
import com.bytedance.sdk.openadsdk.core.EmptyView;
import com.bytedance.sdk.openadsdk.core.click.BaseClickHandler;
import com.bytedance.sdk.openadsdk.core.data.AdInfo;
import com.bytedance.sdk.openadsdk.core.nativeexpress.BaseExpressAd;
import com.bytedance.sdk.openadsdk.core.nativeexpress.BackupListener;
import com.bytedance.sdk.openadsdk.core.nativeexpress.ExpressClickCreativeListener;
import com.bytedance.sdk.openadsdk.core.nativeexpress.ExpressClickListener;
import com.bytedance.sdk.openadsdk.core.nativeexpress.NativeExpressView;
import com.bytedance.sdk.openadsdk.download.status.DownloadStatusReporter;
import com.bytedance.sdk.openadsdk.downloadnew.DownloadUtils;
import com.bytedance.sdk.openadsdk.downloadnew.core.DownloadController;
import com.bytedance.sdk.openadsdk.dislike.DislikeController;
import com.bytedance.sdk.openadsdk.utils.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * func: 用于包装返回数据
 */
public class ExpressAdImpl extends BaseExpressAd {
  protected final Context context;
  protected NativeExpressView expressView;
  protected AdInfo adData;
  /**
   * Field initializers run before the constructor body, so this tag is already set when the
   * constructor passes it to createExpressView.
   */
  private String adTag = decodeString("").intern();
  /**
   * Created lazily by setupDislike and reused after that; the dialog's dislike button prefers it
   * over TTDelegateActivity.showDislike.
   */
  protected DislikeController dislikeDialog;
  
  /**
   * Stays null unless the ad's source type is 4, so every use checks for null first.
   */
  protected DownloadController downloadController;
  
  protected TTAppDownloadListener downloadListener;
  protected TTNativeExpressAd.AdInteractionListener adInteractionListener;
  protected TTNativeExpressAd.ExpressAdInteractionListener expressInteractionListener;
  /**
   * Built only when the express view asks for its backup layout; once built, it is given the
   * dialog each time showAdDialog runs.
   */
  BackupAdLayout backupView;
  
  @SuppressLint("ClickableViewAccessibility")
  private void setupExpressView(NativeExpressView expressView,
                                final AdInfo info) {
    
    // The parameter and the field refer to the same view that the constructor just created, and
    // the listener below reads the field.
    adData = info;
    this.expressView.setBackupListener(new BackupListener() {
      @Override
      public boolean showBackup(NativeExpressView view, int statusCode) {
        try {
          ExpressAdImpl.this.expressView.prepareBackup();
          ExpressAdImpl.this.backupView = new BackupAdLayout(view.getContext());
          ExpressAdImpl.this.backupView.setup(ExpressAdImpl.this.adData, ExpressAdImpl.this.expressView, downloadController);
          return true;
        }catch (Exception e){
          return false;
        }
      }

    });
    
    // Created before the EmptyView is looked up so it can be anchored to it and bound to its
    // attach and detach events.
    downloadController =
        createDownloadController(info);
    if (downloadController != null) {
      downloadController.resume();
      // The controller receives an Activity only when the view's context is one, for example when
      // it was inflated with an Activity context rather than the application context.
      if (expressView.getContext() != null && expressView.getContext() instanceof Activity) {
        downloadController.setActivity((Activity) expressView.getContext());
      }
    }
    EventReporter.ignoreAdModel(info);
    EmptyView emptyView = findEmptyView(expressView);
    // Reuses an EmptyView already added to the view so that repeated setup does not stack a second
    // visibility tracker.
    if (emptyView == null) {
      emptyView = new EmptyView(context, expressView);
      expressView.addView(emptyView);
    }
    if (downloadController != null) {
      downloadController.setAnchorView(emptyView);
    }
    emptyView.setCallback(new EmptyView.Callback() {
      @Override
      public void onShow(View emptyView) {
        LogUtils.debug(decodeEmptyViewString("").intern(), decodeEmptyViewString("").intern());
        Map<String, Object> params = new HashMap<>();
        params.put(decodeEmptyViewString("").intern(), ExpressAdImpl.this.expressView.isUsingBackup() ? 1 : 0);
        EventReporter.reportAdEventWithParams(context, info, adTag, params);
        if (null != expressInteractionListener) {
          expressInteractionListener.onAdShow(emptyView, info.getSourceType());
        }
        hasShown.getAndSet(true);
        if (ExpressAdImpl.this.expressView != null) {
          ExpressAdImpl.this.expressView.handleAdShow();
          ExpressAdImpl.this.expressView.onVisible();
        }
      }
  
      @Override
      public void onFocusChanged(boolean result) {
        LogUtils.debug(decodeEmptyViewString("").intern(), decodeEmptyViewString("").intern()
            + result);
        if (null == downloadController) {
          return;
        }
        if (result) {
          if (downloadController != null) {
            downloadController.resume();
          }
        } else {
          if (downloadController != null) {
            downloadController.pause();
          }
        }
      }
  
      @Override
      public void onAttached() {
        if (downloadController != null) {
          downloadController.bind();
        }
      }
  
      @Override
      public void onDetached() {
        if (downloadController != null) {
          downloadController.unbind();
        }
      }
    });
    bindDownloadListener(downloadController, expressView);
    // Turned on last so that a show can be reported only after the callbacks and the download
    // listener are in place.
    emptyView.setNeedCheckingShow(true);
  }
  
  private DownloadController createDownloadController(AdInfo info) {
    // Only source type 4 gets a download controller; every other type returns null.
    if (info.getSourceType() == 4) {
      return DownloadUtils.createDownloadController(context, info, adTag);
    }
    return null;
  }
  
  
  /**
   * Searches direct children only, in order, and returns the first EmptyView found or null.
   */
  private EmptyView findEmptyView(ViewGroup parent) {
    for (int i = 0; i < parent.getChildCount(); i++) {
      View child = parent.getChildAt(i);
      if (child instanceof EmptyView) {
        return (EmptyView) child;
      }
    }
    return null;
  }
  
  /**
   * Needs dislikeView to be set already, so it is called from onViewsCreated after the dialog has
   * supplied it.
   */
  private void bindClickListeners() {
    ExpressClickListener clickListener =
        new ExpressClickListener(context, adData, adTag, 3);
    
    clickListener.setExpressView(expressView);
    clickListener.setDislikeView(dislikeView);
    clickListener.setDownloadCore(downloadController);
    clickListener.setExpressAd(this);
    
    expressView.setClickListener(clickListener);
    
    ExpressClickCreativeListener creativeListener = new ExpressClickCreativeListener(context, adData, adTag, 3);
    creativeListener.setExpressView(expressView);
    creativeListener.setDislikeView(dislikeView);
    creativeListener.setExpressAd(this);
    creativeListener.setDownloadCore(downloadController);
    
    creativeListener.setClickListener(new BaseClickHandler.ClickListener() {
      
      @Override
      public void onItemClick(View v, int mAdType) {
        // Click types 2, 3 and 5 close the full-panel dialog; other types leave it open.
        if (mAdType == 2 || mAdType == 3 || mAdType == 5) {
          // 关闭全面板dialog
          dismissDialog();
        }
      }
    });
    expressView.setClickCreativeListener(creativeListener);
    
  }
  
  /**
   * Creates the view first, through a method a subclass may override, then sets it up; reversing
   * the order would make setupExpressView use a null view.
   */
  public ExpressAdImpl(Context context, AdInfo adInfo, AdSlot adSlot) {
    this.context = context;
    this.adData = adInfo;
    createExpressView(context, adInfo, adSlot, adTag);
    setupExpressView(expressView, adData);
  }
  
  @Override
  public int getInteractionType() {
    // Returns -1 when there is no ad data, otherwise the ad's source type.
    if (adData == null) {
      return -1;
    }
    return adData.getSourceType();
  }
  
  @Override
  public int getImageMode() {
    if (adData == null) {
      return -1;
    }
    return adData.getTemplateType();
  }
  
  @Override
  public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
    // A null activity or callback is ignored, leaving any existing dislike setup unchanged.
    if (callback == null || activity == null) {
      return;
    }
    setupDislike(activity, callback);
  }
  
  protected ImageView dislikeView;
  protected FrameLayout container;
  
  protected Dialog dialog;
  
  private void showAdDialog(Activity activity) {
    // The dialog is built once and reused, so its listeners and views are set up only the first
    // time.
    if (dialog == null) {
      dialog = new AdDialog(activity);
      dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface arg0) {
          // On dismiss the download controller is unbound before the app is told the ad was
          // dismissed.
          if (downloadController != null) {
            downloadController.unbind();
          }
          if (adInteractionListener != null) {
            adInteractionListener.onAdDismiss();
          }
        }
      });
      ((AdDialog) dialog).init(true, new AdDialog.DialogCallback() {
        @Override
        public void onCloseClick(View v) {
          dismissDialog();
          EventReporter.reportSimpleEvent(context, adData, decodeDialogString("").intern());
          LogUtils.debug(decodeDialogString("").intern(), decodeDialogString("").intern());
        }
        
        @Override
        public void onDislikeClick(View v) {
          if (null != dislikeDialog) {
            dislikeDialog.showDislikeDialog();
          } else {
            TTDelegateActivity.showDislike(adData);
          }
        }
        
        @Override
        public void onViewsCreated(ImageView iv, ImageView dislike, FrameLayout container) {
          dislikeView = dislike;
          ExpressAdImpl.this.container = container;
          // The express view fills the dialog's container, and click listeners are bound only now,
          // once the dislike view exists.
          container.addView(expressView, new FrameLayout.LayoutParams(
              FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
          bindClickListeners();
        }
      });
    }
    if (backupView != null) {
      backupView.setDialog(dialog);
    }
    // Calling this again while the dialog is showing does not show it a second time.
    if (!dialog.isShowing()) {
      dialog.show();
    }
  }
  
  private void dismissDialog() {
    if (dialog != null) {
      dialog.dismiss();
    }
  }
  
  @Override
  public void setDownloadListener(TTAppDownloadListener downloadListener) {
    this.downloadListener = downloadListener;
  }
  
  private void bindDownloadListener(DownloadController downloadController,
                                    NativeExpressView expressView) {
    // With no download controller, which happens for any source type other than 4, no listener is
    // installed.
    if (null == downloadController || expressView == null) {
      return;
    }
    // Falls back to an empty id when there is no ad data, and the value is captured once for all
    // the callbacks.
    final String adId = adData != null ? adData.getAdId() : "";
    downloadController.setDownloadListener(new TTAppDownloadListener() {
      @Override
      public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
        if (null != downloadListener) {
          downloadListener.onDownloadActive(totalBytes, currBytes, fileName, appName);
        }
        // Skips the report when the total size is unknown, which also avoids a division by zero;
        // the product is computed as a long, so 250 of 1000 bytes gives 25.
        if (totalBytes > 0) {
          int progress = (int) (currBytes * 100 / totalBytes);
          DownloadStatusReporter.update(adId, 3, progress);
        }
      }
      
      @Override
      public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
        if (null != downloadListener) {
          downloadListener.onDownloadPaused(totalBytes, currBytes, fileName, appName);
        }
        if (totalBytes > 0) {
          int progress = (int) (currBytes * 100 / totalBytes);
          DownloadStatusReporter.update(adId, 2, progress);
        }
      }
  
      @Override
      public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
        if (null != downloadListener) {
          downloadListener.onDownloadFailed(totalBytes, currBytes, fileName, appName);
        }
        if (totalBytes > 0) {
          int progress = (int) (currBytes * 100 / totalBytes);
          DownloadStatusReporter.update(adId, 4, progress);
        }
      }

      @Override
      public void onDownloadFinished(long totalBytes, String fileName, String appName) {
        if (null != downloadListener) {
          downloadListener.onDownloadFinished(totalBytes, fileName, appName);
        }
        // Finished, installed and idle report fixed progress values of 100, 100 and 0, with status
        // codes 5, 6 and 1; active, paused and failed use 3, 2 and 4.
        DownloadStatusReporter.update(adId, 5, 100);
      }
      
      @Override
      public void onInstalled(String fileName, String appName) {
        if (null != downloadListener) {
          downloadListener.onInstalled(fileName, appName);
        }
        DownloadStatusReporter.update(adId, 6, 100);
      }
      
      @Override
      public void onIdle() {
        if (null != downloadListener) {
          downloadListener.onIdle();
        }
        DownloadStatusReporter.update(adId, 1, 0);
      }
    });
    
  }
  
  @Override
  public void render() {
    expressView.render();
  }
  
  private void setupDislike(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
    // Keeps the first controller and replaces only its callback when this is called again.
    if (dislikeDialog == null) {
      dislikeDialog = new DislikeController(activity, adData);
      dislikeDialog.setIsInteractionAd();
    } 
    dislikeDialog.setDislikeInteractionCallback(callback);
    if (expressView != null) {
      expressView.setDislike(dislikeDialog);
    }
  }

  @Override
  public View getExpressAdView() {
    return expressView;
  }

  @Override
  public void destroy() {
    if (expressView != null) {
      expressView.destroy();
    }
  }

  @Override
  public Map<String, Object> getMediaExtraInfo() {
    if (adData != null) {
      return adData.getExtras();
    } else {
      return null;
    }
  }

  @Override
  public void showInteractionExpressAd(Activity activity) {

      // Does nothing for a missing or finishing activity, since a dialog cannot be shown for it.
      if (activity == null || activity.isFinishing()) {
          return;
      }

      // Off the main thread the call only logs a message and returns, so the dialog is never shown
      // from a background thread.
      if (Looper.getMainLooper() != Looper.myLooper()) {
          LogUtils.debug(decodeString("").intern());
          return;
      }
      showAdDialog(activity);
  }
  
  @Override
  public void setExpressInteractionListener(
      AdInteractionListener interactionListener) {
    // The argument is stored both as the dismiss listener used by the dialog and as the show and
    // render listener.
    this.adInteractionListener = interactionListener;
    this.expressInteractionListener = interactionListener;
    expressView.setExpressInteractionListener(interactionListener);
  }
  
  
  @Override
  public void setDislikeDialog(TTDislikeDialogAbstract dialog) {
    // A null dialog only logs a message; otherwise the dialog gets the ad data before it is handed
    // to the view.
    if (dialog == null) {
      LogUtils.debug(decodeString("").intern());
      return;
    }
    dialog.setMaterialMeta(adData);
    if (expressView != null) {
      expressView.setOuterDislike(dialog);
    }
  }

  @Override
  public void setExpressInteractionListener(ExpressAdInteractionListener interactionListener) {
    this.expressInteractionListener = interactionListener;
    expressView.setExpressInteractionListener(interactionListener);
  }

  @Override
  public List<FilterWord> getFilterWords() {
    return adData == null ? null : adData.getFilterWords();
  }

  /**
   * Called from the constructor before any subclass field is initialized, so an override may use
   * only its parameters.
   */
  protected void createExpressView(Context context, AdInfo adInfo, AdSlot adSlot, String adTag) {
    expressView = new NativeExpressView(context, adInfo, adSlot, adTag);
  }

  private static String decodeString(String s) {
    // Each character is XORed with a constant chosen by its position modulo 4, and every fourth
    // character is bit-inverted; the cast keeps the low 16 bits.
    StringBuilder builder = new StringBuilder();
    char[] cs = s.toCharArray();
    for (int i = 0; i < cs.length; i++) {
      switch (i % 4) {
        case 0:
          builder.append((char) (cs[i] ^ 0x220ce));
          break;
        case 1:
          builder.append((char) (cs[i] ^ 0x5686d856));
          break;
        case 2:
          builder.append((char) (cs[i] ^ 0xe0eb68da));
          break;
        default:
          builder.append((char) ~cs[i]);
          break;
      }
    }
    return builder.toString();
  }

  private static String decodeEmptyViewString(String s) {
    // Follows the same positional scheme as decodeString, with its own set of constants.
    StringBuilder builder = new StringBuilder();
    char[] cs = s.toCharArray();
    for (int i = 0; i < cs.length; i++) {
      switch (i % 4) {
        case 0:
          builder.append((char) (cs[i] ^ 0x5e514));
          break;
        case 1:
          builder.append((char) (cs[i] ^ 0x5a359da4));
          break;
        case 2:
          builder.append((char) (cs[i] ^ 0x3bfdeceb));
          break;
        default:
          builder.append((char) ~cs[i]);
          break;
      }
    }
    return builder.toString();
  }

  private static String decodeDialogString(String s) {
    // Follows the same positional scheme as decodeString, with its own set of constants.
    StringBuilder builder = new StringBuilder();
    char[] cs = s.toCharArray();
    for (int i = 0; i < cs.length; i++) {
      switch (i % 4) {
        case 0:
          builder.append((char) (cs[i] ^ 0x35a8f));
          break;
        case 1:
          builder.append((char) (cs[i] ^ 0x581f8d75));
          break;
        case 2:
          builder.append((char) (cs[i] ^ 0x1f7f55f0));
          break;
        default:
          builder.append((char) ~cs[i]);
          break;
      }
    }
    return builder.toString();
  }
}
