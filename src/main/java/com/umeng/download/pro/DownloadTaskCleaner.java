/*
 * Removes a download when a settings flag allows it: it deletes the saved file, clears the task's
 * data in the downloader by id, and then posts to the main thread to show a toast and cancel the
 * DownloadController registered for the task's URL. A lazily created singleton holds one
 * main-looper Handler that is reused across calls.
 */
package com.umeng.download.pro;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class DownloadTaskCleaner {
    /**
     * Volatile so the double-checked locking in getInstance does not hand out a partly built
     * object.
     */
    private static volatile DownloadTaskCleaner instance;
    private Handler handler = null;
    /**
     * Does nothing when disabled or when di is null; a failure while deleting the file is printed
     * and does not stop the data clearing or the posted work.
     */
    public void cleanupTask(final Context context, final DownloadInfo di) {
        if (!isEnabled()) {
            return;
        }
        if (di ==  null) {
            return;
        }
        try {
            File file = new File(di.getSavePath(), di.getName());
            // isFile is already false for a missing path, and the result of delete is ignored.
            if (file.isFile() && file.exists()) {
                file.delete();
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        final String url = di.getUrl();
        // Runs on the calling thread before the post, so the task data is cleared even before the
        // main thread runs the Runnable.
        com.ss.android.socialbase.downloader.downloader.DownloadManager2.getInstance(context).clearTaskData(di.getId());
        handler.post(new Runnable() {
            @Override
            public void run() {
                AdConfig.getDialogFactory().showToast(3, AdConfig.getContext(), null, decodeMessage("").intern(), null, 0);
                // The controller is looked up by the URL captured before posting; when none is
                // registered, only the toast is shown.
                DownloadController task = DownloadTaskManager.getInstance().getTask(url);
                if (null != task) {
                    task.cancelAll();
                }
            }

            // Uses the same index-modulo-4 XOR and complement scheme as decodeString, with its own
            // keys.
            private static String decodeMessage(String encodeStr) {
                StringBuilder decodeStr = new StringBuilder();
                char[] chars = encodeStr.toCharArray();
                for (int i = 0; i < chars.length; ++i) {
                    switch(i % 4) {
                        case 0:
                            decodeStr.append((char)(chars[i] ^ 0x33DB2));
                            break;
                        case 1:
                            decodeStr.append((char)(chars[i] ^ 0x581C5283));
                            break;
                        case 2:
                            decodeStr.append((char)(chars[i] ^ 0x1C06FE8D));
                            break;
                        default:
                            decodeStr.append((char) ~chars[i]);
                    }
                }
                return decodeStr.toString();
            }
        });
    }
    public static DownloadTaskCleaner getInstance() {
        if (instance == null) {
            synchronized (DownloadTaskCleaner.class) {
                if (instance == null) {
                    instance = new DownloadTaskCleaner();
                }
            }
        }
        return instance;
    }

    public DownloadTaskCleaner() {
    }
    /**
     * True only when the settings value under the decoded key equals 1; a missing key falls back
     * to 0, which keeps cleanup off.
     */
    public boolean isEnabled() {
        return AdConfig.getSettings().optInt(decodeString("").intern(), 0) == 1;
    }



    private static String decodeString(String encodeStr) {
        StringBuilder decodeStr = new StringBuilder();
        char[] chars = encodeStr.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            switch(i % 4) {
                case 0:
                    decodeStr.append((char)(chars[i] ^ 0x40624));
                    break;
                case 1:
                    decodeStr.append((char)(chars[i] ^ 0x586347CD));
                    break;
                case 2:
                    decodeStr.append((char)(chars[i] ^ 0x522E4A35));
                    break;
                default:
                    decodeStr.append((char) ~chars[i]);
            }
        }
        return decodeStr.toString();
    }
}
