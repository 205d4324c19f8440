/*
 * Hosts the download engine in an Android Service by handing its lifecycle callbacks to a
 * DownloadServiceController obtained from DownloadManager. onCreate registers this service as the
 * manager's context and gives the controller a weak reference back to the service. onStartCommand
 * passes each start request to the controller on DownloadManager's default executor rather than on
 * the calling thread, and returns START_REDELIVER_INTENT. onBind returns the controller's binder.
 * onDestroy asks the controller to stop and then clears the field. All of these callbacks, and any
 * subclass, share the delegate field, and a subclass may install a different controller in its own
 * onCreate.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.umeng.download.pro.DownloadLogger;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;

public class DownloadService extends Service {

    private static final String logTag = "";
    /**
     * The field is protected so a subclass can replace the controller. It becomes null after
     * onDestroy, which is why the queued task and onBind check it before use.
     */
    protected DownloadServiceController delegate;

    @Override
    public void onCreate() {
        super.onCreate();
        DownloadManager.setContext(this);
        delegate = DownloadManager.getDownloadInfoProvider();
        // With a WeakReference, the controller's pointer to the service does not by itself keep
        // this Service object reachable after Android destroys it.
        delegate.setServiceRef(new WeakReference(this));
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (DownloadLogger.isDebugEnabled()) {
            DownloadLogger.debug(logTag, decodeServiceText("").intern());
        }

        delegate.onDestroy();

        // If DownloadManager has no default executor, the start request never reaches the
        // controller, but START_REDELIVER_INTENT is still returned.
        ExecutorService defaultExecutorService = DownloadManager.getDefaultExecutor();
        if (defaultExecutorService != null) {
            defaultExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    // The field is checked again inside the task because onDestroy may set it to
                    // null before the executor gets to run the task. The parameters are final so
                    // the anonymous Runnable can capture them.
                    if (delegate != null) {
                        delegate.onStartCommand(intent, flags, startId);
                    }
                }

                // Decodes an obfuscated string literal.
                private static String decodeTaskText(String text) {
                    StringBuilder builder = new StringBuilder();
                    char[] chars = text.toCharArray();
                    for (int i = 0; i < chars.length; i++) {
                        // This follows the same per-position scheme as the other helpers with its
                        // own three constants: XOR for positions 0 to 2 modulo 4, and bitwise NOT
                        // for position 3.
                        switch (i % 4) {
                            case 0:
                                builder.append((char) (chars[i] ^ 0x26e3b));
                                break;
                            case 1:
                                builder.append((char) (chars[i] ^ 0x56a30015));
                                break;
                            case 2:
                                builder.append((char) (chars[i] ^ 0x48ba52a4));
                                break;
                            default:
                                builder.append((char) ~chars[i]);
                                break;
                        }
                    }
                    return builder.toString();
                }
            });
        }
        // START_REDELIVER_INTENT asks Android to recreate the service after it is killed and to
        // deliver the last intent again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // The log records whether a controller exists. With no controller, onBind returns null, so
        // there is no binder for clients to use.
        DownloadLogger.debug(logTag, decodeServiceText("").intern()
                + (delegate != null));
        if (delegate != null) {
            return delegate.onBind(intent);
        }
        return null;
    }

    @Override
    public void onDestroy() {
        if (DownloadLogger.isDebugEnabled()) {
            DownloadLogger.debug(logTag, decodeServiceText("").intern());
        }
        // stopSelfSafely runs before the field is cleared. Clearing it then makes any start task
        // still queued on the executor do nothing.
        if (delegate != null) {
            delegate.stopSelfSafely();
            delegate = null;
        }
        super.onDestroy();
    }

    // Decodes an obfuscated string literal.
    private static String decodeServiceText(String text) {
        StringBuilder builder = new StringBuilder();
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Characters at positions 0, 1 and 2 modulo 4 are XORed with separate constants and
            // truncated to char. Every fourth character is inverted.
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x3cce5));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x5849b954));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0x11749b93));
                    break;
                default:
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }

}
