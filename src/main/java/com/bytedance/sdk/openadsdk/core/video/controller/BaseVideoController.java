/*
 * Drives playback of one ad video inside a view container. It builds a VideoControlLayout as the
 * on-screen controls, forwards user actions from that layout (tap, play/pause, seek, back, full
 * screen, close) to a VideoPlayerProxy, and reacts in handleMsg to messages arriving on its
 * WeakHandler. Starting playback depends on the render surface: playVideo configures the player,
 * and the actual start is queued until a SurfaceHolder or SurfaceTexture callback marks the
 * surface ready. A self-reposting task polls duration and position, and messages 108 and 109 then
 * update the stored length, the progress bar, the furthest position reached and the PlayCallback.
 * Subclasses get the first-frame, pause, resume, completion and size hooks, and destroy releases
 * the player, the controls and all pending handler work.
 */
package com.bytedance.sdk.openadsdk.core.video.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.core.AppContext2;
import com.bytedance.sdk.openadsdk.core.data.AdInfo;
import com.bytedance.sdk.openadsdk.core.video.info.VideoInfo;
import com.bytedance.sdk.openadsdk.core.video.nativevideo.ControlViewListener;
import com.bytedance.sdk.openadsdk.core.video.nativevideo.FullScreenListener;
import com.bytedance.sdk.openadsdk.core.video.nativevideo.NativeVideoController;
import com.bytedance.sdk.openadsdk.core.video.nativevideo.NativeVideoListener;
import com.bytedance.sdk.openadsdk.core.video.nativevideo.VideoControlLayout;
import com.bytedance.sdk.openadsdk.core.video.player.VideoPlayerProxy;
import com.bytedance.sdk.openadsdk.core.video.progress.ProgressUtils;
import com.bytedance.sdk.openadsdk.core.video.renderview.RenderView;
import com.bytedance.sdk.openadsdk.core.widget.NetworkTipLayout;
import com.bytedance.sdk.openadsdk.utils.ResourceUtils;
import com.bytedance.sdk.openadsdk.utils.SdkUtils;
import com.bytedance.sdk.openadsdk.utils.ReportExtrasUtils;
import com.bytedance.sdk.openadsdk.utils.WeakHandler;
import com.bytedance.sdk.openadsdk.utils.LogUtils;
import com.bytedance.sdk.openadsdk.utils.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 直接通过播放器控制前台播放
 */
