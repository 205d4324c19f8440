/*
 * Specializes the express ad for video by overriding the view factory, so the inherited
 * constructor builds a NativeExpressVideoView, and adds access to its video model and video
 * listener.
 */
package com.bytedance.sdk.openadsdk.core.backup;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.core.data.AdInfo;
import com.bytedance.sdk.openadsdk.core.nativeexpress.NativeExpressVideoView;
import com.bytedance.sdk.openadsdk.multipro.model.VideoModel;

/**
 * func: 用于包装返回的视频数据
 */
public class ExpressVideoAdImpl extends ExpressAdImpl {
  public ExpressVideoAdImpl(Context context, AdInfo adInfo, AdSlot adSlot) {
    super(context, adInfo, adSlot);
  }
  
  @Override
  protected void createExpressView(Context context, AdInfo adInfo, AdSlot adSlot, String adTag) {
    // Called from the superclass constructor, so the video view exists before setupExpressView
    // runs.
    expressView = new NativeExpressVideoView(context, adInfo, adSlot, adTag);
  }
  @Override
  public VideoModel getVideoModel() {
    if (expressView != null) {
      // The cast holds because createExpressView above creates only video views.
      return ((NativeExpressVideoView)expressView).getVideoModel();
    }
    return null;
  }
  @Override
  public void setVideoAdListener(ExpressVideoAdListener listener) {
    if (expressView != null) {
      expressView.setVideoAdListener(listener);
    }
  }

}
