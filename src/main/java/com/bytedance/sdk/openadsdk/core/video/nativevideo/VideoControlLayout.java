package com.bytedance.sdk.openadsdk.core.video.nativevideo;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.core.data.AdInfo;
import com.bytedance.sdk.openadsdk.core.data.AdMaterialInfo;
import com.bytedance.sdk.openadsdk.core.video.renderview.RenderView;

import java.lang.ref.WeakReference;
import java.util.EnumSet;

/**
 * The control view of a native ad's video: the layout that it is given, with the video's render view in it, which
 * tells its listener of the render view's surface and of taps. The controls inside the layout (loading, control bar,
 * play button, progress, network tip, end card) would be found by hidden names, so the calls that update them have
 * nothing to update; the progress is kept, for the seek's loading check.
 */
public class VideoControlLayout implements NativeVideoController {

    private final View root;
    private final TextureRenderView renderView;
    private final EnumSet<ControlFlag> flags;
    private ControlViewListener listener;
    private int percent;

    public VideoControlLayout(Context context, View root, boolean showControls, EnumSet<ControlFlag> flags, AdInfo ad,
                              NativeVideoListener player) {
        this.root = root;
        this.flags = flags;
        renderView = new TextureRenderView(context);
        renderView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                if (listener != null) {
                    listener.onSurfaceTextureAvailable(VideoControlLayout.this, surface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                if (listener != null) {
                    listener.onSurfaceTextureDestroyed(VideoControlLayout.this, surface);
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        if (root instanceof ViewGroup) {
            ((ViewGroup) root).addView(renderView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        root.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSingleTap(this, v, false, flags.contains(ControlFlag.BASE));
            }
        });
    }

    public void setListener(ControlViewListener listener) {
        this.listener = listener;
    }

    /** Puts the control view into the container, out of any earlier parent. */
    public void bindContainer(ViewGroup container) {
        if (container == null || root.getParent() == container) {
            return;
        }
        release();
        container.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void enterFullScreen(ViewGroup container) {
        bindContainer(container);
    }

    public void exitFullScreen(ViewGroup container) {
        bindContainer(container);
    }

    public RenderView getRenderView() {
        return renderView;
    }

    public boolean isRenderViewReady() {
        return renderView.isAvailable();
    }

    public void setPlayerVisibility(int visibility) {
        root.setVisibility(visibility);
    }

    public void setSurfaceVisibility(int visibility) {
        renderView.setVisibility(visibility);
    }

    public void setVideoSize(int width, int height) {
    }

    public void showLoading() {
    }

    public void hideLoading() {
    }

    public void showControlBar() {
    }

    public void scheduleHideControlBar() {
    }

    public void showControls(boolean showProgress, boolean showPlayButton, boolean showTopBar) {
    }

    public void setTopBarVisible(boolean visible) {
    }

    /** @param paused whether the button offers to play (the video is paused) */
    public void updatePlayButton(boolean paused, boolean animate) {
    }

    public void setPlayingState(boolean playing, boolean animate) {
    }

    public void setPausedByUser(boolean paused) {
    }

    public void setProgress(long position, long duration) {
    }

    public void setProgressPercent(int percent) {
        this.percent = percent;
    }

    public void updateSeekTime(long time) {
    }

    /** @return whether a seek to the position needs the loading state: it lies past what has played */
    public boolean isSeekLoading(int position) {
        return position > percent;
    }

    /** @return whether the tip that asks before playing on a mobile network is to show: as asked */
    public boolean showNetworkTip(int type, AdMaterialInfo playInfo, boolean show) {
        return show;
    }

    public void hideNetworkTip() {
    }

    public void showEndCard(AdInfo ad, WeakReference<?> contextRef, boolean show) {
    }

    public void resetEndState() {
    }

    public void resetPlayState() {
    }

    public void resetControls() {
        percent = 0;
    }

    /** Takes the control view out of its container. */
    public void release() {
        if (root.getParent() instanceof ViewGroup) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
    }

    /** The control view's render view: a TextureView. */
    private static class TextureRenderView extends TextureView implements RenderView {
        TextureRenderView(Context context) {
            super(context);
        }
    }
}
