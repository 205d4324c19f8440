/*
 * Builds threads whose names join a fixed prefix, a suffix produced by decodeName, and a sequence
 * number that belongs to this factory. Threads from one factory therefore share a name stem and
 * differ only by the counter. When daemon is false, each thread is reset to non-daemon at normal
 * priority. When daemon is true, the thread keeps whatever daemon status and priority it
 * inherited, because nothing here sets it to daemon.
 */
package com.umeng.download.pro;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {

    /**
     * Atomic so that concurrent newThread calls never receive the same ticket.
     */
    private final AtomicInteger counter;
    private final String        prefix;
    private final boolean       daemon;


    /**
     * 构造涵数
     *
     * @param prefix
     */
    public NamedThreadFactory(String prefix) {
        this(prefix, false);
    }

    /**
     * 构造涵数
     *
     * @param prefix
     * @param daemon
     */
    public NamedThreadFactory(String prefix, boolean daemon) {
        super();
        this.counter = new AtomicInteger();
        this.prefix = prefix;
        this.daemon = daemon;
    }


    @Override
    public Thread newThread(Runnable runnable) {
        // incrementAndGet returns the updated value, so the first thread gets ticket 1, the second
        // gets 2, and so on.
        final int ticket = this.counter.incrementAndGet();
        // 设置线程名字
        final String tname = this.prefix +
                decodeName("").intern() +
                ticket;

        final Thread t = new Thread(runnable, tname);
        // A new Thread copies its daemon flag and priority from the thread that creates it, so
        // this block undoes that inheritance only for non-daemon factories.
        if (!this.daemon) {
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            if (t.getPriority() != Thread.NORM_PRIORITY) {
                t.setPriority(Thread.NORM_PRIORITY);
            }
        }
        return t;
    }

    /**
     * Maps each char by its index modulo 4: positions 0, 1 and 2 are XORed with their own
     * constant, position 3 is bit-complemented, and the char cast keeps the low 16 bits.
     */
    private static String decodeName(String s) {
        StringBuilder sb = new StringBuilder();
        char[] sc = s.toCharArray();
        for (int i = 0; i < sc.length; ++i) {
            switch (i % 4) {
                case 3: {
                    sb.append((char) ~sc[i]);
                    break;
                }
                case 0: {
                    sb.append((char) ((int) sc[i] ^ 0x4b553));
                    break;
                }
                case 1: {
                    sb.append((char) ((int) sc[i] ^ 0x59c5d257));
                    break;
                }
                case 2: {
                    sb.append((char) ((int) sc[i] ^ 0x6d880e49));
                    break;
                }
            }
        }
        return sb.toString();
    }
}
