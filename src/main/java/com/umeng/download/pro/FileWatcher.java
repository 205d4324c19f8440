/*
 * Watches a path with Android FileObserver. When a file whose name contains a decoded marker
 * string is closed after writing, it forwards a report to a CrashReporter with the fixed arguments
 * 200 and 80. A volatile ready flag throttles these reports. The first matching event clears the
 * flag and starts a ResetThread, which sleeps pauseMs (5000 ms) on its own thread and then sets
 * the flag back, so matching events inside that window are dropped. onEvent and the reset run on
 * different threads, which is why the flag is volatile.
 */
package com.umeng.download.pro;

import android.os.FileObserver;
import android.os.SystemClock;
import android.text.TextUtils;

public class FileWatcher extends FileObserver {
    /**
     * Non-null after construction, because the constructor rejects a null listener.
     */
    private final CrashReporter listener;
    private final int pauseMs = 5000;
    /**
     * Starts true so that the first matching event is reported.
     */
    private volatile boolean ready = true;

    public FileWatcher(CrashReporter listener, String path, int mask) {
        super(path, mask);
        // super runs first, so the observer is built before the arguments are checked. A null
        // listener or an empty path then throws IllegalArgumentException.
        if (listener == null || TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException(xorDecodeWatcher("").intern());
        }
        this.listener = listener;
    }

    @Override
    public void onEvent(int event, String path) {
        if (!ready) {
            return;
        }
        // This is an exact comparison, so an event value that combines CLOSE_WRITE with other bits
        // is ignored.
        if (event != FileObserver.CLOSE_WRITE) {
            return;
        }
        if (TextUtils.isEmpty(path) || !path.contains(xorDecodeWatcher("").intern())) {
            return;
        }
        if (listener != null) {
            // The flag is cleared before reportCrash is called, so events that arrive while the
            // report is running are already dropped.
            ready = false;
            listener.reportCrash(200, xorDecodeWatcher("").intern()
                    + path, 80);
            // ready stays false until this thread finishes, so no second report is made for about
            // 5000 ms.
            new ResetThread(pauseMs).start();
        }
    }

    /**
     * A non-static inner class, so run can write the outer instance's ready field.
     */
    private final class ResetThread extends Thread {
        private int delayMs;

        ResetThread(int ms) {
            delayMs = ms;
        }

        @Override
        public void run() {
            // Android's SystemClock.sleep keeps sleeping through interrupts until the full delay
            // has passed, so the flag is not reset early.
            SystemClock.sleep(delayMs);
            ready = true;
        }

        // Decodes an obfuscated string literal.
        private static String xorDecodeThread(String content) {
            final int intKey = 0x3802a;
            final int intValue = 0x582d98c2;
            final int intK = 0x52cd456a;
            int mode = 0;
            StringBuilder builder = new StringBuilder();
            char[] in = content.toCharArray();
            int len = in.length;
            // Same per-position scheme as the other decoders, but with its own three constants.
            // Indexes 0 to 2 modulo 4 are XORed and index 3 is complemented.
            for (int i = 0; i < len; i++) {
                mode = i % 4;
                switch (mode) {
                    case 0: {
                        builder.append((char) (in[i] ^ intKey));
                        break;
                    }
                    case 1: {
                        builder.append((char) (in[i] ^ intValue));
                        break;
                    }
                    case 2: {
                        builder.append((char) (in[i] ^ intK));
                        break;
                    }
                    default: {
                        builder.append((char) ~in[i]);
                        break;
                    }
                }
            }
            return builder.toString();
        }
    }
    // Decodes an obfuscated string literal.
    private static String xorDecodeWatcher(String content) {
        final int intKey = 0x3f5bc;
        final int intValue = 0x5857e304;
        final int intK = 0x44cf6325;
        int mode = 0;
        StringBuilder builder = new StringBuilder();
        char[] in = content.toCharArray();
        int len = in.length;
        // Each character is mapped by i % 4. Cases 0 to 2 XOR it with this class's constants
        // truncated to 16 bits, and case 3 complements it.
        for (int i = 0; i < len; i++) {
            mode = i % 4;
            switch (mode) {
                case 0: {
                    builder.append((char) (in[i] ^ intKey));
                    break;
                }
                case 1: {
                    builder.append((char) (in[i] ^ intValue));
                    break;
                }
                case 2: {
                    builder.append((char) (in[i] ^ intK));
                    break;
                }
                default: {
                    builder.append((char) ~in[i]);
                    break;
                }
            }
        }
        return builder.toString();
    }
}
