/*
 * Passes its constructor arguments through to DownloadDrawCore and switches it to native mode;
 * setListener only stores the listener.
 */
package com.bytedance.sdk.openadsdk.downloadnew.helper;

import android.content.Context;

import com.bytedance.sdk.openadsdk.core.data.AdInfo;
import com.bytedance.sdk.openadsdk.downloadnew.core.NativeDownloadAdapter;

public class NativeDownloadController extends DownloadDrawCore implements NativeDownloadAdapter {

   private NativeDownloadAdapter.Listener listener;

   public NativeDownloadController(Context context, AdInfo adInfo, String localCacheId) {
      super(context, adInfo, localCacheId);
      this.setNativeMode(true);
   }

   @Override
   public void setListener(NativeDownloadAdapter.Listener listener) {
      this.listener = listener;
   }
}
