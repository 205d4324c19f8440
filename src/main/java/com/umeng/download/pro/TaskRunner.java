/*
 * Holds delayed tasks and starts them together. The private constructor adds one ValueSyncTask,
 * built from the handler and the values 0 and 15000, and instances are made only through create.
 * start logs how many tasks there are, then schedules each one in list order.
 */
package com.umeng.download.pro;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public final class TaskRunner {
    private List<DelayedTask> tasks = new ArrayList<>(3);

    private TaskRunner(Handler handler, Context context) {
        tasks.add(new ValueSyncTask(handler, 0L, 15000L));
    }

    public void start() {
        DebugLog.logInfo(decodeString("").intern() + tasks.size());
        for (DelayedTask task : tasks) {
            try {
                // Each task is scheduled in its own try block, so one task that throws does not
                // stop the others from being scheduled.
                task.schedule();
            } catch (Throwable e) {
            }
        }
    }

    public static TaskRunner create(Handler handler, Context context) {
        return new TaskRunner(handler, context);
    }

    /**
     * Uses the same index-mod-4 scheme as the other decodeString methods, but with its own
     * constants.
     */
    private static String decodeString(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (cs[i] ^ 0x3ac19));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x5845b887));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0xe8b7b614));
                    break;
                default:
                    builder.append((char) (~cs[i]));
                    break;
            }
        }
        return builder.toString();
    }
}
