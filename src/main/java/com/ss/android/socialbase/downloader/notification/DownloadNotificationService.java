/*
 * Runs an Android service that takes notification intents, posts, delays or cancels download
 * notifications on a private background thread, and can pause or resume download tasks.
 * onStartCommand hands each intent to handleIntent, which posts a Runnable to the handler thread;
 * that Runnable dispatches on the action to doNotify, notifyThrottled or cancelNotification.
 * Static state shared across calls holds two foreground slots (mPrimaryNotificationId and
 * mSecondaryNotificationId), in which -1 means off, 0 means free and any other value is the id
 * holding the slot, plus the throttle timestamps. onCreate must run first, because intents
 * arriving while mHandler is null are dropped.
 */
package com.ss.android.socialbase.downloader.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.downloader.DownloadCenter;
import com.ss.android.socialbase.downloader.downloader.DownloadManager;
import com.ss.android.socialbase.downloader.downloader.DownloadManager2;
import com.ss.android.socialbase.downloader.downloader.DownloadServiceClient;
import com.umeng.download.pro.DownloadConstants;
import com.umeng.download.pro.DownloadLogger;
import com.umeng.download.pro.DownloadInfo;
import com.umeng.download.pro.SettingsProvider;
import com.umeng.download.pro.DownloadUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * Each download id is routed to one slot kind: the secondary slot when getTaskNetworkType(id)
 * equals 1 and DownloadUtils2.canUseDownloadService() is false, otherwise the primary slot.
 */
public class DownloadNotificationService extends Service {

    private static final String TAG = "";

    /**
     * Slot for primary-kind ids. It starts at -1 and only onCreate turns it to 0, so while it
     * stays -1 no id can ever claim it.
     */
    private static int mPrimaryNotificationId = -1;
    /**
     * Secondary counterpart of mPrimaryNotificationId. cancelNotification sets it back to 0 when
     * its holder is cancelled.
     */
    private static int mSecondaryNotificationId = -1;

    private HandlerThread mHandlerThread;
    private Handler mHandler;

    /**
     * Cleared in cancelNotification when a released slot's client service is not alive. Nothing in
     * this class sets it back to true, and being static it stays false for the process, so
     * shouldNotify rejects every later promotion.
     */
    private static boolean mNotificationEnabled = true;
    /**
     * When true, a notification without FLAG_ONGOING_EVENT cannot take a slot, and a slot holder
     * that posts one loses its slot.
     */
    private static boolean mSilentNotifications;
    /**
     * Selects notifyThrottled over immediate or fixed-delay posting, and adds a time gate to
     * progress updates.
     */
    private static boolean mDelayEnabled;
    /**
     * Minimum spacing between throttled posts, kept in 0..1200 by onCreate.
     */
    private static long mNotifyIntervalMs = 900L;

    /**
     * May hold a future time: notifyThrottled stores the moment its delayed post is due, so later
     * calls queue behind it.
     */
    private static volatile long mLastNotifyTime;
    /**
     * Written only by notifyThrottled. The progress path with mDelayEnabled compares against it.
     */
    private static volatile long mLastScheduledTime;

    @Override
    public void onCreate() {
        super.onCreate();
        // The handler must exist before any intent arrives, since handleIntent does nothing when
        // mHandler is null.
        initHandler();
        DownloadManager.setContext(this);

        final SettingsProvider sp = SettingsProvider.getDefault();
        // Mode 1 enables only the primary slot, 2 only the secondary slot, 3 both. A slot changes
        // only while it is still -1, so recreating the service does not free a slot that an id
        // currently holds.
        int mode = sp.getInt(decode("").intern(), 0);
        if ((mode == 1 || mode == 3) && mPrimaryNotificationId == -1) {
            mPrimaryNotificationId = 0;
        }
        if ((mode == 2 || mode == 3) && mSecondaryNotificationId == -1) {
            mSecondaryNotificationId = 0;
        }
        mSilentNotifications = sp.getBoolean(decode("").intern(), false);
        mDelayEnabled = sp.getBoolean(decode("").intern(), false);
        mNotifyIntervalMs = sp.getLong(decode("").intern(), 900L);
        // Out-of-range values fall back to the default. For example, 5000 or -1 becomes 900, while
        // 0 and 1200 are kept.
        if (mNotifyIntervalMs < 0 || mNotifyIntervalMs > 1200) {
            mNotifyIntervalMs = 900;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandlerThread != null) {
            try {
                // Quitting the looper also discards pending Runnables, so notifications still
                // waiting in postDelayed are never posted.
                mHandlerThread.quit();
            } catch (Throwable ignore) {
            }
            mHandlerThread = null;
            mHandler = null;
        }

    }

