package com.bytedance.sdk.openadsdk.downloadnew.core;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.core.data.AdInfo;

/** The download of one ad's app, as the ad's views drive it. */
public interface DownloadController {

    /** Hears the download events of an ad; false when it does not take the event. */
    interface Listener {
        boolean onEvent(int adId, AdInfo info, String tag, String label, Object extra);
    }

    /** Binds the ad's download to the layer, which opens its app when it is installed. */
    void init();

    /** Binds the ad's download again, after its view came back. */
    void refresh();

    /** Starts the download, through the confirmation dialog when the ad's settings ask for one. */
    void download();

    /** Starts the download at once. */
    void downloadNow();

    void pause();

    void resume();

    /** Unbinds the ad's download from the layer. */
    void release();

    boolean isDownloading();

    boolean isPaused();

    boolean isCompleted();

    boolean tryInstall(boolean flag);

    boolean tryOpen(boolean flag);

    void setActivity(Activity activity);

    void registerInjected(View view);

    void setDownloadListener(TTAppDownloadListener listener);

    void addDownloadListener(TTAppDownloadListener listener, boolean flag);

    void registerListener(int type, Listener listener);

    /** Binds the download again when the ad's view is back on screen: by default as refresh() does. */
    default void bind() {
        refresh();
    }

    /** Unbinds the download when the ad's view leaves the screen: by default as release() does. */
    default void unbind() {
        release();
    }

    /** Takes the view that the ad shows in: by default as registerInjected(view) does. */
    default void setAnchorView(View view) {
        registerInjected(view);
    }

    /** Moves the download on after a click on the ad: by default it starts it as download() does. */
    default void updateState() {
        download();
    }
}
