/*
 * Installs one process-wide uncaught-exception handler that filters a crash, dispatches it to
 * listeners and the report callback, then passes it on to the handlers it displaced. A watchdog
 * thread reinstalls it whenever another handler becomes the default, collecting each displaced one
 * in defaultHandler or the handlers set. Crashes within 20 seconds of the last processed one are
 * only chained on.
 */
package com.umeng.download.pro;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Random;

/**
 * A crash handler intending to be used chaining before a preexisting
 * crash handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {


    /**
     * Per-char XOR mapping keyed on index mod 4, like the other helpers here.
     */
    private static String decode(String encoded) {
        StringBuilder sb = new StringBuilder();
        char[] charArray = encoded.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (charArray[i] ^ 0x3f3b6));
                    break;
                case 1:
                    sb.append((char) (charArray[i] ^ 0x58577ea3));
                    break;
                case 2:
                    sb.append((char) (charArray[i] ^ 0x44a74839));
                    break;
                default:
                    sb.append((char) (charArray[i] ^ ~0));
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Lazily created on the first getInstance call; the constructor installs the handler and
     * starts the watchdog, so later calls get the same instance without repeating either.
     */
    private static CrashHandler instance = null;

    private CrashCallback callback;
    /**
     * The first handler this one displaced; it runs last in every chain.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Handlers displaced after the first; a HashSet keeps each once and runs them in no fixed
     * order.
     */
    private HashSet<Thread.UncaughtExceptionHandler> handlers = new HashSet<>();
    /**
     * Uptime of the last processed crash; -1 means none yet.
     */
    private long lastCrashTime = -1;

    private CrashHandler() {
        registerHandler();
        startWatchdog();
    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void setCallback(CrashCallback callback) {
        this.callback = callback;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Within 20,000 ms of the last processed crash, filtering and reporting are skipped. With
        // lastCrashTime still -1, a crash at uptime 5,000 ms gives 5,001 and is also only chained.
        if (SystemClock.uptimeMillis() - lastCrashTime < 20_000) {
            chainToHandlers(thread, ex);
            return;
        }
        long ts = System.currentTimeMillis();

        try {
            // Set before filtering, so a crash the filter rejects still opens the 20-second
            // window.
            lastCrashTime = SystemClock.uptimeMillis();

            boolean ignored = filterCrash(thread, ex);
            if (ignored) {
                // Returning here still runs the finally block, so a rejected crash is chained but
                // reaches neither listeners nor the callback.
                return;
            }

            EventType type = EventType.CRASH;

            // Listeners run before the callback; with a null callback only the listeners see the
            // crash.
            dispatchToListeners(thread, ex);

            if (!ignored && callback != null && callback.shouldReport(ex)) {
                callback.onCrash(ts, thread, ex);
                Log.i(decode("").intern(),
                        decode("").intern() + ex);
            }
        } catch (Throwable t) {
            // A failure in the filter, the listener loop or the callback is logged and does not
            // stop the chain below.
            DebugLog.logError(t);
        } finally {
            chainToHandlers(thread, ex);
        }

    }

    /**
     * Sends each event-hub listener the crash as a stack-trace string; a listener that throws is
     * logged and the rest still run.
     */
    private void dispatchToListeners(Thread thread, Throwable ex) {
        List<CrashListener> listeners = GlobalContext.getEventHub().getListeners();
        EventType  type = EventType.CRASH;
        for (CrashListener listener:listeners) {
            try {
                listener.onCrash(type,
                        StackTraceUtil.getStackTraceString(ex),
                        thread);
            } catch (Throwable t) {
                DebugLog.logWarning(t);
            }
        }

    }

    /**
     * Runs every extra handler, swallowing each one's failure, then the first displaced handler;
     * if that is null, the resulting exception is absorbed by the outer catch.
     */
    private void chainToHandlers(Thread thread, Throwable ex) {
        try {
            for (Thread.UncaughtExceptionHandler handler : handlers) {
                try {
                    handler.uncaughtException(thread, ex);
                } catch (Throwable t) {
                    // ignored
                }
            }
            defaultHandler.uncaughtException(thread, ex);
        } catch (Throwable t) {
            // omitted
        }
    }

    // Returns true only when the registered filter rejects the crash.
    private boolean filterCrash(Thread thread, Throwable ex) {
        // With no registered filter nothing is rejected.
        CrashFilter filter = GlobalContext.getEventHub().getCrashFilter();
        if (filter != null) {
            boolean retain;
            // A filter that throws counts as keeping the crash, so its errors never suppress
            // reporting.
            try {
                retain = filter.handleCrash(ex, thread);
            } catch (Throwable t) {
                return false;
            }
            return !retain;
        }
        return false;
    }

    /**
     * Reinstalls this handler when another has become the default. While defaultHandler is still
     * null, the displaced handler fills it; later displaced handlers, such as a library that
     * replaced this one after startup, go into handlers.
     */
    private void registerHandler() {
        Thread.UncaughtExceptionHandler current =
                Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            Thread.setDefaultUncaughtExceptionHandler(this);
            if (defaultHandler == null) {
                defaultHandler = current;
            } else {
                handlers.add(current);
            }
        }
    }

    /**
     * Starts a thread that loops forever, sleeping a random delay under 5,000 ms and then calling
     * registerHandler, so a replacement default handler is displaced again within about five
     * seconds; any error ends the loop silently.
     */
    private void startWatchdog() {
        try {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        Random r = new Random();
                        while (true) {
                            long sec = Math.abs(r.nextLong()) % 5_000;
                            SystemClock.sleep(sec);
                            registerHandler();
                        }
                    } catch (Throwable t) {

                    }
                }

                // Another copy of the per-char XOR mapping, scoped to the watchdog thread class.
                private static String decode(String encoded) {
                    StringBuilder sb = new StringBuilder();
                    char[] charArray = encoded.toCharArray();
                    for (int i = 0; i < charArray.length; i++) {
                        switch (i % 4) {
                            case 0:
                                sb.append((char) (charArray[i] ^ 0x2c6c0));
                                break;
                            case 1:
                                sb.append((char) (charArray[i] ^ 0x56c9bd6c));
                                break;
                            case 2:
                                sb.append((char) (charArray[i] ^ 0xdf1cae75));
                                break;
                            default:
                                sb.append((char) (charArray[i] ^ ~0));
                                break;
                        }
                    }
                    return sb.toString();
                }
            }.

                    start();
        } catch (Throwable t) {
            // omitted
        }
    }
}
