/*
 * Callback interface for a video control view. Every event except the network tip passes the
 * controller it came from. VideoControlLayout raises only onSingleTap and the two texture events.
 */
package com.bytedance.sdk.openadsdk.core.video.nativevideo;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;
import android.view.View;

import com.bytedance.sdk.openadsdk.core.widget.NetworkTipLayout;

/** Hears the video control view: its buttons, seek bar, surface and network tip. */
public interface ControlViewListener {

    void onBackClick(NativeVideoController controller, View page);

    /**
     * VideoControlLayout calls this when its root is tapped, with isAutoPlay false and
     * showProgress true only when its flags hold BASE.
     */
    void onSingleTap(NativeVideoController controller, View page, boolean isAutoPlay, boolean showProgress);

    void onPlayPauseClick(NativeVideoController controller, View page);

    void onSeekProgressChanged(NativeVideoController controller, int seekPosition, boolean vertical);

    void onStopSeek(NativeVideoController controller, int resultPosition);

    void onStartSeek(NativeVideoController controller, int position);

    void onSurfaceCreated(NativeVideoController controller, SurfaceHolder holder);

    void onSurfaceChanged(NativeVideoController controller, SurfaceHolder holder, int format, int width, int height);

    void onSurfaceDestroyed(NativeVideoController controller, SurfaceHolder holder);

    /**
     * Sent when the control layout's TextureView surface becomes available. Size-change and update
     * events are not forwarded.
     */
    void onSurfaceTextureAvailable(NativeVideoController controller, SurfaceTexture surfaceTexture);

    void onSurfaceTextureDestroyed(NativeVideoController controller, SurfaceTexture surface);

    void onCloseClick(NativeVideoController controller, View page);

    void onFullScreenClick(NativeVideoController controller, View page);

    void onDetailClick(NativeVideoController controller, View page);

    void onExtraClick(NativeVideoController controller, View page);

    /**
     * The only callback without a controller: it gets the tip's action and a type string.
     */
    void onNetworkTipAction(NetworkTipLayout.Action action, String type);
}
