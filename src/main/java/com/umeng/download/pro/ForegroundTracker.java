/*
 * Tracks whether the app has a visible activity and tells registered listeners when that changes.
 * One instance, created lazily through a holder class, registers activity lifecycle callbacks once
 * init receives an Application. Starting or resuming an activity when none is recorded fires
 * onForeground, and stopping the recorded activity fires onBackground. The callbacks and
 * isForeground share the recorded activity's hash code and a tri-state field. If the state is
 * still unknown on the first query, isForeground reads the framework's activity records through
 * reflection to seed it, and listeners are copied before each notification.
 */
package com.umeng.download.pro;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ForegroundTracker {
    /**
     * Set once by init; non-null also means the callbacks are registered.
     */
    private Application application;
    /**
     * Hash code of the activity last started or resumed; 0 means none recorded, and only then does
     * the next start or resume produce a foreground event.
     */
    private int currentActivityHash;
    /**
     * Guarded by its own monitor; notifications loop over a copy, so a listener may add or remove
     * listeners during its callback without disturbing the loop.
     */
    private final List<ForegroundListener> listeners = new ArrayList<>();
    // -1表示当前未知；0表示不可见；1表示可见。
    private volatile int state = -1;

    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityStarted(Activity activity) {
                    // A null activity keeps the old hash. With A recorded, starting B only swaps
                    // the hash to B's and sends nothing.
                    int oldHash = currentActivityHash;
                    currentActivityHash = activity == null ? oldHash : activity.hashCode();
                    if (oldHash == 0) {
                        notifyForeground();
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // Repeats the start logic; after onActivityStarted has set the hash this only
                    // rewrites it, so one visible transition yields one foreground event.
                    int oldHash = currentActivityHash;
                    currentActivityHash = activity == null ? oldHash : activity.hashCode();
                    if (oldHash == 0) {
                        notifyForeground();
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    // Only the recorded activity's stop counts: switching from A to B, B's start
                    // overwrites the hash first, so A's later stop matches nothing and no
                    // background event is sent.
                    if (activity != null && activity.hashCode() == currentActivityHash) {
                        currentActivityHash = 0;
                        notifyBackground();
                    }
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }

                // Rotating transform with constants of its own; positions 0 to 2 modulo 4 are
                // XORed, position 3 inverted.
                private static String decodeString(String paramString) {
                    StringBuilder sb = new StringBuilder();
                    char[] chars = paramString.toCharArray();
                    for (int i = 0; i < chars.length; i++) {
                        switch (i % 4) {
                            case 0:
                                sb.append((char) (chars[i] ^ 0x2bb11));
                                break;
                            case 1:
                                sb.append((char) (chars[i] ^ 0x56bed4a2));
                                break;
                            case 2:
                                sb.append((char) (chars[i] ^ 0xaf3b1481));
                                break;
                            default:
                                sb.append((char) (~chars[i]));
                                break;
                        }
                    }
                    return sb.toString();
                }
    };

    /**
     * Holder idiom: the JVM creates the instance on the first getInstance call under
     * class-initialization locking, so no explicit lock is needed.
     */
    private static class InstanceHolder {
        private static final ForegroundTracker instance = new ForegroundTracker();

        private static String decodeString(String paramString) {
            StringBuilder sb = new StringBuilder();
            char[] chars = paramString.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0:
                        sb.append((char) (chars[i] ^ 0x36fbd));
                        break;
                    case 1:
                        sb.append((char) (chars[i] ^ 0x582bbfbf));
                        break;
                    case 2:
                        sb.append((char) (chars[i] ^ 0x50fbc5c7));
                        break;
                    default:
                        sb.append((char) (~chars[i]));
                        break;
                }
            }
            return sb.toString();
        }
    }

    private ForegroundTracker() {

    }

    /**
     * Uses reflection with names from decodeString: loads a class, invokes a static no-arg method
     * for an instance, and reads a declared map field from it. It returns the activity field of
     * the first map value whose boolean field reads false. It returns null when the map is null or
     * empty, when every record reads true, or when any step throws, after printing the stack
     * trace.
     */
    private Activity findCurrentActivity() {
        try {
            Class<?> activityThreadCls = Class.forName(decodeString("").intern());
            Object instance = activityThreadCls.getMethod(decodeString("").intern()).invoke(null);
            Field actRecsFld = activityThreadCls.getDeclaredField(decodeString("").intern());
            actRecsFld.setAccessible(true);
            Map activities = (Map) actRecsFld.get(instance);
            if (activities == null || activities.size() == 0) {
                return null;
            }
            Class activityRecordCls = null;
            Field pausedFld = null;
            for (Object am : activities.values()) {
                // Field handles are taken from the first record and reused, which assumes all
                // values share one class.
                if (activityRecordCls == null) {
                    activityRecordCls = am.getClass();
                }
                if (pausedFld == null) {
                    pausedFld = activityRecordCls.getDeclaredField(decodeString("").intern());
                }
                pausedFld.setAccessible(true);
                if (!pausedFld.getBoolean(am)) {
                    Field activityFld = activityRecordCls.getDeclaredField(decodeString("").intern());
                    activityFld.setAccessible(true);
                    return (Activity) activityFld.get(am);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The outer check skips locking once set; the inner one under the lock keeps two racing
     * callers from registering the callbacks twice. A context that is not an Application is
     * ignored.
     */
    public void init(final Context app) {
        if (application == null && app instanceof Application) {
            synchronized (this) {
                if (application == null) {
                    application = (Application) app;
                    application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
                }
            }
        }
    }

    public static ForegroundTracker getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Writes state only while it is still -1, since a lifecycle callback may set it during the
     * reflective lookup. A found activity also becomes the recorded hash, so its later stop
     * reports background.
     */
    private void initState() {
        Activity currentAct = findCurrentActivity();
        if (state == -1) {
            if (currentAct != null) {
                currentActivityHash = currentAct.hashCode();
                state = 1;
            } else {
                state = 0;
            }
        }
    }

    /**
     * Copies under the list lock and returns null when empty, so notifiers skip the loop.
     */
    private Object[] snapshotListeners() {
        synchronized (listeners) {
            return listeners.size() > 0 ? listeners.toArray() : null;
        }
    }

    private void notifyForeground() {
        DownloadLogger.debug(decodeString("").intern(), decodeString("").intern());
        // State is set before listeners run, so a listener calling isForeground sees 1.
        state = 1;
        Object[] array = snapshotListeners();
        if (array != null) {
            for (Object obj : array) {
                ((ForegroundListener) obj).onForeground();
            }
        }
    }

    private void notifyBackground() {
        DownloadLogger.debug(decodeString("").intern(), decodeString("").intern());
        // Set before notifying, so listeners calling isForeground see 0.
        state = 0;
        Object[] array = snapshotListeners();
        if (array != null) {
            for (Object obj : array) {
                ((ForegroundListener) obj).onBackground();
            }
        }
    }

    /**
     * Add the ForegroundListener for listen the state.
     */
    public void addListener(ForegroundListener l) {
        // Null is ignored, and a listener already present by equals is not added again.
        if (l == null) {
            return;
        }
        synchronized (listeners) {
            if (!listeners.contains(l)) {
                listeners.add(l);
            }
        }
    }

    /**
     * Remove the ForegroundListener for not listening the state any more.
     */
    public void removeListener(ForegroundListener l) {
        // Removing a listener that is not present leaves the list unchanged.
        synchronized (listeners) {
            listeners.remove(l);
        }
    }

    /**
     * Check the current state.
     */
    public boolean isForeground() {
        // Reads the volatile state once; only -1 triggers the reflective lookup, after which state
        // is 0 or 1.
        int check = this.state;
        if (check == -1) {
            initState();
            check = this.state;
        }
        return check == 1;
    }

    /**
     * Invoked from the lifecycle callbacks, outside the list lock.
     */
    public interface ForegroundListener {
        private static String decodeString(String paramString) {
            StringBuilder sb = new StringBuilder();
            char[] chars = paramString.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0:
                        sb.append((char) (chars[i] ^ 0x50fbf));
                        break;
                    case 1:
                        sb.append((char) (chars[i] ^ 0x59ecf126));
                        break;
                    case 2:
                        sb.append((char) (chars[i] ^ 0xe1649028));
                        break;
                    default:
                        sb.append((char) (~chars[i]));
                        break;
                }
            }
            return sb.toString();
        }

        void onForeground();
        void onBackground();
    }

    /**
     * Transform that produces the reflective names in findCurrentActivity and the arguments of the
     * debug log calls.
     */
    private static String decodeString(String paramString) {
        StringBuilder sb = new StringBuilder();
        char[] chars = paramString.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x4787d));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x588d224f));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0xebfc299e));
                    break;
                default:
                    sb.append((char) (~chars[i]));
                    break;
            }
        }
        return sb.toString();
    }
}
