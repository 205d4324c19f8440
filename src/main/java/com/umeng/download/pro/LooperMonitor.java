package com.umeng.download.pro;

import android.os.Looper;
import android.util.Printer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the main looper through its logging printer, handing the start of each message to the start printers and
 * its end to the end printers, and runs the crash monitor's delayed and repeated tasks on its own thread.
 */
public final class LooperMonitor implements Printer {

    private static final LooperMonitor INSTANCE = new LooperMonitor();

    private final List<Printer> printers = new CopyOnWriteArrayList<>();
    private final List<Printer> endPrinters = new CopyOnWriteArrayList<>();
    private boolean installed;

    public static LooperMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized void install() {
        if (!installed) {
            installed = true;
            Looper.getMainLooper().setMessageLogging(this);
        }
    }

    public void addPrinter(Printer printer) {
        printers.add(printer);
    }

    public void addEndPrinter(Printer printer) {
        endPrinters.add(printer);
    }

    /** The looper prints ">>>>> Dispatching to ..." before a message and "<<<<< Finished to ..." after it. */
    @Override
    public void println(String line) {
        if (line == null) {
            return;
        }
        for (Printer printer : line.startsWith(">") ? printers : line.startsWith("<") ? endPrinters : List.<Printer>of()) {
            printer.println(line);
        }
    }

    public void postTask(long delayMs, Runnable task) {
        MainHandler.getHandler().postDelayed(task, delayMs);
    }

    /** Runs the task count times, the first after delayMs and the others intervalMs apart. */
    public void addTasks(long delayMs, final Runnable task, final int count, final long intervalMs) {
        MainHandler.getHandler().postDelayed(new Runnable() {
            private int left = count;

            @Override
            public void run() {
                task.run();
                if (--left > 0) {
                    MainHandler.getHandler().postDelayed(this, intervalMs);
                }
            }
        }, delayMs);
    }
}
