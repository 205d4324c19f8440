/*
 * A base Runnable that either runs a wrapped Runnable or, when none is given, does nothing unless
 * a subclass overrides run.
 */
package com.bytedance.sdk.openadsdk.task;

/**
 * 任务
 */
public abstract class RunnableTask implements Runnable {

    /** The work that this task runs for, if it wraps one. */
    protected final Runnable task;

    /**
     * Leaves task null, so the default run does nothing; subclasses built this way are expected to
     * supply their own run.
     */
    public RunnableTask() {
        this(null);
    }

    public RunnableTask(Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        // The null check lets the no-argument form run without throwing.
        if (task != null) {
            task.run();
        }
    }

    /**
     * 还原混淆的字符串
     */
    private static String decode(final String str) {
        // Each char is XORed with one of three constants by position modulo 4, or bit-inverted at
        // every fourth position.
        StringBuilder buf = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    buf.append((char) (chars[i] ^ 0x3ba72));
                    break;
                case 1:
                    buf.append((char) (chars[i] ^ 0x58477e66));
                    break;
                case 2:
                    buf.append((char) (chars[i] ^ 0xe5cb8a8));
                    break;
                default:
                    buf.append((char) ~chars[i]);
                    break;
            }
        }
        return buf.toString();
    }
}
