/*
 * Gathers the error state of this process and sends it as an ANR report. start() arms one watcher
 * depending on the platform level: a FileWatcher below Lollipop, otherwise a SentinelWatcher that
 * polls and calls reportCrash. reportCrash snapshots BlockMonitor data, waits for the process
 * error state, and when state is 200 may replace the main-thread stack with a record that
 * readCrashRecord parses from a report file. readCrashRecord reads that file strictly forward
 * through readMatchingLine and readBlock. It skips duplicates by comparing against lastTimestamp,
 * which is kept in prefs so it survives restarts.
 */
package com.umeng.download.pro;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects the error state of this process, optionally taking the record from a report file
 * written by the system, and uploads it.
 */
public class CrashReporter {

    /**
     * Keeps lastTimestamp across process restarts; it is written with apply(), so the disk write
     * is asynchronous.
     */
    private final SharedPreferences prefs;
    /**
     * Date of the last record that readCrashRecord accepted, taken from the file's own date; 0
     * means none yet, which turns the duplicate check off. volatile so a write on one thread is
     * seen by others.
     */
    private volatile long lastTimestamp;

    private SentinelWatcher scheduler;

    private final Context context;
    /**
     * Passed straight to StackTraceDumper.dumpMainThreadStack on every report.
     */
    volatile static boolean enabled = true;

    private FileWatcher logWatcher;
    private volatile boolean started = false;

