/*
 * Wraps one MediaPlayer at a time. start either builds and prepares a new player for the source,
 * or seeks the prepared one. Player events become Handler messages with the codes listed below.
 * Some fields outlive each player: the drawing surface or holder, the user's pause, the mute flag
 * and the played-time clock. stopClock folds the clock into a running total on pause, completion
 * and release. Calls that touch the player check prepared or null first, because release nulls the
 * player and clears prepared.
 */
package com.bytedance.sdk.openadsdk.core.video.player;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.bytedance.sdk.openadsdk.core.video.info.VideoInfo;
import com.bytedance.sdk.openadsdk.utils.LogUtils;

/**
 * Plays a video on the system's MediaPlayer and tells the controller's handler how it goes: 108 the duration,
 * 109 the position, 302 the end, 303 an error (what, extra), 304 an info (what), 305 the start of playback,
 * 306 a finished seek, 311 a new video size, 314 playback (re)started.
 */
public class VideoPlayerProxy {

    private final Handler handler;
    private MediaPlayer player;
    private VideoInfo source;
    private SurfaceHolder holder;
    private Surface surface;
    /**
     * True from onPrepared until release; it guards the direct player calls.
     */
    private boolean prepared;
    /**
     * The caller's pause. A pause that arrives while preparing keeps onPrepared from starting
     * playback.
     */
    private boolean paused;
    private boolean completed;
    private boolean muted;
    private long startPosition;
    /**
     * Elapsed-realtime start of the current playing stretch, or 0 when not playing. played holds
     * the sum of finished stretches.
     */
    private long playStart;
    private long played;
    private int bufferedPercent;

    public VideoPlayerProxy(Handler handler) {
        this.handler = handler;
    }

    public void setDataSource(VideoInfo source) {
        this.source = source;
    }

    /** Plays from the position: a fresh prepare of the source when asked or when none was prepared, else a seek. */
    public void start(boolean reload, long position, boolean sound) {
        // Set before preparing so that onPrepared's applyVolume picks it up.
        muted = !sound;
        // A player that exists but is unprepared (still preparing, or failed) is rebuilt too.
        // Example: with reload false on a prepared player, start(false, 5000, true) seeks to 5 s
        // and resumes.
        if (reload || player == null || !prepared) {
            prepare(position);
        } else {
            completed = false;
            // MediaPlayer seeks in int milliseconds, so the long is narrowed.
            player.seekTo((int) position);
            resume();
        }
    }

    private void prepare(long position) {
        // Releases any earlier player first, folding its playing time into played. With no source,
        // player stays null and nothing is prepared.
        release();
        if (source == null) {
            return;
        }
        startPosition = position;
        completed = false;
        paused = false;
        player = new MediaPlayer();
        // Runs when preparation ends. It seeks to the saved start, applies mute, then starts
        // unless paused; it sends 314 only on a real start, and 305 either way.
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (startPosition > 0) {
                mp.seekTo((int) startPosition);
            }
            applyVolume();
            if (!paused) {
                mp.start();
                playStart = SystemClock.elapsedRealtime();
                send(314, 0, 0, null);
            }
            send(305, 0, 0, null);
        });
        player.setOnCompletionListener(mp -> {
            completed = true;
            stopClock();
            send(302, 0, 0, null);
        });
        player.setOnErrorListener((mp, what, extra) -> {
            send(303, what, extra, null);
            // Returning true marks the error handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
        player.setOnInfoListener((mp, what, extra) -> {
            send(304, what, extra, null);
            return false;
        });
        player.setOnSeekCompleteListener(mp -> send(306, 0, 0, null));
        player.setOnVideoSizeChangedListener((mp, width, height) -> send(311, width, height, null));
        // Only the field changes; getBufferedPosition turns this percent into milliseconds.
        player.setOnBufferingUpdateListener((mp, percent) -> bufferedPercent = percent);
        try {
            player.setDataSource(source.url);
            // A Surface from a texture takes precedence over a SurfaceHolder when both are set.
            if (surface != null) {
                player.setSurface(surface);
            } else if (holder != null) {
                player.setDisplay(holder);
            }
            player.prepareAsync();
        } catch (Exception e) {
            LogUtils.debug("video source failed: " + e);
            // A failed setup reports 303 with what 1 and extra 0. prepared stays false, so the
            // next start prepares again.
            send(303, 1, 0, null);
        }
    }

    private void send(int what, int arg1, int arg2, Object obj) {
        handler.sendMessage(handler.obtainMessage(what, arg1, arg2, obj));
    }

    private void applyVolume() {
        float volume = muted ? 0f : 1f;
        player.setVolume(volume, volume);
    }

    private void stopClock() {
        if (playStart > 0) {
            // Example: playStart 10000 and now 13500 adds 3500 to played. Zeroing playStart makes
            // a second call add nothing.
            played += SystemClock.elapsedRealtime() - playStart;
            playStart = 0;
        }
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
            stopClock();
        }
        paused = true;
    }

    public void resume() {
        // Does not touch an unprepared player, but still clears paused, so a pending onPrepared
        // will start playback.
        if (prepared && !player.isPlaying()) {
            player.start();
            playStart = SystemClock.elapsedRealtime();
            send(314, 0, 0, null);
        }
        paused = false;
    }

    public void restart() {
        completed = false;
        // On an unprepared player, both this seek and the resume skip the player.
        seekTo(0);
        resume();
    }

    public void seekTo(long position) {
        if (prepared) {
            player.seekTo((int) position);
        }
    }

    public void release() {
        if (player != null) {
            stopClock();
            player.release();
            player = null;
        }
        prepared = false;
    }

    public void setDisplay(SurfaceHolder holder) {
        this.holder = holder;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    public void setSurfaceTexture(SurfaceTexture texture) {
        Surface old = surface;
        // The new Surface is set on the player before the old one is released, so the player never
        // holds a released surface.
        surface = new Surface(texture);
        if (player != null) {
            player.setSurface(surface);
        }
        if (old != null) {
            old.release();
        }
    }

    public void setMute(boolean muted) {
        this.muted = muted;
        if (player != null) {
            applyVolume();
        }
    }

    public boolean isPlaying() {
        // prepared is checked first, so a released (null) player is never called.
        return prepared && player.isPlaying();
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isCompleted() {
        return completed;
    }

    public MediaPlayer getMediaPlayer() {
        return player;
    }

    /** Sends the video's duration (108). */
    public void queryDuration() {
        if (prepared) {
            send(108, 0, 0, (long) player.getDuration());
        }
    }

    /** Sends the playback's position (109). */
    public void queryPosition() {
        if (prepared) {
            send(109, 0, 0, (long) player.getCurrentPosition());
        }
    }

    public long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    /** @return how long the video has played, in milliseconds */
    public long getPlayedDuration() {
        // Example: played 4000 while playing for the last 1500 ms gives 5500.
        return played + (playStart > 0 ? SystemClock.elapsedRealtime() - playStart : 0);
    }

    /** @return how far the video is buffered, in milliseconds */
    public long getBufferedPosition() {
        // Widened to long before multiplying. Example: duration 60000 and 25 percent buffered
        // gives 15000.
        return prepared ? (long) player.getDuration() * bufferedPercent / 100 : 0;
    }
}
