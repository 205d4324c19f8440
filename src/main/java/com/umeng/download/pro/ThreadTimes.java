package com.umeng.download.pro;

import java.io.IOException;

/** The CPU time of a thread of this process, read from /proc. */
public final class ThreadTimes {

    /** @return user and system time of the thread in ms, or 0 when it can't be read. */
    public static long getCpuTime(int tid) {
        try {
            String stat = FileUtils.readFileContent("/proc/self/task/" + tid + "/stat");
            // the thread's name in parentheses may hold spaces: fields 14 (utime) and 15 (stime) follow it
            String[] fields = stat.substring(stat.lastIndexOf(')') + 2).split(" ");
            return (Long.parseLong(fields[11]) + Long.parseLong(fields[12])) * 10;
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }
}
