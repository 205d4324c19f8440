/*
 * Receives broadcasts and forwards selected actions to DownloadNotificationService by starting it
 * with an Intent that carries the same action string. onReceive drops a null context, a null
 * intent and an empty action, then compares the action against decoded constants. One action is
 * forwarded only while DownloadManager.isEnabled() is true, and four others are forwarded
 * unconditionally. Any other action is ignored. Both forwarding paths catch every Throwable from
 * startService, so a failed start never escapes the receiver.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ss.android.socialbase.downloader.notification.DownloadNotificationService;
import com.umeng.download.pro.DownloadLogger;

public class DownloadActionReceiver extends BroadcastReceiver {

    private static final String logTag = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null)
            return;
        final String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        // The first action also writes a debug log when debug logging is on, then goes through the
        // enabled check. intern() only returns the pooled copy of the decoded text, and equals
        // does the actual comparison.
        if (action.equals(decodeActionText("").intern())) {
            if (DownloadLogger.isDebugEnabled()) {
                DownloadLogger.debug(logTag, decodeActionText("").intern());
            }

            sendActionIfEnabled(context, action);

        } else if (action.equals(decodeActionText("").intern())
                || action.equals(decodeActionText("").intern())
                || action.equals(decodeActionText("").intern())
                || action.equals(decodeActionText("").intern())) {
            sendAction(context, action);
        }
    }


    /**
     * Builds an explicit Intent for DownloadNotificationService and copies the broadcast action
     * onto it, so the service can tell which event arrived. Catching Throwable keeps, for example,
     * a SecurityException or IllegalStateException from startService out of onReceive.
     */
    private void sendAction(Context context, String action) {

        try {
            Intent downloadNotifyIntent = new Intent(context, DownloadNotificationService.class);
            downloadNotifyIntent.setAction(action);
            context.startService(downloadNotifyIntent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }



    private void sendActionIfEnabled(Context context, String action) {
        // Without this check the method behaves like sendAction; when the manager is disabled
        // nothing is started.
        if (!DownloadManager.isEnabled())
            return;
        try {
            Intent downloadNotifyIntent = new Intent(context, DownloadNotificationService.class);
            downloadNotifyIntent.setAction(action);
            context.startService(downloadNotifyIntent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    // Decodes an obfuscated string literal.
    private static String decodeActionText(String text) {
        StringBuilder builder = new StringBuilder();
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Each character is transformed according to its position modulo 4. Positions 0, 1 and
            // 2 are XORed with their own constant, and the char cast keeps only the low 16 bits.
            // Position 3 is bitwise-inverted. The output therefore always has the same length as
            // the input.
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x4c089));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x59d0b721));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0x79936c06));
                    break;
                default:
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
