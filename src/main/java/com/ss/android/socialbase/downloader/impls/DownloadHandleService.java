/*
 * Started service that turns incoming intents into download task operations. onCreate hands the
 * service to DownloadManager as its context. Each onStartCommand then passes the intent to
 * handleIntent, which reads a task id and picks one of three actions: process the task on the
 * default executor, dispatch it directly, or call DownloadManager.startService2. The service
 * refuses binding. It returns START_NOT_STICKY, so after being killed the system does not restart
 * it unless new start intents are pending.
 */
package com.ss.android.socialbase.downloader.impls;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.ss.android.socialbase.downloader.downloader.DownloadCenter;
import com.ss.android.socialbase.downloader.downloader.DownloadManager;

public class DownloadHandleService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        handleIntent(intent);
        return Service.START_NOT_STICKY;
    }

    private static final String EMPTY_STRING = "";

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // getIntExtra returns the default 0 when the extra is absent, so 0 serves as the no-task
        // marker and such intents are ignored.
        final int taskId = intent.getIntExtra(decode("").intern(), 0);
        if (taskId == 0) {
            return;
        }
        
        // The action is checked against three decoded constants in order, and the first match
        // wins. An action that matches none of them does nothing.
        if (action.equals(decode("").intern())) {
            // onStartCommand runs on the main thread, so processing is moved onto the default
            // executor. Any exception inside the task is printed and swallowed, which leaves the
            // service running.
            DownloadManager.getDefaultExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        DownloadCenter.getInstance().processTask(taskId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Decodes an obfuscated string literal
                private String decode(String s) {
                    StringBuilder builder = new StringBuilder();
                    char[] chars = s.toCharArray();
                    for (int i = 0; i < chars.length; i++) {
                        switch (i % 4) {
                            case 0:
                                builder.append((char) (chars[i] ^ 0x4c26f));
                                break;
                            case 1:
                                builder.append((char) (chars[i] ^ 0x59d0c9ae));
                                break;
                            case 2:
                                builder.append((char) (chars[i] ^ 0x7995a9c3));
                                break;
                            default:
                                builder.append((char) ~chars[i]);
                                break;
                        }
                    }
                    return builder.toString();
                }
            });
        } else if (action.equals(decode("").intern())) {
            // Unlike the first branch, this call runs synchronously on the thread that delivered
            // the intent.
            DownloadCenter.getInstance().dispatchTask(taskId);
        } else if (action.equals(decode("").intern())) {
            DownloadManager.startService2();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // onCreate runs before the first onStartCommand, so the context is registered before
        // handleIntent reaches DownloadManager.
        DownloadManager.setContext(this);
    }

    // Decodes an obfuscated string literal
    private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x3d8e6));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x5854a5a3));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0x1d80e11b));
                    break;
                default:
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
