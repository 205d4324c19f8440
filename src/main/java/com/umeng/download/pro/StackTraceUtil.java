/*
 * Turns throwables and thread dumps into text and JSON. getStackTraceString uses the platform
 * printStackTrace unless a StackOverflowError sits in the cause chain; in that case printThrowable
 * writes a trace capped per throwable. It recurses through suppressed and cause throwables via
 * appendThrowable, with an identity set that stops cycles. getAllThreadStacks snapshots every live
 * thread's frames into JSON, skipping names from StringSets and an optional excluded name.
 * isOutOfMemory and isStackOverflow each follow a bounded number of causes.
 */
package com.umeng.download.pro;

import android.os.Build;
import android.text.TextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StackTraceUtil {

    /**
     * The bound is checked after the instanceof test, so up to 22 throwables are examined: count
     * runs 0 to 21 before the break. Null input, or any Throwable raised while walking, returns
     * false.
     */
    public static boolean isOutOfMemory(final Throwable aThrowable) {
        Throwable current = aThrowable;
        int count = 0;
        try {
            if (current == null) {
                return false;
            }
            do {
                if (current instanceof OutOfMemoryError) {
                    return true;
                }
                if (count > 20) {
                    break;
                }

                current = current.getCause();
                count++;
            } while (current != null);
            return false;
        } catch (final Throwable aThrowablee) {
            return false;
        }
    }


    /**
     * Identity membership in visited stops recursion. A throwable already printed gets a one-line
     * marker instead of its trace, which ends cyclic cause or suppressed chains.
     */
    private static void appendThrowable(final Throwable throwable, final LockedWriter writer, final StackTraceElement[] parentTrace,
                                        final String causedBy, final String indent, final Set<Throwable> visited) {
        if (visited.contains(throwable)) {
            writer.println(decode("").intern() + throwable + decode("").intern());
            return;
        } else {
            visited.add(throwable);
        }
        final StackTraceElement[] stackTrace = throwable.getStackTrace();
        int framesInCommon = 0;
        int t = Math.min(stackTrace.length, 256);
        int m = Math.min(parentTrace.length, 256);
        // Both traces are capped at 256 frames and compared from their last kept frame backwards.
        // Example: a child with 10 frames, a parent with 8, and the last 5 equal ends with
        // stackTraceLength 4, so frames 0 to 4 are printed and the other 5 become one summary
        // line.
        int stackTraceLength = t - 1;
        int mLength = m - 1;
        // Count the trailing frames shared with the enclosing trace.
        while (stackTraceLength >= 0 && mLength >= 0 && stackTrace[stackTraceLength].equals(parentTrace[mLength])) {
            stackTraceLength--;
            mLength--;
            framesInCommon++;
        }

        writer.println(indent + causedBy + throwable);
        for (int i = 0; i <= stackTraceLength; i++) {
            writer.println(indent + decode("").intern() + stackTrace[i]);
        }
        // Reports how many frames the 256 cap dropped; 300 frames gives 44.
        if (t < stackTrace.length) {
            writer.println(decode("").intern() + (stackTrace.length - t) + decode("").intern());
        }
        if (framesInCommon != 0) {
            writer.println(indent + decode("").intern() + framesInCommon + decode("").intern());
        }


        // getSuppressed exists from API 19, hence the KITKAT gate. Suppressed throwables get a
        // deeper indent, while the cause keeps the current one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            for (final Throwable se : throwable.getSuppressed()) {
                appendThrowable(se, writer, stackTrace, decode("").intern(), indent + decode("").intern(), visited);
            }
        }
        final Throwable ourCause = throwable.getCause();
        if (ourCause != null) {
            appendThrowable(ourCause, writer, stackTrace, decode("").intern(), indent, visited);
        }
    }


    /**
     * Null input fails inside printStackTrace and the catch returns "". The PrintWriter is closed
     * in finally on every path.
     */
    public static String getStackTraceString(final Throwable throwable) {
        final StringWriter sw = new StringWriter();
        PrintWriter pw = null;
        try {
            pw = new PrintWriter(sw);
            if (isStackOverflow(throwable)) {
                printThrowable(throwable, pw);
            } else {
                throwable.printStackTrace(pw);
            }
            return sw.toString();
        } catch (final Exception eaee) {
            return "";
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
    }

    /**
     * Appends class, method, file and line, each preceded by a decoded separator, and returns the
     * same builder so calls can be chained.
     */
    public static StringBuilder appendElement(final StackTraceElement element, final StringBuilder builder) {
        final String clazz = element.getClassName();
        builder.append(decode("").intern());
        builder.append(clazz);
        builder.append(decode("").intern());
        builder.append(element.getMethodName());
        builder.append(decode("").intern());
        builder.append(element.getFileName());
        builder.append(decode("").intern());
        builder.append(element.getLineNumber());
        builder.append(decode("").intern());

        return builder;
    }

 

    /**
     * The first key holds the total thread count, including threads skipped later. A thread is
     * excluded when its name equals, starts with or ends with excludeThread. Any Throwable returns
     * null.
     */
    public static JSONObject getAllThreadStacks(final String excludeThread) {
        try {
            final Map<Thread, StackTraceElement[]> allStackTraces = Thread.getAllStackTraces();

            final JSONObject allThreadsStack = new JSONObject();
            if (allStackTraces == null) {
                return null;
            }
            allThreadsStack.put(decode("").intern(), allStackTraces.size());
            final JSONArray jsonArray = new JSONArray();
            for (final Map.Entry<Thread, StackTraceElement[]> entry : (allStackTraces.entrySet())) {
                final JSONObject threadobj = new JSONObject();
                final Thread thread = entry.getKey();
                final String threadName = thread.getName();
                if (isIgnoredThread(threadName)) {
                    continue;
                }
                if (excludeThread != null && (excludeThread.equals(threadName)
                        || threadName.startsWith(excludeThread) || threadName.endsWith(excludeThread))) {
                    continue;
                }

                threadobj.put(decode("").intern(), thread.getName() + decode("").intern() + thread.getId() + decode("").intern());
                boolean shouldCake = true;
                final StackTraceElement[] stackTraceArr = entry.getValue();
                if (stackTraceArr != null) {
                    final JSONArray jsonArray2 = new JSONArray();
                    for (final StackTraceElement stackTraceElement : stackTraceArr) {
                        final String name = stackTraceElement.getClassName() + decode("").intern()
                                + stackTraceElement.getMethodName() + decode("").intern() + stackTraceElement.getLineNumber() + decode("").intern();
                        jsonArray2.put(name);
                    }
                    threadobj.put(decode("").intern(), jsonArray2);
                    // A thread with an empty frame array is dropped; a null array keeps the thread
                    // but with no frames entry.
                    shouldCake = jsonArray2.length() > 0;
                }
                if (shouldCake) {
                    jsonArray.put(threadobj);
                }
            }
            allThreadsStack.put(decode("").intern(), jsonArray);
            return allThreadsStack;
        } catch (final Throwable e) {
            return null;
        }
    }

    /**
     * Exact membership is tested first, then a prefix test against each entry; a null or empty
     * name skips the prefix loop.
     */
    private static boolean isIgnoredThread(final String threadName) {
        final Set<String> entries = StringSets.getEntries();
        if (entries.contains(threadName)) {
            return true;
        }

        for (final String entry : entries) {
            if (!TextUtils.isEmpty(threadName) && threadName.startsWith(entry)) {
                return true;
            }
        }
        return false;
    }

 
    /**
     * Concatenates each frame through appendElement in order; an empty array gives "".
     */
    public static String stackTraceToString(final StackTraceElement[] stackTraceElementArray) {
        final StringBuilder stringBuilder = new StringBuilder();
        for (final StackTraceElement ste : stackTraceElementArray) {
            appendElement(ste, stringBuilder);
        }
        return stringBuilder.toString();
    }

    /**
     * Uses the same cause bound as isOutOfMemory, but without a try/catch, and returns false once
     * count passes 20.
     */
    private static boolean isStackOverflow(final Throwable aThrowable) {
        Throwable current = aThrowable;
        int count = 0;
        while (current != null) {
            if (current instanceof StackOverflowError) {
                return true;
            }
            if (count > 20) {
                return false;
            }
            current = current.getCause();
            count++;
        }
        return false;
    }

    /**
     * visited is seeded with the root, so a cause pointing back to it prints the marker. The
     * PrintWriter's monitor is held for the whole write, so other code locking the same writer
     * cannot interleave its lines.
     */
    private static void printThrowable(final Throwable throwable, final PrintWriter printWriter) {
        if (throwable == null || printWriter == null) {
            return;
        }
        final LockedWriter writer = new LockedWriter(printWriter);
        final Set<Throwable> visited = Collections.newSetFromMap(new IdentityHashMap<Throwable, Boolean>());
        visited.add(throwable);
        synchronized (writer.getLock()) {
            writer.println(throwable);
            final StackTraceElement[] trace = throwable.getStackTrace();
            int i = 0;
            for (final StackTraceElement traceElement : trace) {
                // The test is i > 256, so 257 frames print before the remainder line. With 300
                // frames the line reports 43.
                if (i > 256) {
                    writer.println(decode("").intern() + (trace.length - i) + decode("").intern());
                    break;
                }
                writer.println(decode("").intern() + traceElement);
                i++;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                for (final Throwable throwable1 : throwable.getSuppressed()) {
                    appendThrowable(throwable1, writer, trace, decode("").intern(), decode("").intern(), visited);
                }
            }
            final Throwable ourCause = throwable.getCause();
            if (ourCause != null) {
                appendThrowable(ourCause, writer, trace, decode("").intern(), "", visited);
            }
        }
    }

    /**
     * Wraps a PrintWriter and exposes it as the lock object that printThrowable synchronizes on.
     */
    private static class LockedWriter {
        private final PrintWriter writer;

        LockedWriter(final PrintWriter writer) {
            this.writer = writer;
        }

        Object getLock() {
            return writer;
        }

        void println(final Object x) {
            writer.println(x);
        }

        // Decodes an obfuscated string constant.
        private static String decode(String input) {
            // Same index-modulo-four mapping as the outer decode, with its own key values.
            StringBuilder decoded = new StringBuilder();
            char[] chars = input.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 4) {
                    case 0:
                        decoded.append((char) (chars[i] ^ 0x4a35c));
                        break;
                    case 1:
                        decoded.append((char) (chars[i] ^ 0x59c39b81));
                        break;
                    case 2:
                        decoded.append((char) (chars[i] ^ 0x469adb4b));
                        break;
                    default:
                        decoded.append((char) ~chars[i]);
                        break;
                }
            }
            return decoded.toString();
        }

    }

    // Decodes an obfuscated string constant.
    private static String decode(String input) {
        // Used by every decoded literal in the outer class's methods; the mapping matches the
        // nested one but with different keys.
        StringBuilder decoded = new StringBuilder();
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    decoded.append((char) (chars[i] ^ 0x2592d));
                    break;
                case 1:
                    decoded.append((char) (chars[i] ^ 0x56a05f0b));
                    break;
                case 2:
                    decoded.append((char) (chars[i] ^ 0x4579f3ea));
                    break;
                default:
                    decoded.append((char) ~chars[i]);
                    break;
            }
        }
        return decoded.toString();
    }
}
