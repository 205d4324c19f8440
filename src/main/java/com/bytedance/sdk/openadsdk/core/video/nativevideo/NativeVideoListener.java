/*
 * Player interface that the ad's views call to play, pause, seek and query playback. PlayCallback
 * reports buffering timeouts, interruptions, progress and the end. getVideoPlayer and
 * getControlView expose the MediaPlayer wrapper and the control layout.
 */
package com.bytedance.sdk.openadsdk.core.video.nativevideo;

import com.bytedance.sdk.openadsdk.core.video.player.VideoPlayerProxy;

import java.util.List;
import java.util.Map;

/** The player of a native ad's video, as the ad's views drive it. */
public interface NativeVideoListener {

    /** Hears a video's playback: buffering that lasts too long, interruptions, progress and the end. */
    interface PlayCallback {
        void onBufferingTimeout();

        /**
         * Interruption and completion report the same pair of figures, load duration and a
         * percent, so a listener can treat both ends alike.
         */
        void onPlayInterrupted(long loadDuration, int percent);

        void onProgressUpdate(long position, long duration);

        void onPlayComplete(long loadDuration, int percent);
    }

    /** Hears the player's state. */
    interface PlayStateListener {
    }

    /**
     * Takes everything one play needs in a single call: sources, size, id, start position and
     * mute.
     */
    boolean playVideo(String videoUrl, String videoModel, int videoWidth, int videoHeight, List<String> videoList,
                      String videoId, long position, boolean isMute);

    VideoPlayerProxy getVideoPlayer();

    VideoControlLayout getControlView();

    void pauseVideo();

    void resumePlay();

    boolean isNetworkWaiting();

    void close(boolean isAutoPlayClick);

    void setReady(boolean ready);

    boolean isReady();

    void setOffset(long startSize);

    void replay();

    void play();

    void setCallback(PlayCallback callback);

    void destroy();

    boolean isStalled();

    void setPosition(long position);

    long getPosition();

    long getPlayedTime();

    long getBufferPosition();

    int getProgressPercent();

    void pausePlayback();

    void releaseResources();

    long getDuration();

    void setPlayEnabled(boolean enabled);

    void setFullScreenListener(FullScreenListener listener);

    void setPlayStateListener(PlayStateListener listener);

    void setDuration(long duration);

    void setExtraParams(Map<String, Object> extraParams);

    void setMute(boolean muted);

    void setPausedByUser(boolean paused);

    void setProgressEnabled(boolean show);

    long getCurrentPosition();
}