    private void initHandler() {
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread(decode("").intern());
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        // After the process is killed, the system does not restart the service with a null intent.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Returns true only when this post may promote the id to a foreground slot. Ids that already
     * hold a slot are rejected here and handled by the else branch of doNotify.
     */
    private boolean shouldNotify(int id, Notification notification) {
        if (!mNotificationEnabled) {
            return false;
        }
        if (mPrimaryNotificationId == id || mSecondaryNotificationId == id) {
            return false;
        }
        // Rejects only when neither slot is free (0). Whether the free slot matches this id's kind
        // is checked later in doNotify.
        if (mPrimaryNotificationId != 0 && mSecondaryNotificationId != 0) {
            return false;
        }
        if (mSilentNotifications && (notification.flags & Notification.FLAG_ONGOING_EVENT) == 0) {
            return false;
        }
        // On API 26 and later a notification needs a channel, so one without a channel id is never
        // used for foreground.
        if (Build.VERSION.SDK_INT >= 26 && TextUtils.isEmpty(notification.getChannelId())) {
            return false;
        }
        return true;
    }

    /**
     * Spaces posts mNotifyIntervalMs apart. For example, with an interval of 900 and the last post
     * 300 ms ago, delay is 600 and mLastNotifyTime becomes now+600. A call right after that gets
     * 900-(-600)=1500, so it is posted 900 ms after the first one.
     */
    private void notifyThrottled(final NotificationManager nm, final int id, final Notification notification) {
        long delay = mNotifyIntervalMs - (System.currentTimeMillis() - mLastNotifyTime);
        if (delay <= 0) delay = 0;
        // Caps the wait at 20 s, so a stored future time cannot postpone posts indefinitely.
        if (delay > 20000) delay = 20000;
        // The timestamps advance before posting, even when mHandler is null and the notification
        // is then dropped.
        mLastNotifyTime = mLastScheduledTime = System.currentTimeMillis() + delay;
        if (delay <= 0) {
            doNotify(nm, id, notification);
        } else if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doNotify(nm, id, notification);
                }

                // XOR decoder for obfuscated string literals
                private String decodeThrottled(String s) {
                    StringBuilder builder = new StringBuilder();
                    char[] cs = s.toCharArray();
                    for (int i = 0; i < cs.length; i++) {
                        switch (i % 4) {
                            case 0:
                                {
                                    builder.append((char) (cs[i] ^ 0x32c02));
                                    break;
                                }
                            case 1:
                                {
                                    builder.append((char) (cs[i] ^ 0x581090bc));
                                    break;
                                }
                            case 2:
                                {
                                    builder.append((char) (cs[i] ^ 0xeab45970));
                                    break;
                                }
                            default:
                                {
                                    builder.append((char) ~cs[i]);
                                    break;
                                }
                        }
                    }
                    return builder.toString();
                }
            }, delay);
        }
    }

    /**
     * Cancels the notification with this id. If the id holds a slot, it also frees the slot, stops
     * the client's service and hands the slot to another finished item of the same kind. An id
     * without a slot is only cancelled.
     */
    private void cancelNotification(NotificationManager nm, int id) {
        boolean service = false;
        if (mPrimaryNotificationId == id || mSecondaryNotificationId == id) {
            // The primary slot is checked first, so service ends true only when the secondary slot
            // was released.
            if (mPrimaryNotificationId == id) {
                mPrimaryNotificationId = 0;
            } else {
                mSecondaryNotificationId = 0;
                service = true;
            }
            try {
                DownloadServiceClient client = DownloadCenter.getInstance().getDownloadClient(id);
                // A dead client service turns off all further slot promotion and skips the
                // handover below.
                if (!client.isServiceAlive()) {
                    mNotificationEnabled = false;
                    DownloadLogger.warn(TAG, decode("").intern() + id + decode("").intern() + service);
                }
                DownloadLogger.info(TAG, decode("").intern() + id + decode("").intern() + service);
                client.stopService(false, true);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                nm.cancel(id);
            } catch (Throwable ignore) {
            }
        } else {
            try {
                nm.cancel(id);
            } catch (Throwable ignore) {
            }
            return;
        }
        if (!mNotificationEnabled) {
            return;
        }
        try {
            // Hand the freed slot to another notification of the same kind
            DownloadNotificationItem targetItem = null;
            SparseArray<DownloadNotificationItem> notifications = DownloadNotificationManager.getInstance().getNotifications();
            if (notifications != null) {
                // Iterates backwards over the SparseArray, whose entries are ordered by ascending
                // key, so the first match is the item with the largest key.
                for (int i = notifications.size() - 1; i >= 0; i--) {
                    DownloadNotificationItem item = notifications.valueAt(i);
                    if (item != null) {
                        int itemId = item.getId();
                        // A candidate must differ from the cancelled id, hold no slot and report
                        // isFinished().
                        if (itemId != id && itemId != mPrimaryNotificationId && itemId != mSecondaryNotificationId && item.isFinished()) {
                            // Uses the same kind test as doNotify, so the freed slot goes only to
                            // an item of the kind that released it.
                            if ((DownloadCenter.getInstance().getTaskNetworkType(item.getId()) == 1 && !DownloadUtils2.canUseDownloadService()) == service) {
                                targetItem = item;
                                break;
                            }
                        }
                    }
                }
            }
            if (targetItem != null) {
                // From here on the local id refers to the chosen item, not to the cancelled one.
                id = targetItem.getId();
                try {
                    // Cancels the chosen item's current notification before it is rebuilt.
                    nm.cancel(id);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // Passes whether the task state equals 1 as the second argument of
                // updateNotification.
                boolean paused = DownloadManager2.getInstance(this).getTaskState(id) == 1;
                DownloadLogger.info(TAG, decode("").intern() + id);
                targetItem.updateNotification(null, paused);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the notification foreground when a slot of its kind is free, and frees the slot when a
     * silent-mode holder stops being ongoing. In every case it then posts the notification through
     * NotificationManager.
     */
    private void doNotify(NotificationManager nm, int id, Notification notification) {
        if (shouldNotify(id, notification)) {
            try {
                boolean service = DownloadCenter.getInstance().getTaskNetworkType(id) == 1 && !DownloadUtils2.canUseDownloadService();
                // Only a slot equal to 0 qualifies. A slot at -1 (off) or one held by another id
                // never leads to startForeground.
                boolean startForeground = (!service && mPrimaryNotificationId == 0) || (service && mSecondaryNotificationId == 0);
                if (startForeground) {
                    DownloadServiceClient client = DownloadCenter.getInstance().getDownloadClient(id);
                    // The slot is taken only when the client has active downloads and its service
                    // is not alive. Otherwise only a log line is written.
                    if (client.hasActiveDownloads() && !client.isServiceAlive()) {
                        DownloadLogger.info(TAG, decode("").intern() + id + decode("").intern() + service);
                        if (service) {
                            mSecondaryNotificationId = id;
                        } else {
                            mPrimaryNotificationId = id;
                        }
                        client.startForeground(id, notification);
                    } else {
                        DownloadLogger.info(TAG, decode("").intern() + service);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else if ((mPrimaryNotificationId == id || mSecondaryNotificationId == id) && mSilentNotifications && (notification.flags & Notification.FLAG_ONGOING_EVENT) == 0) {
            cancelNotification(nm, id);
        }
        try {
            long now = System.currentTimeMillis();
            // Moves the timestamp forward only, so a future time set by notifyThrottled is kept.
            if (mLastNotifyTime < now) {
                mLastNotifyTime = now;
            }
            nm.notify(id, notification);
        } catch (Throwable ignore) {
        }
    }

    /**
     * Ignores null intents and intents with an empty action. All other work runs on the handler
     * thread, so NotificationManager calls and the static state are used from that one thread.
     */
    private void handleIntent(final Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    final NotificationManager nm = (NotificationManager) getSystemService(decodeIntentString("").intern());
                    // An id of 0 counts as absent, so post and cancel requests without a valid id
                    // do nothing.
                    final int id = intent.getIntExtra(decodeIntentString("").intern(), 0);
                    if (action.equals(decodeIntentString("").intern())) {
                        final Notification notification = intent.getParcelableExtra(decodeIntentString("").intern());
                        int method = intent.getIntExtra(decodeIntentString("").intern(), 0);
                        if (id != 0 && notification != null && nm != null) {
                            // Method 4 is the progress path. It requires the task to be running
                            // and info.canNotifyProgress() to be true, and records the notify time
                            // after posting.
                            if (method == 4) {
                                if (!DownloadManager2.getInstance(DownloadManager.getAppContext()).isTaskRunning(id)) {
                                    return;
                                }
                                DownloadInfo info = DownloadManager2.getInstance(DownloadManager.getAppContext()).getTaskInfo(id);
                                if (DownloadNotificationService.mDelayEnabled) {
                                    // With throttling on, progress updates are dropped rather than
                                    // queued until more than mNotifyIntervalMs has passed since
                                    // the last throttled post.
                                    if (info != null && info.canNotifyProgress() && System.currentTimeMillis() - mLastScheduledTime > mNotifyIntervalMs) {
                                        doNotify(nm, id, notification);
                                        info.updateNotifyTime();
                                    }
                                } else if (info != null && info.canNotifyProgress()) {
                                    doNotify(nm, id, notification);
                                    info.updateNotifyTime();
                                }
                            } else if (method == -2 || method == -3) {
                                if (mDelayEnabled) {
                                    notifyThrottled(nm, id, notification);
                                } else if (mHandler != null) {
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            doNotify(nm, id, notification);
                                        }

                                        // XOR decoder for obfuscated string literals
                                        private String decodePostedString(String s) {
                                            StringBuilder builder = new StringBuilder();
                                            char[] cs = s.toCharArray();
                                            for (int i = 0; i < cs.length; i++) {
                                                switch (i % 4) {
                                                    case 0:
                                                        {
                                                            builder.append((char) (cs[i] ^ 0x603b2));
                                                            break;
                                                        }
                                                    case 1:
                                                        {
                                                            builder.append((char) (cs[i] ^ 0x5a42c55f));
                                                            break;
                                                        }
                                                    case 2:
                                                        {
                                                            builder.append((char) (cs[i] ^ 0x6ef7de83));
                                                            break;
                                                        }
                                                    default:
                                                        {
                                                            builder.append((char) ~cs[i]);
                                                            break;
                                                        }
                                                }
                                            }
                                            return builder.toString();
                                        }
                                    }, method == -2 ? 50 : 200);
                                }
                            } else if (mDelayEnabled) {
                                notifyThrottled(nm, id, notification);
                            } else {
                                doNotify(nm, id, notification);
                            }
                        }
                    } else if (action.equals(decodeIntentString("").intern())) {
                        if (id != 0) {
                            cancelNotification(nm, id);
                        }
                    } else if (action.equals(decodeIntentString("").intern())) {
                        try {
                            // Gives up unless the permission is granted and an active network is
                            // connected.
                            if (!DownloadUtils2.hasPermission(DownloadNotificationService.this, decodeIntentString("").intern())) {
                                return;
                            }
                            ConnectivityManager cm = (ConnectivityManager) getSystemService(decodeIntentString("").intern());
                            if (cm == null) {
                                return;
                            }
                            NetworkInfo info = cm.getActiveNetworkInfo();
                            if (info == null || !info.isConnected()) {
                                return;
                            }
                            List<String> onlyResumeList = new ArrayList<String>();
                            // The apk MIME type joins the list only when it is set. The second
                            // entry is always added.
                            if (!TextUtils.isEmpty(DownloadConstants.apkMimeType)) {
                                onlyResumeList.add(DownloadConstants.apkMimeType);
                            }
                            onlyResumeList.add(decodeIntentString("").intern());
                            Context appContext = getApplicationContext();
                            if (appContext != null) {
                                // Both calls take the same list, and pauseTasks runs before
                                // resumeTasks.
                                DownloadManager2.getInstance(appContext).pauseTasks(onlyResumeList);
                                DownloadManager2.getInstance(appContext).resumeTasks(onlyResumeList);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (action.equals(decodeIntentString("").intern())
                            || action.equals(decodeIntentString("").intern())
                            || action.equals(decodeIntentString("").intern())
                            || action.equals(decodeIntentString("").intern())) {
                        try {
                            DownloadManager2.getInstance(DownloadNotificationService.this).pauseAll();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // XOR decoder for obfuscated string literals
                private String decodeIntentString(String s) {
                    StringBuilder builder = new StringBuilder();
                    char[] cs = s.toCharArray();
                    for (int i = 0; i < cs.length; i++) {
                        switch (i % 4) {
                            case 0:
                                {
                                    builder.append((char) (cs[i] ^ 0x4216b));
                                    break;
                                }
                            case 1:
                                {
                                    builder.append((char) (cs[i] ^ 0x586fff6b));
                                    break;
                                }
                            case 2:
                                {
                                    builder.append((char) (cs[i] ^ 0x83d68756));
                                    break;
                                }
                            default:
                                {
                                    builder.append((char) ~cs[i]);
                                    break;
                                }
                        }
                    }
                    return builder.toString();
                }
            });
        }
    }

    // XOR decoder for obfuscated string literals
    private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    {
                        builder.append((char) (cs[i] ^ 0x3dbcf));
                        break;
                    }
                case 1:
                    {
                        builder.append((char) (cs[i] ^ 0x5854c06b));
                        break;
                    }
                case 2:
                    {
                        builder.append((char) (cs[i] ^ 0x1d8408e8));
                        break;
                    }
                default:
                    {
                        builder.append((char) ~cs[i]);
                        break;
                    }
            }
        }
        return builder.toString();
    }

}
