/*
 * Reports every crash: it builds a crash report from the timestamp, context, thread and throwable,
 * writes a timestamped log entry, runs the report through the crash processor and uploads the
 * processed result as JSON.
 */
package com.umeng.download.pro;

import android.content.Context;

public class DefaultCrashCallback implements CrashCallback {

    /**
     * Used to build the report and write the log entry; held for the callback's lifetime.
     */
    private Context context;

    public DefaultCrashCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onCrash(long timestamp, Thread thread, Throwable ex) {
        ReportBuilder crash = ReportBuilder.buildCrashInfo(timestamp, context,
                thread, ex);

        // Logs the current thread's name, which is the crashing thread when the crash handler
        // makes the call.
        FileUtils.writeTimestampedLog(context, EventType.CRASH.getName(),
                Thread.currentThread().getName());

        ReportBuilder processedCrash = CrashProcessor.getInstance().process(
                EventType.CRASH, crash);

        // Uploads the processed report, not the raw one.
        com.bytedance.tea.crash.upload.ReportUploader.getInstance().uploadCrash(processedCrash.toJson());
    }

    @Override
    public boolean shouldReport(Throwable ex) {
        // Accepting every throwable leaves all suppression to the crash filter and the handler's
        // 20-second window.
        return true;
    }

    /**
     * Per-char XOR mapping keyed on index mod 4.
     */
    private static String decode(String encoded) {
        StringBuilder sb = new StringBuilder();
        char[] charArray = encoded.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (charArray[i] ^ 0x49579));
                    break;
                case 1:
                    sb.append((char) (charArray[i] ^ 0x59c22aea));
                    break;
                case 2:
                    sb.append((char) (charArray[i] ^ 0x44e8ae5f));
                    break;
                default:
                    sb.append((char) (charArray[i] ^ ~0));
                    break;
            }
        }
        return sb.toString();
    }

}
