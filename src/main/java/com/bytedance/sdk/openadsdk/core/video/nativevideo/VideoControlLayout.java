package com.bytedance.sdk.openadsdk.core.video.nativevideo;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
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
 * The control view of a native ad's video: the layout that it is given, with the video's render view in it. It keeps
 * the state of its controls (loading, control bar, play button, progress, network tip) and tells its listener of the
 * render view's surface.
 */
public class VideoControlLayout implements NativeVideoController {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final View root;
    private final TextureRenderView renderView;
    private final EnumSet<ControlFlag> flags;
    private ControlViewListener listener;
    private boolean loading;
    private boolean controlBarVisible;
    private boolean playing;
    private boolean pausedByUser;
    private boolean networkTipShown;
    private boolean endCardShown;
    private boolean fullScreen;
    private boolean topBarVisible;
    private int videoWidth;
    private int videoHeight;
    private long position;
    private long duration;
    private int percent;
    private long seekTime;

    private final Runnable hideControlBar = () -> controlBarVisible = false;

    public VideoControlLayout(Context context, View root, boolean showControls, EnumSet<ControlFlag> flags, AdInfo ad,
                              NativeVideoListener player) {
        this.root = root;
        this.flags = flags;
        this.controlBarVisible = showControls;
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
        if (root.getParent() instanceof ViewGroup) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
        container.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void enterFullScreen(ViewGroup container) {
        fullScreen = true;
        bindContainer(container);
    }

    public void exitFullScreen(ViewGroup container) {
        fullScreen = false;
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
        videoWidth = width;
        videoHeight = height;
    }

    public void showLoading() {
        loading = true;
    }

    public void hideLoading() {
        loading = false;
    }

    public void showControlBar() {
        handler.removeCallbacks(hideControlBar);
        controlBarVisible = true;
    }

    /** Hides the control bar three seconds from now. */
    public void scheduleHideControlBar() {
        handler.removeCallbacks(hideControlBar);
        handler.postDelayed(hideControlBar, 3000);
    }

    public void showControls(boolean showProgress, boolean showPlayButton, boolean showTopBar) {
        controlBarVisible = showProgress || showPlayButton;
        topBarVisible = showTopBar;
    }

    public void setTopBarVisible(boolean visible) {
        topBarVisible = visible;
    }

    /** @param paused whether the button offers to play (the video is paused) */
    public void updatePlayButton(boolean paused, boolean animate) {
        playing = !paused;
    }

    public void setPlayingState(boolean playing, boolean animate) {
        this.playing = playing;
    }

    public void setPausedByUser(boolean paused) {
        pausedByUser = paused;
    }

    public void setProgress(long position, long duration) {
        this.position = position;
        this.duration = duration;
    }

    public void setProgressPercent(int percent) {
        this.percent = percent;
    }

    public void updateSeekTime(long time) {
        seekTime = time;
    }

    /** @return whether a seek to the position needs the loading state: it lies past what has played */
    public boolean isSeekLoading(int position) {
        return position > percent;
    }

    /** @return whether the tip shows: it asks before playing on a mobile network */
    public boolean showNetworkTip(int type, AdMaterialInfo playInfo, boolean show) {
        networkTipShown = show;
        return show;
    }

    public void hideNetworkTip() {
        networkTipShown = false;
    }

    public void showEndCard(AdInfo ad, WeakReference<?> contextRef, boolean show) {
        endCardShown = show;
    }

    public void resetEndState() {
        endCardShown = false;
    }

    public void resetPlayState() {
        loading = false;
        endCardShown = false;
    }

    public void resetControls() {
        position = 0;
        percent = 0;
        seekTime = 0;
    }

    public void release() {
        handler.removeCallbacks(hideControlBar);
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