    /**
     * 开启crash上报
     */
    public void start() {
        // Repeat calls return here once started is set, leaving the first watcher in place.
        if (started) {
            return;
        }

        // Below Lollipop (API 21) a file watcher is used. From 21 on, the SentinelWatcher
        // constructor schedules itself, so keeping the reference is enough.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            logWatcher = new FileWatcher(this, decode("").intern(), 8);
            logWatcher.startWatching();
        } else {
            scheduler = new SentinelWatcher(this);
        }
        started = true;
    }

    /**
     * Accepts only an Application context, so the reporter never holds a shorter-lived Activity;
     * anything else, including null, throws IllegalArgumentException.
     */
    public CrashReporter(Context context) {
        if (context != null && context instanceof Application) {
            this.context = context;
        } else {
            throw new IllegalArgumentException(decode("").intern());
        }

        prefs = this.context.getSharedPreferences(decode("").intern(), Context.MODE_PRIVATE);
        // A missing key yields 0, the "no previous record" value.
        lastTimestamp = prefs.getLong(decode("").intern(), 0);

        BlockMonitor.init(100, 100);
    }


    /**
     * Returns a JSON record only when all of these hold: the file names this exact pid and process
     * name, its date is not within 20 s of the last accepted record, and a thread block with the
     * wanted name is found. Every other case, including any parse or I/O exception, yields null.
     * The reader only moves forward, so the pid line must come before the process line, and both
     * must come before the thread blocks.
     */
    public JSONObject readCrashRecord(final String detectedAtFileName, int pid, String procName) {
        if (TextUtils.isEmpty(detectedAtFileName)) {
            return null;
        }
        File file = new File(detectedAtFileName);
        if (!file.exists() || !file.canRead()) {
            return null;
        }

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            // The patterns are applied with matches(), so each must describe a whole line.
            Pattern pPid = Pattern.compile(decode("").intern());
            Pattern pJson = Pattern.compile(decode("").intern());
            Pattern pProcess = Pattern.compile(decode("").intern());
            Pattern pThread = Pattern.compile(decode("").intern());
            SimpleDateFormat df = new SimpleDateFormat(decode("").intern(), Locale.US);

            long pidLong = -1;
            long timestamp = -1;
            String process = "";
            String json = "";

            // pid
            Object[] find = readMatchingLine(reader, pPid);
            if (find == null) return null;
            // The pid is the third token of the matched line after splitting on the separator; the
            // fifth and sixth tokens, joined, form the date parsed next. A shorter line throws
            // ArrayIndexOutOfBoundsException, and the catch below returns null.
            pidLong = Long.parseLong(find[1].toString().split(decode("").intern())[2]);


            // date
            timestamp = df.parse(find[1].toString().split(decode("").intern())[4] + decode("").intern() + find[1].toString().split(decode("").intern())[5]).getTime();

            // process
            find = readMatchingLine(reader, pProcess);
            if (find == null) return null;
            process = find[1].toString().split(decode("").intern())[2];

            // return if not this process
            if (pidLong != pid || !process.equalsIgnoreCase(procName)) {
                // The pid is compared exactly; the process name is compared ignoring case.
                return null;
            }

            // ignore repeat collection
            if (lastTimestamp != 0 && Math.abs(lastTimestamp - timestamp) < 20000L) {
                // For example, with lastTimestamp 1,000,000 and a new timestamp 1,015,000 the gap
                // is 15,000 ms, under 20,000, so the record is dropped. abs() makes an earlier
                // timestamp within 20 s count as a duplicate too.
                return null;
            }

            // Updated and persisted before the thread search, so a file that passes these checks
            // but has no matching thread still blocks a reread within 20 s.
            lastTimestamp = timestamp;

            if (prefs != null) {
                prefs.edit().putLong(decode("").intern(), lastTimestamp).apply();
            }


            JSONObject jsonObject = new JSONObject();
            jsonObject.put(decode("").intern(), timestamp);

            // json
            boolean java = false;
            // Scans thread headers in file order. The loop ends at end of file, at the first line
            // that matches the JSON pattern instead of a thread header, or at the first block
            // whose thread name matches.
            while (true) {
                find = readMatchingLine(reader, pJson, pThread);
                if (find == null) {
                    break;
                }

                // readMatchingLine tests pJson first, so a line matching both patterns is treated
                // as the JSON line and ends the search.
                if (find[0] != pThread) {
                    break;
                }

                String threadName = "";
                {
                    Pattern r = Pattern.compile(decode("").intern());
                    Matcher m = r.matcher(find[1].toString());
                    if (m.find()) {
                        // Drops the first and last characters of the match, the delimiters around
                        // the name.
                        threadName = m.group().substring(1, m.group().length() - 1);
                    }
                }

                int tid = -1;
                {
                    Pattern r = Pattern.compile(decode("").intern());
                    Matcher m = r.matcher(find[1].toString());
                    if (m.find()) {
                        String tidStr = m.group();
                        // The tid is the text after the first separator in the match. If that text
                        // is not numeric, NumberFormatException ends the whole read with null.
                        tid = Integer.parseInt(tidStr.substring(tidStr.indexOf(decode("").intern()) + 1));
                    }
                }

                // The block is read even for threads that are skipped, which moves the reader past
                // it to the next header.
                json = readBlock(reader);
                if (tid != -1 && !TextUtils.isEmpty(threadName) && !TextUtils.isEmpty(json)) {
                    if (threadName.equalsIgnoreCase(decode("").intern())) {
                        jsonObject.put(decode("").intern(), json);
                        java = true;
                        break;
                    }
                }
            }
            // no matching thread block, nothing to report
            if (!java) {
                return null;
            }
            // Reached only after a matching thread block, so every returned object holds the
            // timestamp, that block and this flag.
            jsonObject.put(decode("").intern(), 1);
            return jsonObject;


        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DownloadUtils2.closeQuietly(reader);
        }

    }


    /**
     * Joins lines up to the next blank or whitespace-only line, or end of file, appending the
     * separator after each line. The blank line itself is consumed. A blank first line gives an
     * empty string, which the caller treats as no block.
     */
    private String readBlock(BufferedReader reader) throws IOException {
        if (reader == null) return null;
        StringBuilder stringBuilder = new StringBuilder();
        String temp;
        while (((temp = reader.readLine()) != null)) {
            if (temp.trim().length() <= 0) {
                break;
            }
            stringBuilder.append(temp).append(decode("").intern());
        }
        return stringBuilder.toString();
    }


    /**
     * Reads forward until some line fully matches one of the patterns, trying them in argument
     * order, and returns that pattern with the line. Callers compare element 0 by identity to tell
     * which pattern hit. End of file and any error both give null, so the caller cannot tell them
     * apart.
     */
    private Object[] readMatchingLine(BufferedReader reader, Pattern... p) throws IOException {
        if (reader == null || p == null || p.length <= 0) {
            return null;
        }
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                for (Pattern aP : p) {
                    if (aP.matcher(line).matches()) {
                        return new Object[]{aP, line};
                    }
                }
            }
            return null;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Returns false only when no error state for this process is found. Otherwise it returns true,
     * even if the report turns out empty or the upload throws; SentinelWatcher relies on this to
     * stop repeating.
     */
    boolean reportCrash(int state, String crashFilePath, int pid) {
        // Block data is taken before findAnrInfo waits, so it describes the moment of the call
        // rather than when the error state appears.
        JSONArray blockRecordJsonArray = BlockMonitor.recordsToJson();
        long currentCpuTime = SystemClock.uptimeMillis();
        JSONObject currentBlockJsonObject = BlockMonitor.statusToJson(currentCpuTime);
        JSONArray pendingMsg = BlockMonitor.getPendingMessagesJson(100, currentCpuTime);

        JSONObject threadInfo = null;
        try {
            threadInfo = StackTraceDumper.dumpMainThreadStack(enabled);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        String anrInfo = StackTraceDumper.findAnrInfo(context, pid);
        if (TextUtils.isEmpty(anrInfo)) {
            return false;
        }

        if (state == 200) {
            // The record is matched against this process's own pid and package name, not against
            // the pid argument.
            JSONObject crashInfo = readCrashRecord(crashFilePath, android.os.Process.myPid(), context.getPackageName());
            // a record read from the report file replaces the main thread stack
            if (crashInfo != null && crashInfo.length() > 0) {
                threadInfo = crashInfo;
            }
        }

        if (threadInfo != null && threadInfo.length() > 0) {
            try {
                // Added to whichever thread record is used, the file record or the main-thread
                // stack.
                threadInfo.put(decode("").intern(), android.os.Process.myPid());
                threadInfo.put(decode("").intern(), context.getPackageName());
                threadInfo.put(decode("").intern(), 0);

                ReportBuilder builder = new ReportBuilder(new JSONObject());
                builder.put(decode("").intern(), threadInfo.toString());
                builder.put(decode("").intern(), 1);
                builder.put(decode("").intern(), System.currentTimeMillis());
                builder.put(decode("").intern(), decode("").intern());
                builder.put(decode("").intern(), blockRecordJsonArray);
                builder.put(decode("").intern(), currentBlockJsonObject);
                builder.put(decode("").intern(), pendingMsg);
                builder.put(decode("").intern(), System.currentTimeMillis());
                builder.put(decode("").intern(), System.currentTimeMillis());
                builder.put(decode("").intern(), anrInfo);
                builder.put(decode("").intern(), StackTraceUtil.getAllThreadStacks((String) null));
                // CrashProcessor may return a different builder, so the reassigned one is what
                // gets uploaded.
                builder = CrashProcessor.getInstance().assemble(EventType.ANR, builder);
                FileUtils.writeTimestampedLog(context, EventType.ANR.getName(), null);


                com.bytedance.tea.crash.upload.ReportUploader.getInstance().uploadAnr(builder.toJson());

                // Listeners are told only when building and uploading did not throw.
                notifyListeners(anrInfo);
            } catch (Throwable t) {
                DebugLog.logWarning(t);
            }
        }
        return true;
    }

    /**
     * Each char is XORed with one of three fixed keys chosen by index mod 4, or bitwise
     * complemented at every fourth index. The cast to char keeps only the low 16 bits of each key.
     */
    private static String decode(String str) {
        StringBuilder sb = new StringBuilder();
        char[] arr = str.toCharArray();

        for (int iIndex = 0; iIndex < arr.length; iIndex++) {
            switch (iIndex % 4) {
                case 0:
                    sb.append(((char) (arr[iIndex] ^ 0x4e8f2)));
                    break;
                case 1:
                    sb.append(((char) (arr[iIndex] ^ 0x59deda66)));
                    break;
                case 2:
                    sb.append(((char) (arr[iIndex] ^ 0xace41c69)));
                    break;
                default:
                    sb.append(((char) ~arr[iIndex]));
            }
        }
        return sb.toString();
    }

    /**
     * Iterates the flush listeners of the hub returned by GlobalContext, passing the error text as
     * the log.
     */
    private static void notifyListeners(final String log) {
        List<CrashListener> listeners = GlobalContext.getEventHub().getFlushListeners();
        for (final CrashListener listener : listeners) {
            listener.onCrash(EventType.ANR, log, null);
        }
    }
}
