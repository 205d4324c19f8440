/*
 * Schedules delayed messages on the main thread and turns each one, by its message code, into
 * download event reports. A lazily created shared instance owns a WeakHandler bound to the main
 * looper and registers itself as that handler's callback. scheduleTask posts a Message whose code
 * is the caller's int and whose payload is the task id, and onMessage receives it after the
 * configured delay. Code 7 also takes a Runnable out of pendingTasks, keyed by that id. Two static
 * helpers test a download status and whether an entry has a session.
 */
package com.umeng.download.pro;

import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

public class DelayedTaskHandler implements WeakHandler.MessageCallback {
    private static volatile DelayedTaskHandler instance = null;
    private static String tag = "";
    private WeakHandler handler;
    private ConcurrentHashMap<Long, Runnable> pendingTasks = null;

    /**
     * Double-checked locking: the volatile field keeps other threads from seeing a half-built
     * instance, and the second null check inside the lock stops two racing threads from both
     * constructing one.
     */
    public static DelayedTaskHandler getInstance() {
        if (instance == null) {
            synchronized (DelayedTaskHandler.class) {
                if (instance == null) {
                    instance = new DelayedTaskHandler();
                }
            }
        }
        return instance;
    }

    public DelayedTaskHandler() {
        this.pendingTasks = null;
        this.pendingTasks = new ConcurrentHashMap<>();
        this.handler = new WeakHandler(Looper.getMainLooper(), this);
    }

    /**
     * Returns the delay in milliseconds, as sendMessageDelayed expects. It falls back to 1200 when
     * the settings key is absent or is not a number.
     */
    public long getDelay() {
        long interval = AdConfig.getSettings().optLong(decode("").intern(), 1200L);
        return interval;
    }

    /**
     * True for a null status or for a status code of 0 or -4.
     */
    public static boolean isErrorCode(DownloadInfo status) {
        return status == null || status.getStatus() == 0 || status.getStatus() == -4;
    }

    /**
     * The int argument becomes the message code, not the wait; the wait always comes from
     * getDelay. task must be non-null because its id is read. For example, scheduleTask(7, task,
     * cfg) delivers code 7 with that task's id after 1200 ms by default.
     */
    public void scheduleTask(int delay, DownloadError task, ActionCallback config) {
        com.umeng.umzid.pro.LogUtils.logDebug(tag, decode("").intern() + delay, null);
        WeakHandler weakHandler = this.handler;
        // With no handler, the message is silently never sent.
        if (weakHandler == null) {
            return;
        }
        Message message = Message.obtain();
        message.what = delay;
        message.obj = task.getId();
        this.handler.sendMessageDelayed(message, getDelay());
    }

    @Override // com.umeng.download.pro.WeakHandler.MessageCallback
    public void onMessage(Message msg) {
        if (msg == null) {
            return;
        }
        boolean debugMode = false;
        if (AdConfig.getDebugConfig() != null) {
            debugMode = AdConfig.getDebugConfig().isDebugMode();
        }
        // Holds the task id carried in obj; it stays 0 when obj is not a Long.
        long enableTime = 0;
        if (msg.obj instanceof Long) {
            enableTime = ((Long) msg.obj).longValue();
        }
        // Codes 4 and 5 report only in debug mode, passing 2 and 1 respectively as the last
        // argument; code 6 and unknown codes do nothing.
        switch (msg.what) {
            case 4:
                if (!debugMode) {
                    return;
                }
                DownloadEventReporter.getInstance().reportDeepLinkResult(enableTime, true, 2);
                return;
            case 5:
                if (!debugMode) {
                    return;
                }
                DownloadEventReporter.getInstance().reportDeepLinkResult(enableTime, true, 1);
                return;
            case 6:
            default:
                return;
            case 7:
                // The Runnable is removed whether or not it runs, so a repeated code-7 message for
                // the same id finds nothing to post.
                Runnable runnable = this.pendingTasks.get(Long.valueOf(enableTime));
                this.pendingTasks.remove(Long.valueOf(enableTime));
                // In debug mode the Runnable is dropped unrun, and a click plus a true result are
                // reported. Otherwise the Runnable is posted to the main thread and a false result
                // is reported.
                if (debugMode) {
                    DownloadEventReporter.getInstance().reportClickEvent(enableTime, 1);
                    DownloadEventReporter.getInstance().reportDeepLinkResult(enableTime, true, 1);
                    return;
                }
                if (runnable != null) {
                    this.handler.post(runnable);
                }
                DownloadEventReporter.getInstance().reportDeepLinkResult(enableTime, false, 1);
                return;
        }
    }

    /**
     * True only when the entry, its session and a non-empty session user id are all present.
     */
    public static boolean hasValidSource(DownloadError entry) {
        return !(entry == null || entry.getSession() == null || TextUtils.isEmpty(entry.getSession().getUserId()));
    }

    // Decodes an encoded string literal.
    private static String decode(String str) {
        // Each char is transformed according to its position modulo 4. The first three positions
        // are XORed with a constant that the char cast truncates to 16 bits, and the fourth is
        // bitwise complemented. Empty input gives an empty string.
        StringBuilder sb = new StringBuilder();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (charArray[i] ^ 0x2b48e));
                    break;
                case 1:
                    sb.append((char) (charArray[i] ^ 0x56be465c));
                    break;
                case 2:
                    sb.append((char) (charArray[i] ^ 0xaf0e046b));
                    break;
                default:
                    sb.append((char) ~charArray[i]);
                    break;
            }
        }
        return sb.toString();
    }
}