public abstract class BaseVideoController
implements NativeVideoListener, ControlViewListener, WeakHandler.MessageListener {
    /**
     * The ad material. The constructor dereferences it for the slot key, so it must not be null at
     * construction.
     */
    public final AdInfo material;
    /**
     * Held weakly so the controller does not keep the Context (often an Activity) alive. Each use
     * checks that it has not been cleared, mostly through hasContext.
     */
    public final WeakReference<Context> contextRef;
    /**
     * The view group the controls are bound to on play and full-screen exit. fitVideoSize also
     * resizes it to the computed video size.
     */
    private final ViewGroup container;
    private VideoControlLayout controlView;
    /**
     * Receives progress, completion, interruption and buffering-timeout events. destroy clears it,
     * so events after that are dropped.
     */
    private NativeVideoListener.PlayCallback callback;
    /**
     * Created lazily in playVideo and set to null by destroy, which is why most methods check it
     * before use.
     */
    private VideoPlayerProxy videoPlayer;
    /**
     * Created with this controller as its listener, so its messages are dispatched to handleMsg.
     * It also runs the timeout, duration and progress tasks, and is handed to the player proxy.
     */
    private final WeakHandler handler = new WeakHandler(this);
    /**
     * Extra key-value pairs merged into the maps built by buildPlayParams and buildReportParams.
     */
    protected Map<String, Object> extraParams = null;
    /**
     * Weak, so a registered full-screen listener is not kept alive by the controller.
     */
    private WeakReference<FullScreenListener> listenerRef;
    /**
     * Set from elapsedRealtime when message 314 arrives. The first-frame handling subtracts it to
     * get playElapsed.
     */
    protected long startElapsed = 0;
    /**
     * Milliseconds from startElapsed to the first rendered frame, passed into buildPlayParams.
     */
    protected long playElapsed = 0;
    /**
     * True when the URL given to playVideo does not start with the fixed prefix checked there.
     */
    protected boolean localSource = false;
    /**
     * Slot type of the material, used as the config key for the buffering timeout in play state 3.
     */
    private int adType;
    private boolean progressEnabled = true;
    private final boolean useTextureView;
    /**
     * Last known network type. The constructor replaces the initial 1 with the real type, and
     * onNetworkChanged ignores broadcasts that report the same type.
     */
    private int networkType = 1;

    /**
     * Asks the player for the duration once. loadVideo posts it 100 ms after the queued start
     * runs.
     */
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            if (videoPlayer != null) {
                videoPlayer.queryDuration();
            }
        }
    };
    /**
     * Posted by startBufferingTimeout when buffering begins. It is removed at buffering end, at
     * rendering start, and on messages 302, 303, 305 and 306. If it fires, the callback is told
     * that buffering took too long.
     */
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (callback != null) {
                callback.onBufferingTimeout();
            }
        }
    };
    /**
     * Polls the player for position every 200 ms, and also for duration while that is still zero
     * or less. It reposts itself unconditionally, so it stops only through stopProgressUpdate or
     * destroy clearing the handler.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (videoPlayer != null) {
                if (duration <= 0) {
                    videoPlayer.queryDuration();
                }
                videoPlayer.queryPosition();
            }
            handler.postDelayed(this, 200L);
        }
    };

    /**
     * Total length in ms. It is filled from message 108 (positive values only), setDuration or
     * updateProgress, and it scales seeks and percentages.
     */
    public long duration;
    /**
     * Snapshot of getPlayedTime taken at each pausePlayback call.
     */
    public long pausedPosition;
    /**
     * Wall-clock start of loading. It is set when loadVideo runs and again when the queued start
     * executes; onComplete subtracts it to get loadDuration.
     */
    private long loadStartTime = 0;
    private long loadDuration = 0;
    /**
     * Exposed through setReady and isReady, and forced to true by onComplete.
     */
    private boolean ready = false;
    /**
     * Furthest position reached; it only grows, so seeking backwards does not lower
     * getProgressPercent. Example: after reaching 8000 and seeking back to 2000, it stays 8000.
     */
    private long maxPosition = 0;

    /**
     * Added to the player's played time and current position, so reported values include the start
     * offset set through setOffset.
     */
    private long offset = 0;

    /**
     * Current position in ms. It is set by playVideo, setPosition, playFromPosition and message
     * 109, and it is the start point for the queued start and for resumePlay.
     */
    private long position = 0;

    /**
     * 是否处于播放准备好的状态
     */
    private boolean surfaceReady;

    /**
     * Flipped by toggleFullScreen and cleared by onBackClick. It decides whether back leaves full
     * screen or closes the player.
     */
    private boolean fullScreen = false;

    /**
     * True while playback is paused behind a network tip. It is cleared when the user continues or
     * when handleNetworkChange sees type 4.
     */
    private boolean networkWaiting = false;

    private boolean muted = false;
    /**
     * Seek target computed in onSeekProgressChanged and consumed by onStopSeek.
     */
    private long seekPosition;

    /**
     * 待完成的操作
     */
    private ArrayList<Runnable> pendingActions;
    /**
     * Becomes true at the first completion. From then on, the subclass pause, resume and
     * completion hooks are no longer called.
     */
    private boolean started = false;
    /**
     * Starts true. While it is true, onSingleTap pauses playback first.
     */
    private boolean pausedByUser = true;
    /**
     * True once the user chose to continue from the network tip. While true, onNetworkChanged no
     * longer pauses playback.
     */
    private boolean userPaused = false;
    /**
     * Set when the player reports buffering start and cleared at buffering end or rendering start;
     * read through isStalled.
     */
    private boolean stalled = false;

    /**
     * The first matching action pauses playback; the second re-checks the network type through
     * onNetworkChanged.
     */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (decodeString("").intern().equals(action)) {
                pausePlayback();
            } else if (decodeString("").intern().equals(action)) {
                onNetworkChanged(context);
            }
        }
    };
    private boolean orientationLocked = false;
    // 已经渲染过第一帧
    private boolean firstFrameRendered = false;

    /**
     * Calls the subclass resume hook only after a first frame and before completion, without
     * touching the player.
     */
    public void tryResume() {
        if (!started && firstFrameRendered) {
            onPlayResume();
        }
    }

    /**
     * Returns false for an empty URL or when loadVideo throws, otherwise true. True means only
     * that a start was run or queued, not that playback began. A positive position replaces the
     * stored one and can raise maxPosition; zero or a negative value keeps the previous position.
     */
    @Override
    public boolean playVideo(String videoUrl, String videoModel, int videoWidth,
                     int videoHeight, List<String> videoList,
                     String videoId, long position, boolean isMute) {
        LogUtils.debug(decodeString("").intern(), decodeString("").intern() + videoUrl);
        if (TextUtils.isEmpty(videoUrl)) {
            LogUtils.error(decodeString("").intern(), decodeString("").intern());
            return false;
        }
        localSource = !videoUrl.startsWith(decodeString("").intern());
        muted = isMute;

        if (position > 0) {
            this.position = position;
            maxPosition = maxPosition > this.position ? maxPosition : this.position;
        }

        // Before the source is loaded, the controls are reset, sized to the video and bound to the
        // container.
        if (controlView != null) {
            controlView.resetPlayState();
            controlView.resetControls();
            controlView.setVideoSize(videoWidth, videoHeight);
            controlView.bindContainer(container);
        }
        // The player is reused across calls and recreated here after destroy has set it to null.
        if (videoPlayer == null) {
            videoPlayer = new VideoPlayerProxy(handler);
        }

        loadDuration = 0;
        try {
            loadVideo(videoUrl);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 控制加载视频的参数，并且更新视图状态
     *
     * @param videoUrl
     */
    private void loadVideo(String videoUrl) throws Exception {
        if (videoPlayer != null) {
            // The cache key comes from the material's play info, and the path is the material's
            // slot type as a string.
            VideoInfo videoInfo = new VideoInfo();
            videoInfo.url = videoUrl;
            if (material != null) {
                if (material.getPlayInfo() != null) {
                    videoInfo.cacheKey = material.getPlayInfo().getCacheKey();
                }
                videoInfo.path = String.valueOf(SdkUtils.getSlotType(material.getSlotKey()));
            }
            videoInfo.status = 1;
            videoPlayer.setDataSource(videoInfo);
        }

        // 记录加载视频开始时间
        loadStartTime = System.currentTimeMillis();

        // The player view's visibility is cycled from GONE to VISIBLE before the start is queued.
        if (!TextUtils.isEmpty(videoUrl)) {
            controlView.setPlayerVisibility(View.GONE);
            controlView.setPlayerVisibility(View.VISIBLE);

            // The start runs now if both the render view and the surface are ready, otherwise on
            // the next surface callback. It reads the position field when it runs, so a
            // setPosition before then changes the start point.
            runWhenReady(new Runnable() {
                @Override
                public void run() {
                    loadStartTime = System.currentTimeMillis();

                    controlView.setSurfaceVisibility(View.VISIBLE);
                    if (videoPlayer != null && position == 0) {
                        videoPlayer.start(true, 0, !muted);
                    } else if (videoPlayer != null) {
                        videoPlayer.start(true, position, !muted);
                    }

                    // 延迟100毫秒查询视频时长
                    if (handler != null) {
                        // The duration query and the progress loop (first poll after 800 ms) begin
                        // only once the start has actually run.
                        handler.postDelayed(hideTask, 100L);
                    }
                    startProgressUpdate();
                }
            });
        }
    }

    /**
     * Runs the queued actions from a snapshot, so an action that queues another does not disturb
     * the loop, then empties the queue. It is called right after the player receives its display.
     */
    private void runPendingActions() {
        if (pendingActions != null && !pendingActions.isEmpty()) {
            ArrayList<Runnable> actions = new ArrayList<>(this.pendingActions);
            for (Runnable action : actions) {
                action.run();
            }
            pendingActions.clear();
        }
    }

    @Override
    public void onBackClick(NativeVideoController controller, View page) {
        // In full screen, back returns to portrait and re-embeds the controls in the container.
        // Otherwise it closes, which destroys the player.
        if (fullScreen) {
            setFullScreen(false);
            if (controlView != null) {
                controlView.exitFullScreen(container);
            }
            setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            close(true);
        }
    }

    /**
     * Does nothing without a context. shouldContinue chooses reverse landscape instead of
     * landscape. The listener is told the new state only after the orientation and controls have
     * changed, and not at all when the context is not an Activity.
     */
    public void toggleFullScreen(NativeVideoController controller, View page, boolean shouldContinue, boolean isFromMobile) {
        if (!hasContext()) {
            return;
        }
        // 切换全屏状态
        setFullScreen(!fullScreen);
        Context context = contextRef.get();
        if (!(context instanceof Activity)) {
            LogUtils.debug(decodeString("").intern(), decodeString("").intern());
            return;
        }
        if (fullScreen) {
            setOrientation(shouldContinue ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if (controlView != null) {
                controlView.enterFullScreen(container);
                controlView.setTopBarVisible(false);
            }
        } else {
            setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (controlView != null) {
                controlView.exitFullScreen(container);
                controlView.setTopBarVisible(false);
            }
        }
        FullScreenListener callback = null;
        if (listenerRef != null) {
            callback = listenerRef.get();
        }

        if (callback != null) {
            callback.onFullScreenChanged(fullScreen);
        }
    }

    @Override
    public void onSingleTap(NativeVideoController controller, View page, boolean isAutoPlay, boolean showProgress) {
        // With pausedByUser set, a tap pauses first. The auto-play branch below only runs when
        // that flag is false and playback has not completed.
        if (pausedByUser) {
            pausePlayback();
        }
        if (isAutoPlay && !pausedByUser) {
            if (!isCompleted()) {
                controlView.updatePlayButton(!isPlaying(), false);
                controlView.showControls(showProgress, true, false);
            }
        }
        // The control bar is shown either way, but is scheduled to hide only while the video is
        // playing.
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            controlView.showControlBar();
            controlView.scheduleHideControlBar();
        } else {
            controlView.showControlBar();
        }
    }

    @Override
    public void onPlayPauseClick(NativeVideoController controller, View page) {
        // Three cases. A playing video is paused and shows the play button. A video neither
        // playing nor paused starts from the stored position. A paused video resumes.
        if (videoPlayer != null && hasContext()) {
            if (videoPlayer.isPlaying()) {
                pausePlayback();
                controlView.updatePlayButton(true, false);
                controlView.showControlBar();
            } else if (!videoPlayer.isPaused()) {
                if (controlView != null) {
                    controlView.bindContainer(container);
                }
                playFromPosition(position);
                if (controlView != null) {
                    controlView.updatePlayButton(false, false);
                }
            } else {
                resumePlay();
                if (controlView != null) {
                    controlView.updatePlayButton(false, false);
                }
            }
        }
    }

    @Override
    public void onSeekProgressChanged(NativeVideoController controller, int seekPosition, boolean vertical) {
        if (!hasContext()) {
            return;
        }
        Context context = contextRef.get();
        // Maps the seek bar value onto the duration, using an integer resource as the bar's
        // maximum. Example: bar value 50, duration 20000 ms and a maximum of 100 give 50*20000/100
        // = 10000 ms.
        long sp = (long) (seekPosition * duration * 1.0f
                / ResourceUtils.getInteger(context, decodeString("").intern()));
        // Without a known duration, the target falls back to 0.
        if (duration > 0) {
            this.seekPosition = (int) sp;
        } else {
            this.seekPosition = 0;
        }
        if (this.controlView != null) {
            this.controlView.updateSeekTime(this.seekPosition);
        }
    }

    @Override
    public void onStopSeek(NativeVideoController controller, int resultPosition) {
        if (videoPlayer == null) {
            return;
        }
        startProgressUpdate();
        long position = this.seekPosition;
        boolean loading = needLoadingOnSeek(resultPosition);
        seekTo(position, loading);
    }

    @Override
    public void onStartSeek(NativeVideoController controller, int position) {
        // Polling stops while dragging, so polled positions do not overwrite the bar during the
        // drag.
        if (videoPlayer != null) {
            stopProgressUpdate();
        }
        if (controlView != null) {
            controlView.showControlBar();
        }
    }

    @Override
    public void onSurfaceCreated(NativeVideoController controller, SurfaceHolder holder) {
        // Marks the surface usable, attaches it to the player, then runs the actions queued by
        // runWhenReady. Without a player, the flag is still set and the queue keeps waiting.
        surfaceReady = true;
        if (videoPlayer == null) {
            return;
        }
        videoPlayer.setDisplay(holder);
        runPendingActions();
    }

    @Override
    public void onSurfaceChanged(NativeVideoController controller, SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void onSurfaceDestroyed(NativeVideoController controller, SurfaceHolder holder) {
        // Clearing the flag makes later runWhenReady calls queue again until the next surface
        // arrives.
        surfaceReady = false;
    }

    @Override
    public void onSurfaceTextureAvailable(NativeVideoController controller, SurfaceTexture surfaceTexture) {
        surfaceReady = true;
        if (videoPlayer == null) {
            return;
        }
        videoPlayer.setSurfaceTexture(surfaceTexture);
        runPendingActions();
    }

    @Override
    public void onSurfaceTextureDestroyed(NativeVideoController controller, SurfaceTexture surface) {
        surfaceReady = false;
    }

    @Override
    public void onCloseClick(NativeVideoController controller, View page) {
        if (controlView != null) {
            controlView.release();
        }
        close(true);
    }

    @Override
    public void onFullScreenClick(NativeVideoController controller, View page) {
        toggleFullScreen(controller, page, false, false);
    }

    @Override
    public void onDetailClick(NativeVideoController controller, View page) {

    }

    /**
     * 播放结束
     */
    protected abstract void onPlayComplete();

    /**
     * Asks the player directly, so it needs a live player. onSingleTap calls it only in the
     * auto-play branch.
     */
    public boolean isCompleted() {
        return videoPlayer.isCompleted();
    }

    /**
     * 暂停播放
     */
    protected abstract void onPlayPause();

    /**
     * 恢复播放
     */
    protected abstract void onPlayResume();

    /**
     * Receives the two arguments of message 303, and is also called with 308 and 0 for message
     * 308.
     */
    protected abstract void onVideoSizeChanged(int width, int height);
    /**
     * State code read by startBufferingTimeout. States 1 and 2 use the configured seconds, and
     * state 3 uses the per-slot value.
     */
    protected abstract int getPlayState();

    /**
     * 确认视频是否准备好并在准备好后执行操作
     *
     * @param action
     */
    private void runWhenReady(final Runnable action) {
        if (action == null) {
            return;
        }
        if (controlView.isRenderViewReady() && surfaceReady) {
            action.run();
        } else {
            addPendingAction(action);
        }
    }

    /**
     * 放到操作队列里
     *
     * @param action
     */
    private void addPendingAction(final Runnable action) {
        // The queue is created on first use.
        if (pendingActions == null) {
            pendingActions = new ArrayList<>();
        }
        pendingActions.add(action);
    }

    /**
     * Returns true, so fitVideoSize skips work, in these cases: the context, render view, player,
     * MediaPlayer or material is missing; the material has extra info; or its settings mode is 1.
     */
    private boolean isPlayerInvalid() throws Throwable {
        if (contextRef == null || contextRef.get() == null || getRenderView() == null || videoPlayer == null || videoPlayer.getMediaPlayer() == null || material == null || material.getExtraInfo() != null || material.getSettingsMode() == 1) {
            return true;
        }
        return false;
    }

    public boolean isPlaying() {
        // False when no player exists.
        return videoPlayer != null && videoPlayer.isPlaying();
    }

    @Override
    public void handleMsg(Message message) {
        if (controlView == null || message == null || contextRef == null || contextRef.get() == null) {
            return;
        }
        switch (message.what) {
            case 108:
                // 获取视频真实长度
                if (message.obj instanceof Long && (Long) message.obj > 0) {
                    duration = (Long) message.obj;
                }
                break;
            case 109:
                if (message.obj instanceof Long) {
                    // 获取当前播放进度
                    position = (Long) message.obj;
                    maxPosition = maxPosition > position ? maxPosition : position;
                    updateProgress(position, duration);
                }
                break;
            case 314:
                // 准备加载视频时间
                startElapsed = SystemClock.elapsedRealtime();
                break;
            case 302:
                onComplete(message.what);
                break;
            case 304:
                // 视频缓冲
                int extra = message.arg1;
                if (controlView != null) {
                    if (extra == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START || extra == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        controlView.hideLoading();
                        handler.removeCallbacks(timeoutTask);
                        stalled = false;
                    } else if (extra == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        controlView.showLoading();
                        startBufferingTimeout();
                        stalled = true;
                    }
                }
                // With TextureView, the first rendering-start info marks the first frame and
                // records the time since message 314. The flag limits this to once per controller.
                if (useTextureView && extra == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && !firstFrameRendered) {
                    playElapsed = SystemClock.elapsedRealtime() - startElapsed;
                    // 第一次渲染
                    onFirstFrameRendered();
                    firstFrameRendered = true;
                }
                break;
            case 305:
                if (handler != null) {
                    // 取消超时任务
                    handler.removeCallbacks(timeoutTask);
                }
                // The SurfaceView path uses message 305 for the same once-only first-frame
                // bookkeeping, calling onPlayStarted instead of onFirstFrameRendered.
                if (!useTextureView && !firstFrameRendered) {
                    playElapsed = SystemClock.elapsedRealtime() - startElapsed;
                    // 第一次渲染
                    onPlayStarted();
                    firstFrameRendered = true;
                }
                if (controlView != null) {
                    controlView.hideLoading();
                }
                break;
            case 306:
                // 取消超时任务
                handler.removeCallbacks(timeoutTask);
                if (controlView != null) {
                    controlView.hideLoading();
                }
                break;
            case 303:
                onVideoSizeChanged(message.arg1, message.arg2);
                handler.removeCallbacks(timeoutTask);
                if (controlView != null) {
                    controlView.hideLoading();
                }
                // Message 303 also reports an interruption with the last load duration and the
                // current percent.
                if (callback != null) {
                    callback.onPlayInterrupted(loadDuration, ProgressUtils.calculatePercent(position, duration));
                }
                break;
            case 311:
                // A refresh interval of 0 uses adjustVideoLayout, which only handles mismatched
                // orientations. Any other value uses fitVideoSize.
                if (material != null && material.getRefreshInterval() == 0) {
                    adjustVideoLayout();
                } else {
                    fitVideoSize();
                }
                break;
            case 308:
                onVideoSizeChanged(308, 0);
                break;
            default:
                break;
        }
    }

    private void adjustLayout(float screenWidth, float screenHeight,
                                float videoWidth, float videoHeight,
                                boolean isVertical) {
        try {
            LogUtils.debug(decodeString("").intern(), decodeString("").intern() + screenWidth + decodeString("").intern() + screenHeight);
            LogUtils.debug(decodeString("").intern(), decodeString("").intern() + videoHeight + decodeString("").intern() + videoWidth);
            if (videoWidth <= 0 || videoHeight <= 0) {
                videoWidth = material.getPlayInfo().getWidth();
                videoHeight = material.getPlayInfo().getHeight();
            }
            if (videoHeight <= 0 || videoWidth <= 0) {
                return;
            }
            RelativeLayout.LayoutParams layoutParams = null;
            if (isVertical) {
                //横版视频
                if (!(videoWidth >= videoHeight)) {
                    return;
                }
                LogUtils.debug(decodeString("").intern(), decodeString("").intern());
                int w = (int) screenWidth;
                // Example: screen width 1080 and a 1920x1080 video give 1080x607, centred.
                int h = (int) (screenWidth * videoHeight / videoWidth);
                layoutParams = new RelativeLayout.LayoutParams(w, h);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            } else {
                //竖版视频
                if (!(videoWidth <= videoHeight)) {
                    return;
                }
                LogUtils.debug(decodeString("").intern(), decodeString("").intern());
                // Example: screen height 1080 and a 1080x1920 video give 607x1080, centred.
                int w = (int) (videoWidth * screenHeight / videoHeight);
                int h = (int) screenHeight;
                layoutParams = new RelativeLayout.LayoutParams(w, h);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            }

            // Only TextureView and SurfaceView render views receive the new params.
            if (getRenderView() != null) {
                if (getRenderView() instanceof TextureView) {
                    TextureView videoView = (TextureView) getRenderView();
                    videoView.setLayoutParams(layoutParams);
                } else if (getRenderView() instanceof SurfaceView) {
                    SurfaceView videoView = (SurfaceView) getRenderView();
                    videoView.setLayoutParams(layoutParams);
                }
            }
        } catch (Throwable e) {
            LogUtils.error(decodeString("").intern(), decodeString("").intern(), e);
        }
    }

    /**
     * 根据获取到的视频尺寸重置布局
     */
    private void fitVideoSize() {
        try {

            LogUtils.info(decodeString("").intern(), decodeString("").intern() + material.getAdSlot());
            if (isPlayerInvalid()) {
                return;
            }
            LogUtils.info(decodeString("").intern(), decodeString("").intern());

            int[] screenSize = ReportExtrasUtils.getScreenSize(AppContext2.getContext());
            MediaPlayer player = videoPlayer.getMediaPlayer();

            boolean isVertical = material.getTemplateType() == 15;
            float screenWidth = screenSize[0];
            float screenHeight = screenSize[1];

            float videoWidth = player.getVideoWidth();
            float videoHeight = player.getVideoHeight();

            if (isVertical) {
                if (videoWidth > videoHeight) {
                    LogUtils.debug(decodeString("").intern(), decodeString("").intern());
                    adjustLayout(screenWidth, screenHeight, videoWidth, videoHeight, true);
                    return;
                }
            } else {
                if (videoWidth < videoHeight) {
                    LogUtils.debug(decodeString("").intern(), decodeString("").intern());
                    adjustLayout(screenWidth, screenHeight, videoWidth, videoHeight, false);
                    return;
                }
            }

            // 视频本身的宽高比
            float videoRatio = videoWidth / videoHeight;

            // 视频播放区域的宽高比
            float screenRatio = screenWidth / screenHeight;

            LogUtils.debug(decodeString("").intern(), decodeString("").intern() + screenHeight + decodeString("").intern() + screenWidth);
            LogUtils.debug(decodeString("").intern(), decodeString("").intern() + videoHeight + decodeString("").intern() + videoWidth);
            LogUtils.debug(decodeString("").intern(), decodeString("").intern() + videoRatio + decodeString("").intern() + screenRatio
                    + decodeString("").intern() + (9.0f / 16) + decodeString("").intern() + (16.0f / 9));


            // 16:9 的视频在更长的屏幕上按 16:9 居中显示
            boolean showBlack = false;
            if (isVertical) {
                // Example: a 1080x2400 screen (ratio 0.45) and a 720x1280 video (ratio 0.5625)
                // give 1350x2400. The ratio test is exact float equality.
                if (screenRatio < (9.0f / 16) && videoRatio == (9.0f / 16)) {
                    showBlack = true;
                    videoWidth = (screenHeight * 9) / 16;
                    videoHeight = screenHeight;
                }
            } else {
                // Example: a 2400x1080 screen and a 1280x720 video give 2400x1350.
                if (screenRatio > (16.0f / 9) && videoRatio == (16.0f / 9)) {
                    showBlack = true;
                    videoHeight = (screenWidth * 9) / 16;
                    videoWidth = screenWidth;
                }
            }
            LogUtils.info(decodeString("").intern(), decodeString("").intern() + videoHeight + decodeString("").intern() + videoWidth);
            // 不符合黑边显示特征，按照全屏显示
            if (!showBlack) {
                LogUtils.info(decodeString("").intern(), decodeString("").intern() + screenHeight + decodeString("").intern() + screenWidth);
                videoWidth = screenWidth;
                videoHeight = screenHeight;
            }

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) videoWidth, (int) videoHeight);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            if (getRenderView() != null) {
                if (getRenderView() instanceof TextureView) {
                    TextureView videoView = (TextureView) getRenderView();
                    videoView.setLayoutParams(layoutParams);
                } else if (getRenderView() instanceof SurfaceView) {
                    SurfaceView videoView = (SurfaceView) getRenderView();
                    videoView.setLayoutParams(layoutParams);
                }

                // When it has layout params, the container takes the same size as the render view.
                ViewGroup.LayoutParams containerLayoutParams = container.getLayoutParams();
                if (containerLayoutParams != null) {
                    containerLayoutParams.height = (int) videoHeight;
                    containerLayoutParams.width = (int) videoWidth;
                    container.setLayoutParams(containerLayoutParams);
                }
            }
            LogUtils.debug(decodeString("").intern(), decodeString("").intern());
        } catch (Throwable e) {
            LogUtils.warn(decodeString("").intern(), decodeString("").intern(), e);
        }

    }

    @Override
    public VideoPlayerProxy getVideoPlayer() {
        return videoPlayer;
    }

    @Override
    public void onExtraClick(NativeVideoController controller, View page) {
        handleExtraClick(controller, page, false);
    }

    /**
     * Empty hook. onExtraClick passes false for isAutoPlay.
     */
    public void handleExtraClick(NativeVideoController controller, View page, boolean isAutoPlay) {
    }

    private void stopProgressUpdate() {
        handler.removeCallbacks(progressTask);
    }

    private void startProgressUpdate() {
        // Removing first keeps a single polling loop running. The first poll comes 800 ms after
        // start, later ones every 200 ms.
        stopProgressUpdate();
        handler.postDelayed(progressTask, 800L);
    }

    /**
     * 缓冲开始后按播放状态设置超时时间
     */
    private void startBufferingTimeout() {
        int time = 5;
        int state = getPlayState();
        if (state == 2 || state == 1) {
            time = AppContext2.getAdConfigManager().getTimeoutSec();
            time = time * 1000;
        } else if (state == 3) {
            time = AppContext2.getAdConfigManager().getCodeKValue(String.valueOf(adType));
        }

        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, time);
    }

    @Override
    public VideoControlLayout getControlView() {
        return controlView;
    }

    /**
     * The control view decides, from the released bar position, whether a seek shows the loading
     * controls.
     */
    private boolean needLoadingOnSeek(int position) {
        return controlView.isSeekLoading(position);
    }

    /**
     * The second argument is treated as the duration: it is stored, drives the bar and the
     * percentage, then goes to the callback. Callback exceptions are logged rather than
     * propagated.
     */
    private void updateProgress(long position, long progress) {
        this.position = position;
        duration = progress;

        controlView.setProgress(position, progress);

        int pp = ProgressUtils.calculatePercent(position, progress);
        controlView.setProgressPercent(pp);
        try {
            if (callback != null) {
                callback.onProgressUpdate(position, progress);
            }
        } catch (Throwable e) {
            LogUtils.warn(decodeString("").intern(), decodeString("").intern(), e);
        }
    }

    /**
     * 是否拥有有效参照物
     *
     * @return
     */
    private boolean hasContext() {
        // Most entry points return early when this is false.
        return contextRef != null && contextRef.get() != null;
    }

    /**
     * Stores the start point (raising maxPosition if larger), resets the controls, starts the
     * player with sound matching muted, and restarts polling. replay passes -1.
     */
    public void playFromPosition(long position) {
        this.position = position;
        maxPosition = maxPosition > this.position ? maxPosition : this.position;
        if (controlView != null) {
            controlView.resetPlayState();
        }
        if (videoPlayer != null) {
            videoPlayer.start(true, this.position, !muted);
            startProgressUpdate();
        }
    }

    @Override
    public void pauseVideo() {
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    @Override
    public void onNetworkTipAction(NetworkTipLayout.Action state, String type) {
        // CONTINUE also records the user's choice, so later network changes stop pausing playback.
        switch (state) {
            case PAUSE:
                pausePlayback();
                break;
            case CLOSE:
                close(true);
                break;
            case CONTINUE:
                resumePlay();
                networkWaiting = false;
                userPaused = true;
                break;
            default:
                break;
        }
    }

    /**
     * Prepares the controls for a seek: the surface is shown, the controls are set to non-playing,
     * the top bar is hidden and the control bar is scheduled to hide.
     */
    private void resetControlsForSeek() {
        if (controlView != null) {
            controlView.setSurfaceVisibility(View.VISIBLE);
            controlView.setPlayingState(false, false);
            controlView.setTopBarVisible(false);
            controlView.scheduleHideControlBar();
            controlView.resetControls();
        }
    }

    /**
     * 网络类型变化时，非 WIFI 且有网络则暂停并提示
     */
    private boolean handleNetworkChange(int tipType) {
        int type = NetworkUtils.getNetworkType(AppContext2.getContext());
        if (type != 4 && type != 0) {
            pausePlayback();
            networkWaiting = true;
            userPaused = false;
            if (controlView != null && material != null) {
                return controlView.showNetworkTip(tipType, material.getPlayInfo(), true);
            }
        } else if (type == 4) {
            networkWaiting = false;
            if (controlView != null) {
                controlView.hideNetworkTip();
            }
        }
        return true;
    }

    @Override
    public void resumePlay() {
        if (controlView != null) {
            controlView.resetPlayState();
            controlView.hideNetworkTip();
            controlView.resetEndState();
        }
        if (videoPlayer != null) {
            videoPlayer.start(false, position, !muted);
            startProgressUpdate();
        }
        if (!started && firstFrameRendered) {
            onPlayResume();
        }
    }

    @Override
    public boolean isNetworkWaiting() {
        return networkWaiting;
    }

    /**
     * @param orientation 界面旋转的角度
     */
    public void setOrientation(int orientation) {
        if (!hasContext()) {
            return;
        }
        int enable = orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE ? View.VISIBLE : View.GONE;
        Context context = contextRef.get();
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        try {
            activity.setRequestedOrientation(orientation);
        } catch (Throwable ignored) {}
        if (enable == View.VISIBLE) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    @Override
    public void close(boolean isAutoPlayClick) {
        destroy();
    }

    @Override
    public void setReady(boolean ready) {
        this.ready = ready;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void setOffset(long startSize) {
        offset = startSize;
    }

    @Override
    public void replay() {
        if (controlView != null) {
            controlView.scheduleHideControlBar();
            controlView.resetPlayState();
        }
        if (controlView != null) {
            controlView.resetEndState();
        }
        playFromPosition(-1L);
        if (videoPlayer != null) {
            videoPlayer.restart();
        }
    }

    @Override
    public void play() {
        if (videoPlayer != null) {
            videoPlayer.resume();
        }
    }

    @Override
    public void setCallback(NativeVideoListener.PlayCallback callback) {
        this.callback = callback;
    }

    @Override
    public void destroy() {
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
        if (controlView != null) {
            controlView.release();
        }
        if (handler != null) {
            handler.removeCallbacks(timeoutTask);
            handler.removeCallbacks(hideTask);
            handler.removeCallbacksAndMessages(null);
            stopProgressUpdate();
        }

        callback = null;
    }


    /**
     * 监听网络广播
     */
    private void onNetworkChanged(Context context) {
        if (!hasContext()) {
            return;
        }
        int newType = NetworkUtils.getNetworkType(context);
        if (networkType == newType) {
            return;
        }
        if (!userPaused) {
            handleNetworkChange(2);
        }
        networkType = newType;
    }

    @Override
    public boolean isStalled() {
        return stalled;
    }

    @Override
    public void setPosition(long startElapsed) {
        position = startElapsed;
        maxPosition = maxPosition > position ? maxPosition : position;
    }

    @Override
    public long getPosition() {
        return position;
    }

    @Override
    public long getPlayedTime() {
        if (videoPlayer == null) {
            return 0;
        }
        return videoPlayer.getPlayedDuration() + offset;
    }

    @Override
    public long getBufferPosition() {
        if (getVideoPlayer() == null) {
            return 0;
        }
        return getVideoPlayer().getBufferedPosition();
    }

    @Override
    public int getProgressPercent() {
        return ProgressUtils.calculatePercent(maxPosition, duration);
    }

    @Override
    public void pausePlayback() {
        pausedPosition = getPlayedTime();
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
        if (!started && firstFrameRendered) {
            onPlayPause();
        }
    }

    /**
     * Every completion reports the load duration and percent, shows the end card when the material
     * has one, and sets ready. Only the first completion calls onPlayComplete and pins position,
     * maxPosition and progress to the duration. Example: a duration of 15000 yields progress
     * 15000/15000.
     */
    private void onComplete(int what) {
        if (!hasContext()) {
            return;
        }
        if (controlView == null) {
            return;
        }
        // 取消超时任务
        handler.removeCallbacks(timeoutTask);
        controlView.hideLoading();
        loadDuration = System.currentTimeMillis() - loadStartTime;
        if (callback != null) {
            callback.onPlayComplete(loadDuration, ProgressUtils.calculatePercent(position, duration));
        }
        if (SdkUtils.hasEndCard(material)) {
            controlView.showEndCard(material, contextRef, true);
        }
        if (!started) {
            onPlayComplete();
            started = true;
            updateProgress(duration, duration);
            position = duration;
            maxPosition = duration;
        }
        ready = true;
    }

    @Override
    public void releaseResources() {
        destroy();
    }

    @Override
    public long getDuration() {
        return duration;
    }

    /**
     * extraParams go in first and the play-start params second, so the latter win on duplicate
     * keys.
     */
    protected Map<String, Object> buildPlayParams () {
        Map<String, Object> extras = new HashMap<>();
        if (extraParams != null) {
            for (Map.Entry<String, Object> paramEntry : extraParams.entrySet()) {
                extras.put(paramEntry.getKey(), paramEntry.getValue());
            }
        }
        Map<String, Object> videoParam = SdkUtils.getPlayStartParams(playElapsed, material, getVideoPlayer());
        if (videoParam != null) {
            for (Map.Entry<String, Object> paramEntry : videoParam.entrySet()) {
                extras.put(paramEntry.getKey(), paramEntry.getValue());
            }
        }
        return extras;
    }

    /**
     * The opposite order: event params go in first and extraParams overwrite duplicates.
     */
    protected Map<String, Object> buildReportParams () {
        Map<String, Object> extras = new HashMap<>();
        Map<String, Object> videoParam = SdkUtils.getVideoEventParams(material, getBufferPosition(), getVideoPlayer());
        if (videoParam != null) {
            for (Map.Entry<String, Object> paramEntry : videoParam.entrySet()) {
                extras.put(paramEntry.getKey(), paramEntry.getValue());
            }
        }
        if (extraParams != null) {
            for (Map.Entry<String, Object> paramEntry : extraParams.entrySet()) {
                extras.put(paramEntry.getKey(), paramEntry.getValue());
            }
        }
        return  extras;
    }

    @Override
    public void setPlayEnabled(boolean muted) {
    }

    @Override
    public void setFullScreenListener(FullScreenListener callback) {
        // Only a weak reference is kept, so the caller must hold the listener itself.
        listenerRef = new WeakReference<>(callback);
    }

    @Override
    public void setPlayStateListener(NativeVideoListener.PlayStateListener callback) {
    }

    @Override
    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public void setExtraParams(Map<String, Object> extraParams) {
        this.extraParams = extraParams;
    }

    @Override
    public void setMute(boolean muted) {
        this.muted = muted;
        if (videoPlayer != null) {
            videoPlayer.setMute(muted);
        }
    }

    @Override
    public void setPausedByUser(boolean stop) {
        this.pausedByUser = stop;
        controlView.setPausedByUser(stop);
    }

    /**
     * 开始渲染第一帧视频
     */
    protected abstract void onPlayStarted();

    /**
     * 开始渲染第一帧视频
     */
    protected abstract void onFirstFrameRendered();

    @Override
    public void setProgressEnabled(boolean show) {
        progressEnabled = show;
    }

    @Override
    public long getCurrentPosition() {
        return videoPlayer == null ? 0 : videoPlayer.getCurrentPosition() + offset;
    }

    /**
     * Switches the controls to the loading look when asked, then seeks. Nothing happens without a
     * player.
     */
    private void seekTo(long sp, boolean loading) {
        if (videoPlayer == null) {
            return;
        }
        if (loading) {
            resetControlsForSeek();
        }
        videoPlayer.seekTo(sp);
    }

    /**
     * Null when the context or the controls are gone, so the layout code checks it.
     */
    private RenderView getRenderView() {
        if (contextRef == null || contextRef.get() == null || controlView == null) {
            return null;
        }
        return controlView.getRenderView();
    }

    /**
     * Order matters here. Material and context are stored before initControlView, which passes the
     * material and this controller to the control layout, and the slot type lookup dereferences
     * the material. TextureView rendering is chosen on API 17 and later, which decides which
     * message marks the first frame.
     */
    protected BaseVideoController(Context context, ViewGroup container, AdInfo material) {
        networkType = NetworkUtils.getNetworkType(context);
        this.container = container;
        this.contextRef = new WeakReference<>(context);
        this.material = material;

        initControlView(context);
        adType = SdkUtils.getSlotType(this.material.getSlotKey());

        useTextureView = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * @param context
     */
    @SuppressLint("InflateParams")
    private void initControlView(Context context) {
        EnumSet<NativeVideoController.ControlFlag> controlVisibilities = EnumSet.noneOf(NativeVideoController.ControlFlag.class);
        controlVisibilities.add(NativeVideoController.ControlFlag.BASE);
        controlVisibilities.add(NativeVideoController.ControlFlag.EXTRA);
        controlView = new VideoControlLayout(context.getApplicationContext(),
                LayoutInflater.from(context.getApplicationContext()).inflate(
                        ResourceUtils.getLayoutId(context, decodeString("").intern()),
                        null, false), true,  controlVisibilities, this.material, this);
        controlView.setListener(this);
    }

    /**
     * 按屏幕尺寸调整视频布局
     */
    private void adjustVideoLayout() {
        try {
            if (contextRef == null || contextRef.get() == null || getRenderView() == null || videoPlayer == null || videoPlayer.getMediaPlayer() == null || material == null) {
                return;
            }

            boolean isVertical = material.getTemplateType() == 15;
            int[] screenSize = ReportExtrasUtils.getScreenSize(AppContext2.getContext());

            float screenWidth = screenSize[0];
            float screenHeight = screenSize[1];
            MediaPlayer player = videoPlayer.getMediaPlayer();
            float videoWidth = player.getVideoWidth();
            float videoHeight = player.getVideoHeight();

            adjustLayout(screenWidth, screenHeight, videoWidth, videoHeight, isVertical);
            LogUtils.debug(decodeString("").intern(), decodeString("").intern());
        } catch (Throwable e) {
            LogUtils.error(decodeString("").intern(), decodeString("").intern(), e);
        }
    }

    /**
     * Transforms each character by its index modulo 4. Indices 0 to 2 are XORed with a fixed mask
     * and cut to a char; index 3 is bitwise-complemented.
     */
    private static String decodeString(String str) {
        StringBuilder stringBuilder = new StringBuilder();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    stringBuilder.append((char) (charArray[i] ^ 0x0003f2d9));
                    break;
                case 1:
                    stringBuilder.append((char) (charArray[i] ^ 0x585776e2));
                    break;
                case 2:
                    stringBuilder.append((char) (charArray[i] ^ 0x44a65fb4));
                    break;
                default:
                    stringBuilder.append((char) (~charArray[i]));
            }
        }
        return stringBuilder.toString();
    }
}
